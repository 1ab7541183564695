package com.melneren.evphv.lib.generic;

import com.melneren.evphv.common.generic.ResultCode;

/**
 * Superclass of the API managers. The core passes the service's events to each active manager
 * through these callbacks.
 */
public abstract class BaseManager {

    public abstract void onCallbackFromCoreServiceManager(byte commandCls, byte[] commandData);

    public abstract void onCanBtActivatedFromCoreServiceManager(String canBtId);

    public abstract void onCanBtDisconnectedFromCoreServiceManager();

    public abstract void onErrorFromCoreServiceManager(ResultCode resultCode, String message);
}
