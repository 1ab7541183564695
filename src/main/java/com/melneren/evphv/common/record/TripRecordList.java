package com.melneren.evphv.common.record;

import com.melneren.evphv.common.generic.BaseRecord;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.Utils;

import java.nio.ByteBuffer;

/**
 * The trips the car sends up: a 2-byte length, then trip entries of trip number (2), length (2)
 * and data. The entries are kept as hex text for the upload, and the highest trip number is
 * remembered as the sequence number the TSC acknowledges.
 */
public class TripRecordList extends BaseRecord {
    private static final String CLASS_NAME = "TripRecordList";

    private String canBtId = "";
    private String tripData = "";
    private int maxTripNo = 0;

    public TripRecordList(byte[] canBtByteData) {
        super();

        ByteBuffer canBtByteBuffer = ByteBuffer.wrap(canBtByteData);
        int end = Math.min(canBtByteData.length, 2 + canBtByteBuffer.getChar());
        tripData = Utils.bytesToHexString(java.util.Arrays.copyOfRange(canBtByteData, 2, end));

        // Each entry must fit whole before the end of the list.
        while (canBtByteBuffer.position() + 4 <= end) {
            int tripNo = canBtByteBuffer.getChar();
            int tripLength = canBtByteBuffer.getChar();
            if (canBtByteBuffer.position() + tripLength > end) {
                break;
            }
            canBtByteBuffer.position(canBtByteBuffer.position() + tripLength);
            maxTripNo = Math.max(maxTripNo, tripNo);
        }
    }

    public void dump(String info) {
        Log.d(info, CLASS_NAME + ".001." + canBtId);
        Log.d(info, CLASS_NAME + ".002." + maxTripNo);
        Log.d(info, CLASS_NAME + ".003." + tripData);
    }

    public String getCanBtId() {
        return canBtId;
    }

    public void setCanBtId(String canBtId) {
        this.canBtId = canBtId;
    }

    public int getMaxTripNo() {
        return maxTripNo;
    }

    public String getTripData() {
        return tripData;
    }
}
