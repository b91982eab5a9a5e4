/*
 * Registers an enter-only geofence around the saved alarm location with Google location services,
 * and removes it again. All state is static: every instance shares the Context from the most
 * recent constructor call, the geofence list and the pending intent. The client comes from
 * GoogleApiUtil and must be connected before anything is sent. setGeoFence builds a geofence from
 * AlarmUtil's stored coordinates and radius, adds it to the shared list and registers the whole
 * list, with transitions delivered to GeofenceTransitionsIntentService. Results of both adding and
 * removing reach onResult, which only logs them.
 */
package co.briritec.larmap.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import co.briritec.larmap.managers.GeofenceTransitionsIntentService;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class GeofenceUtil implements ResultCallback<Status> {

    private static final String TAG = GeofenceUtil.class.getSimpleName();
    private static final String GEOFENCE_ID = "LARMAP1";
    /**
     * Static, so a later constructor call replaces the Context used by every instance.
     */
    private static Context mContext;
    private static PendingIntent mGeofencePendingIntent;
    private static List<Geofence> mGeofenceList;

    public GeofenceUtil(Context context) {
        mContext = context;
        // An existing list survives new instances; only resetData and removeGeofences empty it.
        if (mGeofenceList == null) mGeofenceList = new ArrayList<>();
    }

    public static void resetData() {
        mGeofenceList = new ArrayList<>();
        mGeofencePendingIntent = null;
    }

    private static GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, a device already inside the circle when the geofence is
        // added gets an enter transition at once.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }

    /**
     * Removal finds registered geofences by this PendingIntent. One built again with the same
     * service component and request code 0 matches the one passed when adding.
     */
    private static PendingIntent getGeofencePendingIntent() {

        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(mContext, GeofenceTransitionsIntentService.class);
        return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void setGeoFence() {
        try {
            // Every geofence uses the same request ID, and each call appends to the shared list,
            // so the request built below carries all entries added since the list was last
            // cleared.
            mGeofenceList.add(new Geofence.Builder()
                    // Set the request ID of the geofence.
                    .setRequestId(GEOFENCE_ID)
                    // Set the circular region of this geofence.
                    .setCircularRegion(
                            Double.longBitsToDouble(AlarmUtil.getAlarmLatitude(mContext)),
                            Double.longBitsToDouble(AlarmUtil.getAlarmLongitude(mContext)),
                            AlarmUtil.getGeofenceRadius(mContext)
                    )
                    // Set the expiration duration of the geofence.
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    // Set the transition types of interest.
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                    // Create the geofence.
                    .build());
        } catch (IllegalArgumentException e) {
            // An invalid radius or point registers nothing, not an empty or an earlier list
            e.printStackTrace();
            return;
        }

        // Without fine location permission or a connected client, the geofence stays in the list
        // but nothing is registered and no callback runs.
        if (PermissionUtil.hasRequiredFineLocationPermissions(mContext) && GoogleApiUtil.isConnected()) {
            try {
                LocationServices.GeofencingApi.addGeofences(
                        GoogleApiUtil.getGoogleApiClient(),
                        getGeofencingRequest(),
                        getGeofencePendingIntent()
                ).setResultCallback(this);
            } catch (SecurityException se) {
                se.printStackTrace();
            }
        }
    }

    public void removeGeofences() {
        if (GoogleApiUtil.isConnected()) {
            // The list is cleared only when connected; otherwise both the list and the
            // registration are left unchanged.
            if (mGeofenceList != null) mGeofenceList.clear();
            try {
                LocationServices.GeofencingApi.removeGeofences(GoogleApiUtil.getGoogleApiClient(), getGeofencePendingIntent()).setResultCallback(this);
            } catch (SecurityException se) {
                se.printStackTrace();
            }
        }
    }

    @Override
    public void onResult(@NonNull Status status) {
        // The same callback serves both adding and removing, so the log cannot tell which one
        // finished.
        if (status.isSuccess()) {
            Log.d(TAG, "Geofence added or removed");
        } else {
            Log.e(TAG, "Error adding or removing Geofence");
        }
    }

}
