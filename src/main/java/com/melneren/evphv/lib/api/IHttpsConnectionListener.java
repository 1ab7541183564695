package com.melneren.evphv.lib.api;

import com.melneren.evphv.common.generic.ResultCode;

/**
 * Receives the raw TSC reply of an HttpsConnectionManager request.
 */
public interface IHttpsConnectionListener {

    void onUpdate(String response, HttpsConnectionManager manager);

    void onUpdateError(ResultCode resultCode, String message, HttpsConnectionManager manager);
}
