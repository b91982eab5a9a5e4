/*
 * Stand-in for Google Play services, which no machine here has: only the members that Larmap
 * calls, doing their work on the Android platform.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

import com.google.android.gms.common.api.Status;

/** Why a connection to Google Play services failed, and the screen that may fix it. */
public final class ConnectionResult {
    private final Status mStatus;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        mStatus = new Status(errorCode, null, resolution);
    }

    public int getErrorCode() {
        return mStatus.getStatusCode();
    }

    public boolean hasResolution() {
        return mStatus.hasResolution();
    }

    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        mStatus.startResolutionForResult(activity, requestCode);
    }
}
