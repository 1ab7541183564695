/*
 * Checked exception raised when building the request XML fails. Construction only logs a marker
 * line.
 */
package com.melneren.econnect.act.espo;

import com.melneren.econnect.generic.AppLog;

public class EspoRequestException extends Exception {
	public EspoRequestException(EspoRequestBuilder object) {
		AppLog.log("EVPHV_UI", EspoRequestBuilder.TAG + ".XmlGeneratorException ----------");
	}
}
