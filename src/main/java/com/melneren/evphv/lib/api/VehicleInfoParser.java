package com.melneren.evphv.lib.api;

import com.melneren.evphv.common.generic.EvphvException;
import com.melneren.evphv.common.generic.Log;
import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.generic.Utils;
import com.melneren.evphv.common.record.LatestDataRecord;

/**
 * Decodes the car's Vehicle Info 1 reply (command 0x21) into the charge information of a
 * LatestDataRecord. The reply starts with a tag, a 2-byte length and the CAN-BT ID; the values sit
 * at the fixed offsets that AccOffRecord.setChgInfo also reads. A value whose bytes are all FF is
 * absent and stays "".
 */
class VehicleInfoParser {
    private static final String CLASS_NAME = "VehicleInfoParser";

    /** The reply must reach the last value read (offset 142). */
    private static final int VEHICLE_INFO_1_MIN_LENGTH = 143;

    /**
     * @param data    the decrypted reply
     * @param checked true to refuse a reply whose CAN-BT ID header does not fit in it
     */
    LatestDataRecord parseVehicleInfoData1(byte[] data, boolean checked) throws EvphvException {
        Log.d("EVPHV_LIB", CLASS_NAME + ":parseVehicleInfoData1 ---------->>>");

        if (data == null || data.length < VEHICLE_INFO_1_MIN_LENGTH) {
            throw new EvphvException(ResultCode.NG, "Vehicle Info 1 too short");
        }
        int canBtIdLength = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
        if (checked && canBtIdLength > data.length - 3) {
            throw new EvphvException(ResultCode.NG, "Vehicle Info 1 CAN-BT ID length " + canBtIdLength);
        }

        LatestDataRecord record = new LatestDataRecord();
        record.setChargeInfoLongLifeMode(bits(data, 138, 2));
        record.setChargeInfoSOCforDisplay(number(data, 139, 1));
        record.setChargeInfoSOCforDisplayUnit("%");
        record.setChargeInfoPlugInChargeRemainingTime(number(data, 131, 4));
        record.setChargeInfoPlugInChargeRemainingTimeUnit("Minute");
        record.setChargeInfoPlugInEVRange(number(data, 135, 1));
        record.setChargeInfoPlugInEVRangeUnit("Km");
        record.setChargeInfoPlugInInformationDisplayData(bits(data, 137, 4));
        record.setChargeInfoACPowerSupplyStatus(bits(data, 140, 2));
        record.setChargeInfoPlugConnectionStatus(bits(data, 141, 2));
        record.setChargeInfoTimerSettingStatus(bits(data, 142, 4));
        record.setChargeInfoDateTime(Utils.getUtcDateString());

        Log.d("EVPHV_LIB", CLASS_NAME + ":parseVehicleInfoData1 <<<----------");
        return record;
    }

    /**
     * The unsigned big-endian number in length bytes at offset, in decimal.
     */
    private static String number(byte[] data, int offset, int length) {
        byte[] value = java.util.Arrays.copyOfRange(data, offset, offset + length);
        if (Utils.checkAllFF(value)) {
            return "";
        }
        long number = 0;
        for (int i = 0; i < length; i++) {
            number = (number << 8) | (value[i] & 0xFF);
        }
        return String.valueOf(number);
    }

    /**
     * The low numBit bits of the byte at offset, as "0"/"1" text (e.g. "0010").
     */
    private static String bits(byte[] data, int offset, int numBit) {
        if ((data[offset] & 0xFF) == 0xFF) {
            return "";
        }
        return Utils.createByteString(data[offset], numBit);
    }
}
