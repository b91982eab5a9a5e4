/*
 * Stand-in for Google Play services, which no machine here has: only the members that Larmap
 * calls, doing their work on the Android platform.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result that reaches its callback later, from the main looper, as with the real service. */
public class PendingResult<R> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        // Each call delivers the result again, while the real one allows only one callback.
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(mResult));
    }
}
