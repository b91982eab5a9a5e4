/*
 * Stand-in for Google Play services, which no machine here has: only the members that Larmap
 * calls, doing their work on the Android platform.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long mInterval;

    public LocationRequest setInterval(long millis) {
        // A negative interval is kept here, where Play services throws IllegalArgumentException.
        mInterval = millis;
        return this;
    }

    /** The platform's GPS provider has no fastest interval: it follows the interval alone. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /** Every request is served by the GPS provider, which is the high accuracy one. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
