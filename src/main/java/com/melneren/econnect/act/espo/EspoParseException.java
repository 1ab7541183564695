/*
 * Checked exception whose construction only logs a marker line. It keeps no message or cause.
 */
package com.melneren.econnect.act.espo;

import com.melneren.econnect.generic.AppLog;

public class EspoParseException extends Exception {
	public EspoParseException(EspoXmlParser espoXmlParser) {
		AppLog.log("EVPHV_UI", EspoXmlParser.className + ".XmlParserException ----------");
	}
}
