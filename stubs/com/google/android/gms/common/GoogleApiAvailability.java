/*
 * Stand-in for Google Play services, which no machine here has: only the members that Larmap
 * calls, doing their work on the Android platform.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    /** A plain dialog that names the error; the stand-in has no screen that repairs it. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        // Always a plain dialog with fixed English text, unlike the real one, which is localized.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
