package com.melneren.evphv.service;

/**
 * A reply of the car relayed to the service's listeners.
 */
final class ResponseRelayData {
    private final byte commandCls;
    private final byte[] commandData;

    ResponseRelayData(byte commandCls, byte[] commandData) {
        this.commandCls = commandCls;
        this.commandData = commandData;
    }

    byte getCommandCls() {
        return commandCls;
    }

    byte[] getCommandData() {
        return commandData;
    }
}
