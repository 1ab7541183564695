/*
 * Stand-in for Google's CameraUpdate (Google Maps for Android): a new target and/or zoom that
 * GoogleMap applies to its camera. A null target or a NaN zoom keeps the current one.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
