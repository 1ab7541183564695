/*
 * Checked exception whose construction writes a marker line, prefixed with the map activity's log
 * tag, to the app log.
 */
package com.melneren.econnect.act.chargingstation;

import com.melneren.econnect.generic.AppLog;

class CenterResponseException extends Exception {
    public CenterResponseException(StationMapActivity2 activity, String detailId ,String detailMsg){
        AppLog.log("EVPHV_UI", StationMapActivity2.logTag + ".CenterResponseException ----------");
    }

}
