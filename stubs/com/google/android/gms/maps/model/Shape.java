/*
 * Stand-in for Google Play services, which no machine here has: only the members that Larmap
 * calls, doing their work on the Android platform.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/** A shape on a map: it stays in the map's list until it is removed. */
abstract class Shape {
    private final List<?> mMap;

    Shape(List<?> map) {
        mMap = map;
    }

    public void remove() {
        mMap.remove(this);
    }
}
