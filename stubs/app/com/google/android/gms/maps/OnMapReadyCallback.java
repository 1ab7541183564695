/*
 * Stand-in for Google's OnMapReadyCallback (Google Maps for Android). Google's map draws only
 * through the Google Play services app, which these machines lack; see SupportMapFragment.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
