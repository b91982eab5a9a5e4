/*
 * Handles each broadcast by removing geofences and, 400 ms later, stopping LocationUpdatesService.
 * It then acts on the intent's action: ALARM_PLAY starts AlarmPlayerService to ring, and
 * ALARM_DISMISS removes the saved alarm through AlarmUtil.
 */
package co.briritec.larmap.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import co.briritec.larmap.Constants;
import co.briritec.larmap.utils.AlarmUtil;
import co.briritec.larmap.utils.GeofenceUtil;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = AlarmBroadcastReceiver.class.getSimpleName();
    private Handler mHandler;

    @Override
    public void onReceive(final Context context, Intent intent) {
        GeofenceUtil geofenceUtil = new GeofenceUtil(context.getApplicationContext());
        geofenceUtil.removeGeofences();

        // Stop location updates
        mHandler = new Handler();
        // Handler() binds to the looper of the thread running onReceive, so the stop runs on that
        // thread after this method returns. mHandler is replaced on every broadcast.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent stopLocationServiceIntent = new Intent(context, LocationUpdatesService.class);
                context.stopService(stopLocationServiceIntent);
            }
        }, 400);

        if (intent != null) {
            final String action = intent.getAction();
            switch (action) {
                case Constants.ALARM_PLAY:
                    // The action is forwarded unchanged because AlarmPlayerService's
                    // onStartCommand switches on it to begin ringing.
                    Intent alarmServiceIntent = new Intent(context, AlarmPlayerService.class);
                    alarmServiceIntent.setAction(Constants.ALARM_PLAY);
                    context.startService(alarmServiceIntent);
                    break;
                case Constants.ALARM_DISMISS:
                    AlarmUtil.removeAlarm(context);
                    break;
            }
        }
    }
}
