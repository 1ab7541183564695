package com.melneren.evphv.lib.api;

import com.melneren.evphv.common.generic.ResultCode;

/**
 * Receives the outcome of a SmartGBookLinkManager request: a G-Memory update, or the raw reply of
 * a GDC service request.
 */
public interface ISmartGBookLinkListener {

    void onUpdate(String serviceKey, int status, String response, SmartGBookLinkManager manager);

    void onUpdateGMemory(SmartGBookLinkManager manager);

    void onUpdateError(ResultCode resultCode, String message, String messageEx, SmartGBookLinkManager manager);
}
