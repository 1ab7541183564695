/*
 * Decodes a diagnosis record from canBt bytes. At offset 19 come a tag byte, a 2-byte length, a
 * 2-byte diagHistoryNo, and then the remoteDtcData bytes, which are stored as hex text. Position
 * fields and canBtId are set only through setters.
 */
package com.melneren.evphv.common.record;

import com.melneren.evphv.common.generic.BaseRecord;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.Utils;

import java.nio.ByteBuffer;

public class DiagRecord extends BaseRecord {

	/**
	 * Stays null unless setCanBtId is called; dump prints it as [null].
	 */
	String canBtId = null;

	private int diagHistoryNo = 0;
	private String remoteDtcData = "";

	private String posLat = "";
	private String posLon = "";
	private String posDateTime = "";
	private String posAccuracy = "";

    public DiagRecord(byte[] canBtByteData) {
		super();

		ByteBuffer canBtByteBuffer = ByteBuffer.allocate(canBtByteData.length);
		canBtByteBuffer.put(canBtByteData);

		int dataLength;

		canBtByteBuffer.position(19);

		canBtByteBuffer.get(); // Skip tag.
		// Subtracting 2 removes the history number from the length. For example, length 6 leaves 4
		// bytes, which is 8 hex digits.
		dataLength = canBtByteBuffer.getChar() - 2; // Length without the history number.

		diagHistoryNo = (int)canBtByteBuffer.getChar();
		// A negative count or data that would run past the end leaves remoteDtcData empty, while
		// diagHistoryNo has already been read.
		if (dataLength >= 0 && dataLength <= canBtByteData.length - (int)canBtByteBuffer.position())
        {
            byte[] buf = new byte[dataLength];
            canBtByteBuffer.get(buf);
			remoteDtcData = Utils.bytesToHexString(buf);
        }
	}

	public void dump(String info) {
		Log.d(info, canBtId != null ? "canBtId = [" + canBtId + "] " : "canBtId = [null] ");
		Log.d(info, "posLat = [" + posLat + "] ");
		Log.d(info, "posLon = [" + posLon + "] ");
		Log.d(info, "posDateTime = [" + posDateTime + "] ");
		Log.d(info, "posAccuracy = [" + posAccuracy + "] ");
		Log.d(info, "diagHistoryNo = [" + diagHistoryNo + "] ");
		Log.d(info, "remoteDtcData = [" + remoteDtcData + "] ");
	}

	public String getCanBtId() {
		return canBtId;
	}

	public int getDiagHistoryNo() {
		return diagHistoryNo;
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

	public String getRemoteDtcData() {
		return remoteDtcData;
	}

	public void setCanBtId(String canBtId) {
		this.canBtId = canBtId;
	}

	public void setDiagHistoryNo(int diagHistoryNo) {
		this.diagHistoryNo = diagHistoryNo;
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

	public void setRemoteDtcData(String remoteDtcData) {
		this.remoteDtcData = remoteDtcData;
	}

}
