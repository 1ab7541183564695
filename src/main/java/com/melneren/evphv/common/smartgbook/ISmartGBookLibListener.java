package com.melneren.evphv.common.smartgbook;

/**
 * Receives the outcome of a SmartGBookLibManager request: the library's status (1 = OK) and the
 * reply body, or an error when the request could not be run at all.
 */
public interface ISmartGBookLibListener {

    void onCallbackFromSmartGBookLibManager(String serviceKey, int status, String response);

    void onErrorFromSmartGBookLibManager(String serviceKey);
}
