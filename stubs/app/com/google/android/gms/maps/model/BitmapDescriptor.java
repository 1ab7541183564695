/*
 * Stand-in for Google's BitmapDescriptor (Google Maps for Android): a marker image, kept as the
 * drawable resource it comes from and decoded when the stand-in map draws it.
 */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The image, or null when the resource is not a bitmap. Used by the stand-in map. */
    public Bitmap load(Resources resources) {
        return BitmapFactory.decodeResource(resources, resourceId);
    }
}
