/*
 * Handles each geofence event on the IntentService worker thread. Only a valid enter transition
 * leads anywhere, and it becomes an explicit ALARM_PLAY broadcast to AlarmBroadcastReceiver.
 */
package co.briritec.larmap.managers;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import co.briritec.larmap.Constants;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Started by the geofence's PendingIntent: entering the alarm's geofence asks
 * AlarmBroadcastReceiver to play the alarm.
 */
public class GeofenceTransitionsIntentService extends IntentService {
    private static final String TAG = GeofenceTransitionsIntentService.class.getSimpleName();

    public GeofenceTransitionsIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An error event carries no transition to act on, so only its code is logged.
        if (geofencingEvent.hasError()) {
            Log.e(TAG, "Geofencing error: " + geofencingEvent.getErrorCode());
            return;
        }

        // Exit, dwell and any other transition values are ignored, so leaving the area never
        // starts the alarm.
        if (geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
            // The component is explicit, so only AlarmBroadcastReceiver gets this ALARM_PLAY
            // broadcast.
            Intent playAlarmIntent = new Intent(this, AlarmBroadcastReceiver.class);
            playAlarmIntent.setAction(Constants.ALARM_PLAY);
            sendBroadcast(playAlarmIntent);
        }
    }
}
