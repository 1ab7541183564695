package com.melneren.econnect.act.chargingstation;

import com.melneren.econnect.generic.AppLog;

/**
 * The constructor only writes a log line; the activity argument is not stored.
 */
class VehiclePositionException extends Exception {
    public VehiclePositionException(StationMapActivity2 activity){
        AppLog.log("EVPHV_UI", StationMapActivity2.logTag + ".VehiclePositionException ----------");
    }

}
