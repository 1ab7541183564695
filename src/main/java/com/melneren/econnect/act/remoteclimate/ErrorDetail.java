package com.melneren.econnect.act.remoteclimate;

/**
 * Holds an error code and message, which stay 0 and empty until set. The constructor does not keep
 * its argument.
 */
public class ErrorDetail {
	
	private int code = 0;
	private String message = "";

	public ErrorDetail(ReservationData r) {
		
	}
	
	public String getMessage() {
		return this.message;
	}
	
	public int getCode() {
		return this.code;
	}
	
	public void setMessage(String s) {
		this.message = s;
	}
	
	public void setCode(int c) {
		this.code = c;
	}

}
