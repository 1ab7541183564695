package com.melneren.econnect.act.remoteclimate;

/**
 * Holds the kind of a failed timer (1: one time, 2: repetition) and its error code, which stay 0
 * and empty until set. The constructor does not keep its argument.
 */
public class ErrorDetail {
	
	private int kind = 0;
	private String errorCode = "";

	public ErrorDetail(ReservationData r) {
		
	}
	
	public String getErrorCode() {
		return this.errorCode;
	}
	
	public int getErrorType() {
		return this.kind;
	}
	
	public void setCode(String s) {
		this.errorCode = s;
	}
	
	public void setKind(int c) {
		this.kind = c;
	}

}
