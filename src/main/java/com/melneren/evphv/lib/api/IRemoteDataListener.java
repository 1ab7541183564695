/*
 * Callback contract for remote commands run by RemoteDataManager. Besides the final outcome, it
 * reports progress: fresh vehicle data, a remote-control result, the pre-air state, completion,
 * and the raw command number of each reply. Errors come through onUpdateError.
 */
package com.melneren.evphv.lib.api;

import com.melneren.evphv.common.generic.ResultCode;
import com.melneren.evphv.common.record.LatestDataRecord;

/**
 * Receives the progress and outcome of a RemoteDataManager remote command.
 */
public interface IRemoteDataListener {

    void onUpdate(LatestDataRecord latestDataRecord, RemoteDataManager manager);

    void onUpdateRemoteControl(ResultCode resultCode, LatestDataRecord latestDataRecord, RemoteDataManager manager);

    void onUpdatePreAirState(boolean state, LatestDataRecord latestDataRecord, RemoteDataManager manager);

    void onUpdateIsCompleted(LatestDataRecord latestDataRecord, RemoteDataManager manager);

    void onReceiveResponse(int command, RemoteDataManager manager);

    void onUpdateError(ResultCode resultCode, String message, String messageEx, RemoteDataManager manager);
}
