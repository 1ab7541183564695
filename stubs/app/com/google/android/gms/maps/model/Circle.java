/*
 * Stand-in for Google's Circle (Google Maps for Android): one circle on the stand-in map, which
 * drops it from its list on remove().
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final CircleOptions options;
    private final List<Circle> owner;
    private final Runnable changed;

    /** Made by the stand-in GoogleMap: owner is its circle list, changed redraws it. */
    public Circle(CircleOptions options, List<Circle> owner, Runnable changed) {
        this.options = options;
        this.owner = owner;
        this.changed = changed;
    }

    public void remove() {
        owner.remove(this);
        changed.run();
    }

    /** The options it was made from; the stand-in map draws from them. */
    public CircleOptions getOptions() {
        return options;
    }
}
