package com.melneren.econnect.act.remoteclimate;

/**
 * Result Enum
 */
public enum ResultState
{
    /** Result: normal termination */
    NORMAL,
    /** Result: error */
    ERROR ;
}
