package com.melneren.evphv.common.generic;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

/**
 * Fetches the phone's position from the GPS and network providers. The caller starts listening,
 * waits, reads the best fix received (or the last known one) and stops listening.
 */
public class LocationGetManager implements LocationListener {
    private static final String CLASS_NAME = "LocationGetManager";

    private final LocationManager _locationManager;
    private Location _location = null;

    public LocationGetManager(Context context) {
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts listening on every enabled provider; the updates arrive on the handler's thread.
     */
    public void startLocationListener(Handler handler) {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":startLocationListener ----------");
        String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
        for (String provider : providers) {
            try {
                if (_locationManager.isProviderEnabled(provider)) {
                    _locationManager.requestLocationUpdates(provider, 0, 0, this, handler.getLooper());
                    onLocationChanged(_locationManager.getLastKnownLocation(provider));
                }
            } catch (Exception e) {
                // No permission or no such provider: that provider gives no position.
                Log.e("EVPHV_COMMON", CLASS_NAME, e);
            }
        }
    }

    /**
     * Returns the position kept, or null when there is none. A fix replaces the kept one when it
     * is newer or at least as accurate.
     */
    public synchronized Location getLocation() {
        return _location;
    }

    public void stopLocationListener() {
        Log.d("EVPHV_COMMON", CLASS_NAME + ":stopLocationListener ----------");
        try {
            _locationManager.removeUpdates(this);
        } catch (Exception e) {
            Log.e("EVPHV_COMMON", CLASS_NAME, e);
        }
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        if (location != null && (_location == null || location.getAccuracy() <= _location.getAccuracy()
                || location.getTime() > _location.getTime())) {
            _location = location;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
