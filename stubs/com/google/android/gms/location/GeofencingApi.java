/*
 * Stand-in for Google Play services, which no machine here has: only the members that Larmap
 * calls, doing their work on the Android platform.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the platform's GPS fixes while any geofence is registered, and sends a geofence's
 * PendingIntent when a fix enters its circle. Geofences stay registered when the client
 * disconnects, as with the real service; turning the GPS provider off removes them all and sends
 * each PendingIntent GEOFENCE_NOT_AVAILABLE.
 */
public class GeofencingApi {
    static final int GEOFENCE_NOT_AVAILABLE = 1000;

    private final List<Geofence> mGeofences = new ArrayList<>();
    private Context mContext;
    private final android.location.LocationListener mListener =
            new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    check(location, true);
                }

                @Override
                public void onProviderDisabled(String provider) {
                    for (Geofence geofence : removeAll(null)) {
                        send(geofence, new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE,
                                GEOFENCE_NOT_AVAILABLE));
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }
            };

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                              PendingIntent pendingIntent) {
        // The client need not be connected here, unlike the real API, and only GPS fixes are
        // watched, where the real service also uses network location.
        if (mGeofences.isEmpty()) {
            mContext = client.getContext();
            LocationServices.locationManager(mContext).requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 0, 0, mListener, Looper.getMainLooper());
        }
        for (Geofence geofence : request.mGeofences) {
            // A request id names one geofence: a new one with the same id replaces the old one.
            for (Geofence old : new ArrayList<>(mGeofences)) {
                if (old.mRequestId.equals(geofence.mRequestId)) {
                    mGeofences.remove(old);
                }
            }
            geofence.mPendingIntent = pendingIntent;
            geofence.mInside = false;
            mGeofences.add(geofence);
        }
        check(LocationServices.locationManager(mContext)
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER),
                (request.mInitialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0);
        // Always SUCCESS here, while the real API can fail, as with more than 100 geofences per
        // app.
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS, null, null));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client,
                                                 PendingIntent pendingIntent) {
        removeAll(pendingIntent);
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS, null, null));
    }

    /** Removes the geofences of pendingIntent, or all of them for null, and returns them. */
    private List<Geofence> removeAll(PendingIntent pendingIntent) {
        List<Geofence> removed = new ArrayList<>();
        for (Geofence geofence : mGeofences) {
            if (pendingIntent == null || pendingIntent.equals(geofence.mPendingIntent)) {
                removed.add(geofence);
            }
        }
        mGeofences.removeAll(removed);
        if (mGeofences.isEmpty() && mContext != null) {
            LocationServices.locationManager(mContext).removeUpdates(mListener);
        }
        return removed;
    }

    /** Marks each geofence inside or outside of location, telling those that were entered. */
    private void check(Location location, boolean tellEntered) {
        if (location == null) {
            return;
        }
        float[] distance = new float[1];
        for (Geofence geofence : new ArrayList<>(mGeofences)) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    geofence.mLatitude, geofence.mLongitude, distance);
            boolean inside = distance[0] <= geofence.mRadius;
            // Only entering is ever sent, while the real API also sends exit and dwell transitions
            // when asked.
            if (inside && !geofence.mInside && tellEntered
                    && (geofence.mTransitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                // The intent holds only the transition, where the real event also names the
                // triggering geofences and location.
                send(geofence, new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION,
                        Geofence.GEOFENCE_TRANSITION_ENTER));
            }
            geofence.mInside = inside;
        }
    }

    private void send(Geofence geofence, Intent extras) {
        try {
            geofence.mPendingIntent.send(mContext, 0, extras);
        } catch (PendingIntent.CanceledException e) {
            mGeofences.remove(geofence);
        }
    }
}
