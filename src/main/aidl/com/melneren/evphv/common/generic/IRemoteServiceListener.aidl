package com.melneren.evphv.common.generic;

/**
 * Events the core service relays to the library: a reply from the car, a CAN-BT ID learned in
 * activation mode, a lost link, and errors (ResultCode values).
 */
interface IRemoteServiceListener {
    void onCallbackFromRemoteService(byte commandCls, in byte[] commandData);
    void onCanBtActivatedFromRemoteService(String canBtId);
    void onCanBtDisconnectedFromRemoteService();
    void onErrorFromRemoteService(int resultCode, String detail);
}
