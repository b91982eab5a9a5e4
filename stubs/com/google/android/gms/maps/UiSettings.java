/*
 * Stand-in for Google Play services, which no machine here has: only the members that Larmap
 * calls, doing their work on the Android platform.
 */
package com.google.android.gms.maps;

/** The stand-in draws no controls on the map, so there is nothing to switch. */
public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
