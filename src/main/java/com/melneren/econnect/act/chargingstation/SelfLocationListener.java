/*
 * Forwards each location fix from a provider to the SelfLocationManager it was built with; status
 * changes and provider enable or disable events are ignored.
 */
package com.melneren.econnect.act.chargingstation;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/** Hands each fix of a location provider (GPS or network) to the SelfLocationManager. */
class SelfLocationListener implements LocationListener {

  /**
   * Set once in the constructor; every fix goes to this one manager.
   */
  final SelfLocationManager manager;

  SelfLocationListener(final SelfLocationManager manager) {
    this.manager = manager;
  }

  @Override
  public void onLocationChanged(final Location location) {
    manager.handleLocation(location);
  }

  @Override
  public void onStatusChanged(final String provider, final int status, final Bundle extras) {
  }

  @Override
  public void onProviderEnabled(final String provider) {
  }

  @Override
  public void onProviderDisabled(final String provider) {
  }
}
