package com.melneren.evphv.lib.api;

import com.melneren.evphv.common.generic.ResultCode;

import java.util.Map;

/**
 * Receives each real-time data frame of a RealDataManager stream.
 */
public interface IRealDataListener {

    void onUpdate(Map realData, RealDataManager manager);

    void onUpdateError(ResultCode resultCode, String message, RealDataManager manager);
}
