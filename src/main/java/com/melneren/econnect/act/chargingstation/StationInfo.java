/*
 * Holds a station's name, address and phone, each starting as an empty string. Only the setters
 * for those three store their argument; the other setters keep nothing.
 */
package com.melneren.econnect.act.chargingstation;

public class StationInfo {
	
	private String name = "";
	private String address = "";
	private String phone = "";
	
	public StationInfo(){}
	
	public String getAddress() {
		return address;
	}
	public String getName() {
		return name;
	}
	public String getPhone() {
		return phone;
	}
	public void setOpeningHours(String openingHours) {}
	public void setPowerLevel(String powerLevel) {}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setConnectorType(String connectorType) {}
	public void setName(String name) {
		this.name = name;
	}
	public void setNetworkId(String networkId) {}
	public void setSiteNote(String siteNote) {}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setAccessCode(String accessCode) {}

}
