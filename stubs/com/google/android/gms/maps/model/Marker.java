/*
 * Stand-in for Google Play services, which no machine here has: only the members that Larmap
 * calls, doing their work on the Android platform.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker extends Shape {
    final MarkerOptions mOptions;

    public Marker(MarkerOptions options, List<Marker> map) {
        super(map);
        mOptions = options;
    }
}
