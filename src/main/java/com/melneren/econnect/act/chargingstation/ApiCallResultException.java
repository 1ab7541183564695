/*
 * Checked exception whose construction writes a marker line, prefixed with the map activity's log
 * tag, to the app log under EVPHV_UI.
 */
package com.melneren.econnect.act.chargingstation;

import com.melneren.econnect.generic.AppLog;
import com.melneren.evphv.common.generic.ResultCode;

class ApiCallResultException extends Exception {
    public ApiCallResultException(StationMapActivity2 activity, ResultCode resultCode){
        ResultCode okCode = ResultCode.OK;
        AppLog.log("EVPHV_UI", StationMapActivity2.logTag + ".ApiCallResultException ----------");
    }

}
