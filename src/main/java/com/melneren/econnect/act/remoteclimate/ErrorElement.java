package com.melneren.econnect.act.remoteclimate;

import com.melneren.econnect.generic.AppLog;

// Holds the error element returned from the service
public class ErrorElement {

	private String errorCode;
	private String errorStatement;

	// Constructor
	public ErrorElement(XmlParser2 parent) {
		// Both fields start empty, so a response without ErrorCode or ErrorStatement reads as ""
		// rather than null.
		errorCode = "";
		errorStatement = "";
		AppLog.debug("EVPHV_UI", XmlParser2.className + ".ErrorElement ----------");
	}

	// Get error code
	public String getErrorCode() {
		return errorCode;
	}

	// Get error statement
	public String getErrorStatement() {
		return errorStatement;
	}

	// Set the errorCode
	public void setErrorCode(String code) {
		errorCode = code;
	}

	// Set error statement
	public void setErrorStatement(String statement) {
		errorStatement = statement;
	}

}
