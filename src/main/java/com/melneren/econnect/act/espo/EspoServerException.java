/*
 * Checked exception whose constructor only logs a marker. The activity, message and code arguments
 * are not kept.
 */
package com.melneren.econnect.act.espo;

import com.melneren.econnect.generic.AppLog;

class EspoServerException extends Exception {
	public EspoServerException(EspoHomeActivity activity, String message, String code) {
		AppLog.log("EVPHV_UI", EspoHomeActivity.logTag + ".CenterResponseException ----------");
	}
}
