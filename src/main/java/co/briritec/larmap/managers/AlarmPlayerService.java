/*
 * A foreground service that rings the alarm. An ALARM_PLAY command marks the alarm as running and
 * starts a background thread, which sets up vibration and a looping MediaPlayer. It also posts an
 * ongoing notification whose action sends ALARM_STOP back to this service. ALARM_STOP removes the
 * saved alarm and stops the service, and onDestroy then releases the player and cancels vibration.
 * mMediaPlayer and mVibrator are written by the background task and read by onPrepared and
 * onDestroy.
 */
package co.briritec.larmap.managers;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import co.briritec.larmap.Constants;
import co.briritec.larmap.R;
import co.briritec.larmap.ui.MainActivity;
import co.briritec.larmap.utils.AlarmUtil;

import java.io.IOException;

public class AlarmPlayerService extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private static final String TAG = AlarmPlayerService.class.getSimpleName();
    private MediaPlayer mMediaPlayer;
    private Vibrator mVibrator;
    /**
     * Set only in onStartCommand and cleared in onDestroy, this flag guards
     * backgroundThread.start(), because a Thread can be started only once.
     */
    private boolean isRunning;
    private Thread backgroundThread;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        isRunning = false;
        // Initialize task to run in background
        backgroundThread = new Thread(startPlayerTask);
    }

    /**
     * Runs on backgroundThread rather than the main thread, and builds a fresh MediaPlayer each
     * time it runs.
     */
    private Runnable startPlayerTask = new Runnable() {
        public void run() {
            // Create a new instance of media player
            mMediaPlayer = new MediaPlayer();
            // Preferences setup
            Context context = AlarmPlayerService.this;
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

            // Choose if the phone should vibrate or not
            boolean isVibrationActive = sharedPref.getBoolean(Constants.PREF_VIBRATION, false);
            // Make the phone vibrate continuously
            if (isVibrationActive) {
                mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (mVibrator.hasVibrator()) {
                    // The pattern alternates off and on times in milliseconds: wait 1000, vibrate
                    // 200, wait 200, vibrate 200. Repeat index 0 loops the whole pattern until
                    // cancel() runs in onDestroy.
                    long[] pattern = {1000,200,200,200};
                    mVibrator.vibrate(pattern, 0);
                }
            }

            try {
                // Set the alarm sound
                String alarmRingtone = sharedPref.getString(Constants.PREF_RINGTONE,
                        Constants.PREF_RINGTONE_DEFAULT_URI);
                // There are three cases. If the value equals the sentinel, which is also what an
                // unset preference gives, the default alarm URI is used. Any other non-empty value
                // is parsed as a URI. An empty string sets no source, and the block below skips
                // playback, leaving only vibration.
                if (alarmRingtone.equals(Constants.PREF_RINGTONE_DEFAULT_URI)) {
                    Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                    mMediaPlayer.setDataSource(context, defaultRingtoneUri);
                } else if (!TextUtils.isEmpty(alarmRingtone)) {
                    try {
                        mMediaPlayer.setDataSource(context, Uri.parse(alarmRingtone));
                    } catch (IOException e) {
                        // A chosen tone that can no longer be opened gives way to the default one
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                    }
                }
                // Start playing the alarm sound
                if (!TextUtils.isEmpty(alarmRingtone)) {
                    mMediaPlayer.setVolume(1f, 1f);
                    // setAudioStreamType must come before preparation to take effect; STREAM_ALARM
                    // ties loudness to the alarm volume.
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.setOnPreparedListener(AlarmPlayerService.this);
                    mMediaPlayer.prepareAsync(); // playback starts in onPrepared
                }
            } catch (Exception e) {
                // Any failure, including a throwing fallback setDataSource, releases and nulls the
                // player so destroyPlayer skips it. Vibration that has already started keeps going
                // until onDestroy.
                mMediaPlayer.release();
                mMediaPlayer = null;
                e.printStackTrace();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            switch (action) {
                case Constants.ALARM_PLAY:
                    // Only the first ALARM_PLAY per service instance does this work; repeats while
                    // ringing are ignored.
                    if (!isRunning) {
                        isRunning = true;
                        AlarmUtil.setAlarmIsRunning(this, true);
                        backgroundThread.start();

                        // Use a PendingIntent to start this service again and remove the alarm
                        Intent dismissAlarmIntent = new Intent(this, AlarmPlayerService.class);
                        dismissAlarmIntent.setAction(Constants.ALARM_STOP);
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent
                        // across calls instead of creating new ones.
                        PendingIntent dismissAlarmPendingIntent = PendingIntent.getService(this, 0,
                                dismissAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // Notification builder
                        NotificationCompat.Builder notificationBuilder =
                                new NotificationCompat.Builder(this)
                                        .setSmallIcon(R.drawable.ic_alarm_white_24dp)
                                        .setContentTitle(getString(R.string.notification_alarm_on_title))
                                        .setContentText(AlarmUtil.getAlarmAddress(this))
                                        .setPriority(NotificationCompat.PRIORITY_MAX)
                                        .setCategory(NotificationCompat.CATEGORY_ALARM)
                                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                        .setOngoing(true)
                                        .addAction(new NotificationCompat.Action(R.drawable.ic_alarm_off_white_24dp,
                                                getString(R.string.notification_alarm_on_dismiss),
                                                dismissAlarmPendingIntent)
                                        );

                        // Creates an intent to open the main activity on notification tap
                        Intent resultIntent = new Intent(this, MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK opens MainActivity in a fresh task and
                        // discards any activities already in it.
                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                        stackBuilder.addParentStack(MainActivity.class);
                        stackBuilder.addNextIntent(resultIntent);
                        // Creates a PendingIntent that will be triggered when a user clicks the
                        // notification
                        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        notificationBuilder.setContentIntent(resultPendingIntent);

                        // Start the service in the foreground
                        startForeground(Constants.ALARM_ON_NOTIFICATION_ID,
                                notificationBuilder.build());
                    }
                    break;
                case Constants.ALARM_STOP:
                    // stopAlarm ends in stopSelf, which leads to onDestroy, where the sound and
                    // vibration actually stop.
                    stopAlarm();
                    break;
            }
        }
        // Device will try to create a new instance after killing service due to low memory
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flags are reset before cleanup, so they end up false even if releasing the player
        // throws.
        isRunning = false;
        AlarmUtil.setAlarmIsRunning(this, false);
        try {
            destroyPlayer();
            if (mVibrator != null) {
                mVibrator.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopAlarm() {
        AlarmUtil.removeAlarm(this);
        // The true argument also removes the ongoing notification.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback begins only here, once prepareAsync completes.
        mMediaPlayer = mediaPlayer;
        mMediaPlayer.start();
    }
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(TAG, "Media player error :(");
        // Returning false marks the error as unhandled, so the player goes on to its completion
        // listener, which this class never sets.
        return false;
    }

    private void destroyPlayer() {
        // stop() is only called on a playing player, so release() also runs for one that never
        // started (silent tone, or still preparing).
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
