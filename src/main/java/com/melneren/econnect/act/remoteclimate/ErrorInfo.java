/*
 * Mutable holder for an error's kind, index and code, which start as 0, 0 and an empty string; the
 * RemoteClimate constructor argument is never stored.
 */
package com.melneren.econnect.act.remoteclimate;

// Holds the kind, index and code of an error
final class ErrorInfo {

	private int kind;
	private int index;
	private String code;

	public ErrorInfo(RemoteClimate climate) {
		kind = 0;
		index = 0;
		code = "";
	}

	public String getCode() {
		return code;
	}

	public int getIndex() {
		return index;
	}

	public int getKind() {
		return kind;
	}

	public void setCode(String s) {
		code = s;
	}

	public void setIndex(int i) {
		index = i;
	}

	public void setKind(int i) {
		kind = i;
	}
}
