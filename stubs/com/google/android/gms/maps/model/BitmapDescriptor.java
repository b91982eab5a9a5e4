/*
 * Stand-in for Google Play services, which no machine here has: only the members that Larmap
 * calls, doing their work on the Android platform.
 */
package com.google.android.gms.maps.model;

/** An image for a marker, which the stand-in map does not draw. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
