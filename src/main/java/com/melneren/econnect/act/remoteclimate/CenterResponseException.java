/*
 * A checked exception that keeps only its detail string, which getDetail returns; the message
 * argument is never stored, and construction writes a debug log line.
 */
package com.melneren.econnect.act.remoteclimate;

import com.melneren.econnect.generic.AppLog;

public class CenterResponseException extends Exception {

	private String className = CenterResponseException.class.getName();
	private String detail = "";

	public CenterResponseException(String Detail, String Message) {
		AppLog.debug("EVPHV_UI" ,className + ".CenterResponseException ----------");

		this.detail = Detail;
	}

	public String getDetail() { 
		return this.detail;
	}
}
