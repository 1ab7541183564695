package com.melneren.evphv.lib.api;

/**
 * The raw outcome of a GDC service request, handed from the library thread to the listener's.
 */
class SmartGBookLibData {

    private final String _serviceKey;
    private final int _status;
    private final String _response;

    SmartGBookLibData(String serviceKey, int status, String response) {
        _serviceKey = serviceKey;
        _status = status;
        _response = response;
    }

    String getServiceKey() {
        return _serviceKey;
    }

    int getStatus() {
        return _status;
    }

    String getResponse() {
        return _response;
    }
}
