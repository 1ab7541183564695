/*
 * Parses a warning message by skipping a fixed header, then reading a history number and a
 * length-prefixed data block, which is kept as a hex string. The position fields and canBtId are
 * never filled from the bytes. They start empty (canBtId starts null) and change only through
 * setters, and dump logs all seven values.
 */
package com.melneren.evphv.common.record;

import com.melneren.evphv.common.generic.BaseRecord;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.Utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class WarningRecord extends BaseRecord {
    /**
     * Package-private and left null, unlike the other strings, which start empty. dump prints it
     * as [null] until it is set.
     */
    String canBtId = null;
    private int warningHistoryNo = 0;
    private String remoteWarningData = "";
    private String posLat = "";
    private String posLon = "";
    private String posDateTime = "";
    private String posAccuracy = "";

    /**
     * An input below 19 bytes makes position throw IllegalArgumentException. Below 24 bytes, the
     * header reads throw BufferUnderflowException.
     */
    public WarningRecord(byte[] in) {
        ByteBuffer bb = ByteBuffer.allocate(in.length);
        bb.put(in);
        ((Buffer) bb).position(19);
        // Reading starts at offset 19 and discards that byte. The length is then read at offsets
        // 20 to 21 and warningHistoryNo at 22 to 23, both as unsigned big-endian 16-bit values
        // through getChar.
        bb.get();
        // Subtracting 2 treats the length as covering the two-byte history number read next. For
        // example, bytes 0x00 0x07 give 5 data bytes starting at offset 24.
        var remoteWarningLength = bb.getChar() - 2;
        warningHistoryNo = bb.getChar();
        // The data is read only if it fits in the bytes left. Otherwise remoteWarningData stays
        // the empty string.
        if (remoteWarningLength <= in.length - bb.position()) {
            var replyBytes = new byte[remoteWarningLength];
            bb.get(replyBytes);
            remoteWarningData = Utils.bytesToHexString(replyBytes);
        }
    }

    public void dump(String TAG) {
        Log.d(TAG, canBtId != null ? "canBtId = [" + canBtId + "] " : "canBtId = [null] ");
        Log.d(TAG, "posLat = [" + posLat + "] ");
        Log.d(TAG, "posLon = [" + posLon + "] ");
        Log.d(TAG, "posDateTime = [" + posDateTime + "] ");
        Log.d(TAG, "posAccuracy = [" + posAccuracy + "] ");
        Log.d(TAG, "warningHistoryNo = [" + warningHistoryNo + "] ");
        Log.d(TAG, "remoteWarningData = [" + remoteWarningData + "] ");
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

    public String getRemoteWarningData() {
        return remoteWarningData;
    }

    public int getWarningHistoryNo() {
        return warningHistoryNo;
    }

    public void setCanBtId(String canBtId1) {
        canBtId = canBtId1;
    }

    public void setPosAccuracy(String posAccuracy1) {
        posAccuracy = posAccuracy1;
    }

    public void setPosDateTime(String posDateTime1) {
        posDateTime = posDateTime1;
    }

    public void setPosLat(String posLat1) {
        posLat = posLat1;
    }

    public void setPosLon(String posLon1) {
        posLon = posLon1;
    }

    public void setRemoteWarningData(String remoteWarningData1) {
        remoteWarningData = remoteWarningData1;
    }

    public void setWarningHistoryNo(int warningHistoryNo1) {
        warningHistoryNo = warningHistoryNo1;
    }

}
