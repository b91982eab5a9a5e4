/*
 * Tracks the device location through the fused location provider, using the static client from
 * GoogleApiUtil. Once permission is granted and the client is connected, start builds a
 * high-accuracy request and reports the last known location. It then checks the location settings
 * first (activity constructor) or requests updates directly (no-argument constructor). The
 * settings check answers in onResult, which starts updates, asks the user to change settings, or
 * closes the activity. Each update replaces the stored location that getMyLocation returns.
 */
package co.briritec.larmap.utils;

import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import co.briritec.larmap.Constants;
import co.briritec.larmap.R;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.lang.ref.WeakReference;

public class LocationUtil implements LocationListener, ResultCallback<LocationSettingsResult> {

    private static final String TAG = LocationUtil.class.getSimpleName();
    private Location mMyLocation;
    private LocationRequest mLocationRequest;
    /**
     * True from the settings check until stopLocationUpdates. Only checkLocationSettings sets it,
     * so updates started directly leave it false.
     */
    private boolean mRequestingLocationUpdates;
    /**
     * Null with the no-argument constructor. getActivity is reached only through the settings
     * check, and only the activity constructor turns that check on.
     */
    private WeakReference<AppCompatActivity> mActivityRef;
    private LatestLocationCallback mLatestLocationCallback;
    private boolean mShouldCheckLocationSettings = false;

    public LocationUtil() {
    }

    // Constructor for Activities
    public LocationUtil(AppCompatActivity activity) {
        this.mActivityRef = new WeakReference<>(activity);
        this.mShouldCheckLocationSettings = true;
    }

    public void start(Context context) {
        if (PermissionUtil.hasRequiredFineLocationPermissions(context)) {
            // While the flag is set, a repeated start does nothing.
            if (!mRequestingLocationUpdates && GoogleApiUtil.isConnected()) {
                createLocationRequest();
                // Reports the last known fix at once, so a listener set before start gets a
                // location before the first update arrives.
                setLatestLocation();
                if (mShouldCheckLocationSettings) {
                    checkLocationSettings();
                } else {
                    startLocationUpdates();
                }
            }
        }
    }

    public void setLatestLocation() {
        try {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(GoogleApiUtil.getGoogleApiClient());
            // The provider returns null when it has no fix yet; then neither the callback nor
            // mMyLocation changes.
            if (lastLocation != null) {
                if (mLatestLocationCallback != null) {
                    // The callback runs before mMyLocation is updated, so getMyLocation called
                    // inside it still returns the previous fix.
                    mLatestLocationCallback.onGetLatestLocation(lastLocation);
                }
                mMyLocation = lastLocation;
            }
        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }

    public void stopLocationUpdates() {
        // Cleared even when disconnected, so a later start or restartLocationUpdates can request
        // again.
        mRequestingLocationUpdates = false;
        if (GoogleApiUtil.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(GoogleApiUtil.getGoogleApiClient(), this);
        }
    }

    public void restartLocationUpdates() {
        // Needs an earlier start to have built mLocationRequest.
        if (GoogleApiUtil.isConnected() && !mRequestingLocationUpdates) startLocationUpdates();
    }

    public void setLatestLocationCallback(LatestLocationCallback latestLocationCallback) {
        this.mLatestLocationCallback = latestLocationCallback;
    }

    public Location getMyLocation() { return mMyLocation; }

    /**
     * Uses the request built in start; updates arrive in onLocationChanged on this object. A
     * SecurityException from a missing permission is only printed.
     */
    public void startLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(GoogleApiUtil.getGoogleApiClient(), mLocationRequest, this);
        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }

    private void checkLocationSettings() {
        // Set before the asynchronous check, so a start call made while it is pending does
        // nothing.
        mRequestingLocationUpdates = true;
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(GoogleApiUtil.getGoogleApiClient(), builder.build());
        result.setResultCallback(this);
    }

    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Asks for a fix about every 20 s, and accepts fixes as often as every 5 s when other
        // requests produce them sooner.
        mLocationRequest.setInterval(20000L);
        mLocationRequest.setFastestInterval(5000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    public boolean isRequestingUpdates() { return mRequestingLocationUpdates; }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            mMyLocation = location;
            Log.d(TAG, "Location changed: " + location.getLatitude() + " " + location.getLongitude());
        }
    }

    private AppCompatActivity getActivity(String methodName) {
        final AppCompatActivity activity = mActivityRef.get();
        if (activity == null) {
            Log.d(TAG, "Helper lost Activity reference, ignoring (" + methodName + ")");
        }
        return activity;
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final AppCompatActivity activity = getActivity("onResult()");

        if (activity != null) {
            final Status status = locationSettingsResult.getStatus();
            // Any other status code does nothing and leaves mRequestingLocationUpdates true.
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    // Location settings satisfied
                    startLocationUpdates();
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    // Location settings not satisfied. Show dialog to user
                    try {
                        // Its own request code keeps this result apart from the one used for
                        // Google API connection errors.
                        status.startResolutionForResult(activity,
                                Constants.REQUEST_CODE_RESOLVE_LOCATION_ERROR);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    // Location settings not satisfied. Can't do anything
                    Toast.makeText(activity, R.string.toast_location_settings_settings_change_unavailable,
                            Toast.LENGTH_LONG).show();
                    // Ends the activity, since location updates cannot be turned on from here.
                    activity.finish();
                    break;
            }
        }
    }

    /**
     * Set through setLatestLocationCallback and called from setLatestLocation with each non-null
     * last known fix.
     */
    public interface LatestLocationCallback {
        void onGetLatestLocation(Location lastLocation);
    }

}
