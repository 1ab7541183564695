/*
 * Plain holder for a key string and a value string, each starting as an empty string.
 */
package com.melneren.econnect.act.chargingstation;

public class StationParam {
	
	
	private String value = "";
	private String key = "";
	
	public StationParam(){}
	
	public String getKey() {
		return key;
	}
	public String getValue() {
		return value;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setValue(String value) {
		this.value = value;
	}

}
