/*
 * Stand-in for Google Play services, which no machine here has: only the members that Larmap
 * calls, doing their work on the Android platform.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

/** A circle around a point; GeofencingApi tells its PendingIntent when the device enters it. */
public class Geofence {
    public static final long NEVER_EXPIRE = -1L;
    public static final int GEOFENCE_TRANSITION_ENTER = 1;

    final String mRequestId;
    final double mLatitude;
    final double mLongitude;
    final float mRadius;
    final int mTransitionTypes;
    PendingIntent mPendingIntent;
    boolean mInside;

    private Geofence(Builder builder) {
        mRequestId = builder.mRequestId;
        mLatitude = builder.mLatitude;
        mLongitude = builder.mLongitude;
        mRadius = builder.mRadius;
        mTransitionTypes = builder.mTransitionTypes;
    }

    public static final class Builder {
        private String mRequestId;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        private int mTransitionTypes;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        /** Geofences here live until they are removed. */
        public Builder setExpirationDuration(long durationMillis) {
            // The duration is ignored, so build() works without it, while the real build()
            // requires an expiration.
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (mRequestId == null || mRadius <= 0 || mTransitionTypes == 0) {
                throw new IllegalArgumentException("A geofence needs a request id, a circular "
                        + "region with a positive radius and transition types");
            }
            return new Geofence(this);
        }
    }
}
