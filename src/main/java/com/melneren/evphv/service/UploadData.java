package com.melneren.evphv.service;

/**
 * One item of the upload queue: the command the car sent and the record built from it.
 */
final class UploadData {
    private final byte commandCls;
    private final Object data;

    UploadData(byte commandCls, Object data) {
        this.commandCls = commandCls;
        this.data = data;
    }

    byte getCommandCls() {
        return commandCls;
    }

    Object getData() {
        return data;
    }
}
