package com.melneren.econnect.act.chargingstation;

import com.melneren.econnect.generic.AppLog;

/** Thrown when location updates cannot be started. */
public class SelfLocationException extends Exception {

  public SelfLocationException(final SelfLocationManager run) {
    // Logs on every construction; no message or cause is attached.
    AppLog.log("EVPHV_UI", SelfLocationManager.TAG + ".SelfLocationManagerException ----------");
  }
}
