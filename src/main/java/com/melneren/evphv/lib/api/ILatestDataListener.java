package com.melneren.evphv.lib.api;

import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.record.LatestDataRecord;

/**
 * Receives the latest vehicle data of a LatestDataManager request.
 */
public interface ILatestDataListener {

    void onUpdate(LatestDataRecord latestDataRecord, LatestDataManager manager);

    void onUpdateError(ResultCode resultCode, String message, String messageEx, LatestDataManager manager);
}
