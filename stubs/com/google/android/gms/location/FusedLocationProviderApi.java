/*
 * Stand-in for Google Play services, which no machine here has: only the members that Larmap
 * calls, doing their work on the Android platform.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/** Location fixes from the platform's GPS provider. */
public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> mListeners =
            new HashMap<>();

    public Location getLastLocation(GoogleApiClient client) {
        // GPS fixes only, where the real API fuses several sources.
        return LocationServices.locationManager(client.getContext())
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener platformListener = listener::onLocationChanged;
        mListeners.put(listener, platformListener);
        // Only the interval is used, and the client need not be connected, unlike the real API.
        LocationServices.locationManager(client.getContext()).requestLocationUpdates(
                LocationManager.GPS_PROVIDER, request.mInterval, 0, platformListener,
                Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = mListeners.remove(listener);
        if (platformListener != null) {
            LocationServices.locationManager(client.getContext()).removeUpdates(platformListener);
        }
    }
}
