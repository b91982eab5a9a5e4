package co.briritec.larmap.managers;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import co.briritec.larmap.Constants;
import co.briritec.larmap.R;
import co.briritec.larmap.ui.MainActivity;
import co.briritec.larmap.utils.AlarmUtil;
import co.briritec.larmap.utils.GoogleApiUtil;
import co.briritec.larmap.utils.LocationUtil;

/**
 * Foreground service that keeps location updates running while an alarm is saved. Each start
 * either connects the shared Google API client or restarts updates that have stopped.
 */
public class LocationUpdatesService extends Service {
    private static final String TAG = LocationUpdatesService.class.getSimpleName();
    private boolean isStarted;
    private LocationUtil mLocationUtil;
    private GoogleApiUtil mGoogleApiUtil;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mGoogleApiUtil = new GoogleApiUtil(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The connection state is static and shared; LocationUtil is built only in the callback,
        // after the connection succeeds.
        if (!GoogleApiUtil.isConnected()) {
            // Start location updates once the Google API is connected
            mGoogleApiUtil.setOnGoogleApiConnectedCallbacks(new GoogleApiUtil.ConnectionCallbacks() {
                @Override
                public void onGoogleApiConnected() {
                    mLocationUtil = new LocationUtil();
                    mLocationUtil.start(LocationUpdatesService.this);
                }

                @Override
                public void onGoogleApiConnectionSuspended() {

                }
            });
            GoogleApiUtil.connect();
        } else {
            // Restart location updates if not requesting and Google API was already connected
            if (mLocationUtil != null && !mLocationUtil.isRequestingUpdates()) {
                mLocationUtil.restartLocationUpdates();
            }
        }


        // Show notification to cancel alarm while GPS tracking is in the background
        if (!isStarted && AlarmUtil.isAlarmSaved(this)) {
            isStarted = true;

            // Use a PendingIntent to trigger a broadcast and remove the alarm
            Intent dismissAlarmIntent = new Intent(this, AlarmBroadcastReceiver.class);
            dismissAlarmIntent.setAction(Constants.ALARM_DISMISS);
            // Dismissal goes through AlarmBroadcastReceiver, which also removes the geofences and
            // stops this service.
            PendingIntent dismissAlarmPendingIntent = PendingIntent.getBroadcast(this, 0,
                    dismissAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Notification builder
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_alarm_white_24dp)
                            .setContentTitle(getString(R.string.notification_alarm_off_title))
                            .setContentText(AlarmUtil.getAlarmAddress(this))
                            .setAutoCancel(true)
                            .addAction(new NotificationCompat.Action(R.drawable.ic_alarm_off_white_24dp,
                                    getString(R.string.notification_alarm_off_dismiss),
                                    dismissAlarmPendingIntent));

            // Creates an intent to open the main activity on notification tap
            Intent resultIntent = new Intent(this, MainActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // Creates a PendingIntent that will be triggered when a user clicks the notification
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);

            // Start the service in the foreground
            startForeground(Constants.ALARM_OFF_NOTIFICATION_ID, builder.build());
        }
        // Device will recreate the service after killing it and redeliver the last intent
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isStarted = false;
        if (mLocationUtil != null) {
            mLocationUtil.stopLocationUpdates();
        }
        // Cleared before disconnecting so a late connection cannot start updates for a destroyed
        // service.
        mGoogleApiUtil.setOnGoogleApiConnectedCallbacks(null);
        // The shared client stays connected while MainActivity is open.
        if (!MainActivity.isMainActivityOpen()) {
            GoogleApiUtil.disconnect();
        }
        mGoogleApiUtil = null;
        stopForeground(true);
    }
}
