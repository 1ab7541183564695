/*
 * Decodes a battery notification from canBt bytes. At offset 19 it reads a tag, a 2-byte length, a
 * 2-byte notification number and then data kept as hex text. canBtId and the position fields are
 * set only through setters, and dump logs all of them.
 */
package com.melneren.evphv.common.record;

import com.melneren.evphv.common.generic.BaseRecord;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.Utils;

import java.nio.ByteBuffer;

public class BatteryInfoRecord extends BaseRecord {

	/**
	 * Package-private and null by default, while the other string fields start empty.
	 */
	String canBtId = null;

	private int batteryNotificationNo = 0;
	private String batteryInfoData = "";

	private String posLat = "";
	private String posLon = "";
	private String posDateTime = "";
	private String posAccuracy = "";

    public BatteryInfoRecord(byte[] canBtByteData) {
		super();

		ByteBuffer canBtByteBuffer = ByteBuffer.allocate(canBtByteData.length);
		canBtByteBuffer.put(canBtByteData);

		int dataLength;

		canBtByteBuffer.position(19);

		canBtByteBuffer.get(); // Skip tag.
		// The length includes the 2-byte notification number, so it is subtracted. For example,
		// length 10 leaves 8 data bytes, which is 16 hex digits. A length under 2 makes the count
		// negative.
		dataLength = canBtByteBuffer.getChar() - 2; // Length without the notification number.

        batteryNotificationNo = (int)canBtByteBuffer.getChar();
		// If the count is negative or the data would run past the array, batteryInfoData keeps its
		// empty default, but the notification number is still set.
		if (dataLength >= 0 && dataLength <= canBtByteData.length - (int)canBtByteBuffer.position())
        {
            byte[] buf = new byte[dataLength];
            canBtByteBuffer.get(buf);
			batteryInfoData = Utils.bytesToHexString(buf);
        }

	}

	public void dump(String info) {
		Log.d(info, canBtId != null ? "canBtId = [" + canBtId + "] " : "canBtId = [null] ");
		Log.d(info, "posLat = [" + posLat + "] ");
		Log.d(info, "posLon = [" + posLon + "] ");
		Log.d(info, "posDateTime = [" + posDateTime + "] ");
		Log.d(info, "posAccuracy = [" + posAccuracy + "] ");
		Log.d(info, "batteryNotificationNo = [" + batteryNotificationNo + "] ");
		Log.d(info, "batteryInfoData = [" + batteryInfoData + "] ");
	}

	public String getBatteryInfoData() {
		return batteryInfoData;
	}

	public int getBatteryNotificationNo() {
		return batteryNotificationNo;
	}

	public String getCanBtId() {
		return canBtId;
	}

	public String getPosAccuracy() {
		return posAccuracy;
	}

	public String getPosDateTime() {
		return posDateTime;
	}

	public String getPosLat() {
		return posLat;
	}

	public String getPosLon() {
		return posLon;
	}

	public void setBatteryInfoData(String batteryInfoData) {
		this.batteryInfoData = batteryInfoData;
	}

	public void setBatteryNotificationNo(int batteryNotificationNo) {
		this.batteryNotificationNo = batteryNotificationNo;
	}

	public void setCanBtId(String canBtId) {
		this.canBtId = canBtId;
	}

	public void setPosAccuracy(String posAccuracy) {
		this.posAccuracy = posAccuracy;
	}

	public void setPosDateTime(String posDateTime) {
		this.posDateTime = posDateTime;
	}

	public void setPosLat(String posLat) {
		this.posLat = posLat;
	}

	public void setPosLon(String posLon) {
		this.posLon = posLon;
	}
}
