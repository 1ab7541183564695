/*
 * Stand-in for Google's Marker (Google Maps for Android): one marker on the stand-in map, which
 * drops it from its list on remove().
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;
    private final Runnable changed;
    private Object tag;

    /** Made by the stand-in GoogleMap: owner is its marker list, changed redraws it. */
    public Marker(MarkerOptions options, List<Marker> owner, Runnable changed) {
        this.options = options;
        this.owner = owner;
        this.changed = changed;
    }

    public void remove() {
        owner.remove(this);
        changed.run();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    /** The options it was made from; the stand-in map draws from them. */
    public MarkerOptions getOptions() {
        return options;
    }
}
