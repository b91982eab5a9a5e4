/*
 * Stand-in for Google Play services, which no machine here has: only the members that Larmap
 * calls, doing their work on the Android platform.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Play services clamps latitude to ±90 and wraps longitude; this stub keeps both as given.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
