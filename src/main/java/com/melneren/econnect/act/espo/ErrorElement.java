/*
 * Carries an error code and message as strings that start empty and are filled in through setters.
 */
package com.melneren.econnect.act.espo;

import com.melneren.econnect.generic.AppLog;

public class ErrorElement {
	private String code = "";
	private String message = "";

	/**
	 * The parser argument is not stored; construction only writes a marker line to the log.
	 */
	public ErrorElement(EspoXmlParser espoXmlParser) {
		AppLog.log("EVPHV_UI", EspoXmlParser.className + ".ErrorElement ----------");
	}

	public String getCode() {
		return this.code;
	}

	public String getMessage() {
		return this.message;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
