/*
 * Holds one record decoded from canBt bytes. The byte-array constructor walks a tag-length-value
 * list and fills driveMonitor, chgInfo and tripRecordList. setChgInfo(byte[]) instead rebuilds
 * chgInfo from fields at fixed offsets into a 184-byte block of 8-byte slots and also sets
 * canBtId. Both paths store the data as hex text and stamp dateTime with the current UTC time,
 * while the position fields come only from their setters. dump logs every field except canBtId and
 * then hands off to the trip list.
 */
package com.melneren.evphv.common.record;

import com.melneren.evphv.common.generic.BaseRecord;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.Utils;

import java.nio.ByteBuffer;

public class AccOffRecord extends BaseRecord {
    private static final String CLASS_NAME = "AccOffRecord";

    /**
     * Size of the rebuilt charge block: 23 slots of 8 bytes, which becomes 368 hex characters.
     */
    private static final int CHG_INFO_LENGTH = 184;
    /**
     * One slot's worth of 0xFF. It fills a slot when the source field is all 0xFF, and it fills
     * the slots that no field supplies.
     */
    private static final byte[] ALL_FF = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

    private String canBtId = "";

    private String dateTime = "";

    private String posLat = "";
    private String posLon = "";
    private String posDateTime = "";
    private String posAccuracy = "";

    /**
     * Both stay null until a matching tag or setter gives them a value; dump then logs the text
     * null.
     */
    private String driveMonitor = null;
    private String chgInfo = null;

    private TripRecordList tripRecordList = null;

    public AccOffRecord() {
        super();
    }

    /**
     * The item list must start at offset 19 with a full 3-byte header there, or the first reads
     * underflow. Each item is a tag byte followed by a 2-byte unsigned big-endian length read with
     * getChar.
     */
    public AccOffRecord(byte[] canBtByteData) {
        super();

        ByteBuffer canBtByteBuffer = ByteBuffer.allocate(canBtByteData.length);
        canBtByteBuffer.put(canBtByteData);

        byte tagByte;
        char dataLength;

        canBtByteBuffer.position(19);

        readTag:
        while (true) {
            tagByte = canBtByteBuffer.get();
            dataLength = canBtByteBuffer.getChar();

            // This inner while works as a guard, not a loop: a zero tag or a value that would run
            // past the array end stops parsing, and every path inside leaves through continue or
            // break.
            while (tagByte != 0x00 && canBtByteBuffer.position() + dataLength <= canBtByteData.length) {

                switch (tagByte) {
                    case 16: { // Drive data.
                        // A value shorter than the 7 leading bytes is skipped whole. Otherwise
                        // those 7 bytes are discarded and the rest becomes driveMonitor; e.g.
                        // length 10 leaves 3 bytes, which is six hex digits.
                        if (dataLength < 7) {
                            canBtByteBuffer.position(canBtByteBuffer.position() + dataLength);
                            break;
                        }
                        canBtByteBuffer.get(new byte[7]); // Dummy.
                        byte[] driveData = new byte [dataLength - 7];
                        canBtByteBuffer.get(driveData);
                        setDriveMonitor(Utils.bytesToHexString(driveData));
                        break;
                    }

                    case 17: { // Charge info.
                        byte[] chgInfo = new byte [dataLength];
                        canBtByteBuffer.get(chgInfo);
                        setChgInfo(Utils.bytesToHexString(chgInfo));
                        break;
                    }

                    case 18: // Trip data, read together with its length field.
                        byte[] tripRecdData;

                        tripRecdData = new byte[dataLength + 2];
                        // Steps back over the length field, so TripRecordList receives the length
                        // plus the value, dataLength + 2 bytes in all.
                        canBtByteBuffer.position(canBtByteBuffer.position() - 2);
                        canBtByteBuffer.get(tripRecdData);
                        setTripRecordList(new TripRecordList(tripRecdData));
                        break;

                    default:
                        canBtByteBuffer.position(canBtByteBuffer.position() + dataLength);
                        break;
                }

                // Another item is read only while at least 4 bytes remain: a full header plus one
                // byte. A later item with the same tag overwrites the earlier value.
                if (canBtByteBuffer.position() + 3 < canBtByteData.length) {
                    continue readTag;
                }
                break readTag;
            }
            break;
        }

        // dateTime records when the decoding happened in UTC; it is not taken from the data.
        setDateTime(Utils.getUtcDateString());
    }

    /**
     * Keys are the class name plus a fixed three-digit number, so each field has a stable label in
     * the log.
     */
    public void dump(String info) {
        Log.d(info, CLASS_NAME + ".001." + dateTime);
        Log.d(info, CLASS_NAME + ".002." + posLat);
        Log.d(info, CLASS_NAME + ".003." + posLon);
        Log.d(info, CLASS_NAME + ".004." + posDateTime);
        Log.d(info, CLASS_NAME + ".005." + posAccuracy);
        Log.d(info, CLASS_NAME + ".006." + driveMonitor);
        Log.d(info, CLASS_NAME + ".007." + chgInfo);

        if (tripRecordList != null) {
            tripRecordList.dump(info);
        }
    }

    public String getCanBtId() {
        return canBtId;
    }

    public String getChgInfo() {
        return chgInfo;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDriveMonitor() {
        return driveMonitor;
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

    public TripRecordList getTripRecordList() {
        return tripRecordList;
    }

    public void setCanBtId(String canBtId) {
        this.canBtId = canBtId;
    }

    public void setChgInfo(String chgInfo) {
        this.chgInfo = chgInfo;
    }

    /**
     * Takes canBtId from a leading tag-length-value item, then copies fields at fixed offsets of
     * exData into slots of the 184-byte block. The last field ends at offset 151, so exData must
     * hold at least 152 bytes.
     */
    public void setChgInfo(byte[] exData) {
        ByteBuffer exDataByteBuffer = ByteBuffer.allocate(exData.length);

        exDataByteBuffer.put(exData);
        ByteBuffer expVehicleData = ByteBuffer.allocate(CHG_INFO_LENGTH);

        byte[] buf1;

        exDataByteBuffer.position(0);

        exDataByteBuffer.get(); // Skip tag.
        char dataLength = exDataByteBuffer.getChar();

        // The id is taken only if its length fits in the bytes after the 3-byte header, and it is
        // decoded with the platform default charset.
        if (dataLength <= exData.length - 3) {
            byte[] buf = new byte[dataLength];
            exDataByteBuffer.get(buf);
            String canBtId = new String(buf);
            setCanBtId(canBtId);
        }

        // Each field is copied right-aligned into its 8-byte slot, leaving the slot's leading
        // bytes at zero from allocate. When every byte of the field is 0xFF, the whole slot is
        // filled with 0xFF instead. Here the byte at offset 30 is written at 103, the last byte of
        // slot 96-103.
        exDataByteBuffer.position(30);
        buf1 = new byte[1];
        exDataByteBuffer.get(buf1);
        if (!Utils.checkAllFF(buf1)) {
            expVehicleData.position(103);
            expVehicleData.put(buf1);
        } else {
            expVehicleData.position(96);
            expVehicleData.put(ALL_FF);
        }

        buf1 = new byte[1];
        exDataByteBuffer.get(buf1);
        if (!Utils.checkAllFF(buf1)) {
            expVehicleData.position(111);
            expVehicleData.put(buf1);
        } else {
            expVehicleData.position(104);
            expVehicleData.put(ALL_FF);
        }

        // From offset 131 the fields are read one after another; e.g. the 4 bytes at 131-134 land
        // at 20-23, the end of slot 16-23.
        exDataByteBuffer.position(131);
        buf1 = new byte[4];
        exDataByteBuffer.get(buf1);
        if (!Utils.checkAllFF(buf1)) {
            expVehicleData.position(20);
            expVehicleData.put(buf1);
        } else {
            expVehicleData.position(16);
            expVehicleData.put(ALL_FF);
        }

        buf1 = new byte[1];
        exDataByteBuffer.get(buf1);
        if (!Utils.checkAllFF(buf1)) {
            expVehicleData.position(31);
            expVehicleData.put(buf1);
        } else {
            expVehicleData.position(24);
            expVehicleData.put(ALL_FF);
        }
        buf1 = new byte[2];
        exDataByteBuffer.get(buf1);
        if (!Utils.checkAllFF(buf1)) {
            expVehicleData.position(38);
            expVehicleData.put(buf1);
        } else {
            expVehicleData.position(32);
            expVehicleData.put(ALL_FF);
        }

        buf1 = new byte[1];
        exDataByteBuffer.get(buf1);
        if (!Utils.checkAllFF(buf1)) {
            expVehicleData.position(7);
            expVehicleData.put(buf1);
        } else {
            expVehicleData.position(0);
            expVehicleData.put(ALL_FF);
        }

        buf1 = new byte[1];
        exDataByteBuffer.get(buf1);
        if (!Utils.checkAllFF(buf1)) {
            expVehicleData.position(15);
            expVehicleData.put(buf1);
        } else {
            expVehicleData.position(8);
            expVehicleData.put(ALL_FF);
        }

        buf1 = new byte[1];
        exDataByteBuffer.get(buf1);
        if (!Utils.checkAllFF(buf1)) {
            expVehicleData.position(47);
            expVehicleData.put(buf1);
        } else {
            expVehicleData.position(40);
            expVehicleData.put(ALL_FF);
        }


        buf1 = new byte[1];
        exDataByteBuffer.get(buf1);
        if (!Utils.checkAllFF(buf1)) {
            expVehicleData.position(55);
            expVehicleData.put(buf1);
        } else {
            expVehicleData.position(48);
            expVehicleData.put(ALL_FF);
        }

        buf1 = new byte[1];
        exDataByteBuffer.get(buf1);
        if (!Utils.checkAllFF(buf1)) {
            expVehicleData.position(63);
            expVehicleData.put(buf1);
        } else {
            expVehicleData.position(56);
            expVehicleData.put(ALL_FF);
        }

        // Bytes 143-144 are read only to move past them and are not copied.
        buf1 = new byte[2];
        exDataByteBuffer.get(buf1);

        buf1 = new byte[1];
        exDataByteBuffer.get(buf1);
        if (!Utils.checkAllFF(buf1)) {
            expVehicleData.position(79);
            expVehicleData.put(buf1);
        } else {
            expVehicleData.position(72);
            expVehicleData.put(ALL_FF);
        }

        buf1 = new byte[4];
        exDataByteBuffer.get(buf1);
        if (!Utils.checkAllFF(buf1)) {
            expVehicleData.position(84);
            expVehicleData.put(buf1);
        } else {
            expVehicleData.position(80);
            expVehicleData.put(ALL_FF);
        }

        buf1 = new byte[2];
        exDataByteBuffer.get(buf1);
        if (!Utils.checkAllFF(buf1)) {
            expVehicleData.position(94);
            expVehicleData.put(buf1);
        } else {
            expVehicleData.position(88);
            expVehicleData.put(ALL_FF);
        }

        // Slot 64-71 and the range 112-183 have no source field, so they are filled with 0xFF. The
        // nine puts cover 72 bytes and end exactly at 184.
        expVehicleData.position(64);
        expVehicleData.put(ALL_FF);

        expVehicleData.position(112);
        expVehicleData.put(ALL_FF);
        expVehicleData.put(ALL_FF);
        expVehicleData.put(ALL_FF);
        expVehicleData.put(ALL_FF);
        expVehicleData.put(ALL_FF);
        expVehicleData.put(ALL_FF);
        expVehicleData.put(ALL_FF);
        expVehicleData.put(ALL_FF);
        expVehicleData.put(ALL_FF);

        // The whole block, zero padding included, becomes chgInfo through the String overload.
        // This replaces any value the constructor parsed.
        buf1 = new byte[CHG_INFO_LENGTH];
        expVehicleData.position(0);
        expVehicleData.get(buf1);

        setChgInfo(Utils.bytesToHexString(buf1));
        setDateTime(Utils.getUtcDateString());
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDriveMonitor(String driveMonitor) {
        this.driveMonitor = driveMonitor;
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

    public void setTripRecordList(TripRecordList tripRecordList) {
        this.tripRecordList = tripRecordList;
    }
}
