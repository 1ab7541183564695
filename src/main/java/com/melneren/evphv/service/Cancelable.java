package com.melneren.evphv.service;

/**
 * A task run on the service's executor that can be stopped from another thread.
 */
public interface Cancelable extends Runnable {

    void cancel();
}
