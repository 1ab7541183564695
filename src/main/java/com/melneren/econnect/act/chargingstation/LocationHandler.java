/*
 * Drives a GPS on and off cycle for SelfLocationManager on the handler's thread: message 0 turns
 * GPS updates on and schedules stopTask 30 s later, and message 1 turns them off and schedules
 * restartTask 60 s later. Each new future replaces timeoutFuture, so removeUpdates can cancel the
 * pending step.
 */
package com.melneren.econnect.act.chargingstation;

import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import com.melneren.econnect.generic.AppLog;

/** Starts and stops GPS location updates in turn. */
class LocationHandler extends Handler {

  final SelfLocationManager manager;

  LocationHandler(final SelfLocationManager manager) {
    this.manager = manager;
  }

  @Override
  public void handleMessage(final Message run) {
    try {
      switch (run.what) {
      case 1: /* STOP */
        this.manager.locationManager.removeUpdates(this.manager.locationListener);
        this.manager.timeoutFuture = this.manager.scheduler.schedule(this.manager.restartTask, 60000,
            TimeUnit.MILLISECONDS);
        break;

      case 0: /* START */
        // When GPS is disabled, nothing is scheduled, so the cycle ends here.
        if (!this.manager.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
          return;

        this.manager.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0,
            this.manager.locationListener);
        this.manager.timeoutFuture = this.manager.scheduler.schedule(this.manager.stopTask, 30000,
            TimeUnit.MILLISECONDS);
        break;
      }
    } catch (Exception e) {
      AppLog.logException("EVPHV_UI", SelfLocationManager.TAG, e);
    }
  }
}
