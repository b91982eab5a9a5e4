/*
 * Stand-in for Google Play services, which no machine here has: only the members that Larmap
 * calls, doing their work on the Android platform.
 */
package com.google.android.gms.location;

import android.content.Intent;

/** Reads what GeofencingApi put into the intent that it sent. */
public class GeofencingEvent {
    static final String EXTRA_ERROR_CODE = "com.google.android.location.intent.extra.error_code";
    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final int NO_ERROR = -1;

    private final int mErrorCode;
    private final int mTransition;

    private GeofencingEvent(int errorCode, int transition) {
        mErrorCode = errorCode;
        mTransition = transition;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        // A null intent throws NullPointerException here, unlike Play services, whose fromIntent
        // returns null for it.
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, NO_ERROR),
                intent.getIntExtra(EXTRA_TRANSITION, -1));
    }

    public boolean hasError() {
        return mErrorCode != NO_ERROR;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getGeofenceTransition() {
        return mTransition;
    }
}
