package com.melneren.evphv.lib.core;

/**
 * Told when the core service has been bound (its managers can be used) and when it is lost.
 */
public interface ICoreServiceListener {

    void onServiceConnected();

    void onServiceDisconnected();
}
