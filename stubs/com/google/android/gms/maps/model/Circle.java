/*
 * Stand-in for Google Play services, which no machine here has: only the members that Larmap
 * calls, doing their work on the Android platform.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle extends Shape {
    final CircleOptions mOptions;

    public Circle(CircleOptions options, List<Circle> map) {
        super(map);
        mOptions = options;
    }
}
