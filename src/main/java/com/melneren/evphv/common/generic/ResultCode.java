package com.melneren.evphv.common.generic;

/**
 * Result of a library call. The int values cross the AIDL boundary; getValueOf maps them back to
 * these same constants, so results compare with ==.
 */
public enum ResultCode {
    OK(0),
    NG(1),
    MULTIPLE_LAUNCH(2),
    REMOTE_INVOCATION(3),
    DATABASE_ERROR(4),
    SERVICE_IS_BUSY(100),
    WAITING_RESPONSE_FROM_CAN_BT(101),
    CAN_BT_MISMATCH(102),
    CAN_BT_NO_CONNECTION(103),
    CAN_BT_DISCONNECTED(104),
    CAN_BT_ACTIVATION_TIMEOUT(105),
    TCM_COMM_ERROR(106),
    TSC_TIMEOUT(200),
    TSC_NO_CONNECTION(201),
    TSC_RETRY_OVER(202),
    TSC_BAD_STATUS_CODE(203),
    TSC_RESULT_ERROR(204),
    TSC_INVALID_INITIALIZATION_DATA(205),
    TSC_REMOTE_COMMAND_TIMEOUT(206),
    GDC_STATUS_ERROR(300),
    GDC_RESULT_ERROR(301),
    GDC_NG(302);

    private final int _intValue;

    private ResultCode(int intValue) {
        _intValue = intValue;
    }

    public int getIntValue() {
        return _intValue;
    }

    /**
     * Returns the constant holding intValue, or NG when none does.
     */
    public static ResultCode getValueOf(int intValue) {
        for (ResultCode resultCode : values()) {
            if (resultCode._intValue == intValue) {
                return resultCode;
            }
        }
        return NG;
    }
}
