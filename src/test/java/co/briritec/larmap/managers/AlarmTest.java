/*
 * Tests the alarm from end to end. A GPS location inside the saved geofence runs
 * GeofenceTransitionsIntentService and then AlarmPlayerService, which plays the ringtone and shows
 * an ongoing notification. A dismiss action stops either the ringing or the tracking. Tests that
 * do not need the map call ring, which stores an alarm plus the ringtone and vibration settings
 * and starts AlarmPlayerService directly. The player is set up on the service's own thread, so
 * player() waits for that thread before any assertion on the MediaPlayer.
 */
package co.briritec.larmap.managers;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import co.briritec.larmap.Constants;
import co.briritec.larmap.LarmapTest;
import co.briritec.larmap.R;
import co.briritec.larmap.utils.AlarmUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmTest extends LarmapTest {
    /**
     * A content URI that the media shadows accept as a chosen alarm sound; one test makes opening
     * it fail.
     */
    private static final String CHOSEN_RINGTONE = "content://media/internal/audio/media/7";
    /**
     * Records the pattern and repeat index so the vibration assertions can read them.
     */
    private final ShadowVibrator vibrator =
            shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));

    @Before
    public void everySoundPlays() {
        // Every data source reports a 60000 ms length and no preparation delay, so any ringtone
        // URI can be prepared and started unless a test adds an exception for it.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private void assertTrackingStopsAfter400Ms() {
        // Tracking is not stopped at once. Only after the main looper clock moves 400 ms does
        // LocationUpdatesService appear as stopped.
        assertNull(shadowOf(app).getNextStoppedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(LocationUpdatesService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Waits for the player that the service sets up on its own thread. */
    private ShadowMediaPlayer player(AlarmPlayerService service) throws InterruptedException {
        ((Thread) ReflectionHelpers.getField(service, "backgroundThread")).join();
        // Then runs what that thread posted to the main looper.
        idle();
        MediaPlayer player = ReflectionHelpers.getField(service, "mMediaPlayer");
        return shadowOf(player);
    }

    private ServiceController<AlarmPlayerService> ring(String ringtone, boolean vibration) {
        // Any saved alarm will do here: these tests start the player directly, so the coordinates
        // are never compared with a location.
        AlarmUtil.setAlarmLocation(app, 1L, 1L, "Champ de Mars, Paris");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Constants.PREF_RINGTONE, ringtone)
                .putBoolean(Constants.PREF_VIBRATION, vibration).apply();
        // Started with ALARM_PLAY as start id 1; tests that send a second command use id 2.
        return Robolectric.buildService(AlarmPlayerService.class,
                new Intent(app, AlarmPlayerService.class).setAction(Constants.ALARM_PLAY))
                .create().startCommand(0, 1);
    }

    @Test
    public void aFixInsideTheSavedAlarmRingsIt() throws Exception {
        saveAlarm();
        // Leaving the activity with a saved alarm starts LocationUpdatesService, which is run
        // before any location arrives.
        controller.pause().stop();
        runNextService(LocationUpdatesService.class);

        // This point is about 76 m from the saved point at 48.8584, 2.2945. The 0.0006 degrees of
        // latitude are about 67 m, and the 0.0005 degrees of longitude at this latitude about 37
        // m, which is inside the default 100 m radius.
        gps.simulateLocation(fix(48.8590, 2.2950));
        idle();
        // The enter transition runs the geofence service, and its broadcast starts
        // AlarmPlayerService next.
        runNextService(GeofenceTransitionsIntentService.class);
        AlarmPlayerService service = (AlarmPlayerService) runNextService(AlarmPlayerService.class);
        ShadowMediaPlayer player = player(service);

        // Once the alarm has rung, no geofence remains registered.
        assertTrue(geofences().isEmpty());
        // No ringtone was chosen in this test, so the system default alarm URI plays, looping on
        // the alarm stream.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), player.getSourceUri());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(service, "mMediaPlayer")).isLooping());
        assertEquals(AudioManager.STREAM_ALARM, player.getTheAudioStreamType());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notification_alarm_on_title),
                notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification is ongoing, and its first action dismisses the alarm.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.notification_alarm_on_dismiss), notification.actions[0].title.toString());

        assertTrackingStopsAfter400Ms();
    }

    @Test
    public void aFixOutsideTheSavedAlarmDoesNotRing() {
        saveAlarm();
        // Services started while saving are cleared, so only something started by this location
        // would show up.
        shadowOf(app).clearStartedServices();
        // This point is 0.0016 degrees north of the saved point, about 178 m and outside the 100 m
        // radius. No service starts, and the geofence stays.
        gps.simulateLocation(fix(48.8600, 2.2945));
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, geofences().size());
    }

    @Test
    public void dismissOnTheRingingNotificationStopsTheAlarm() throws Exception {
        ServiceController<AlarmPlayerService> controller = ring(CHOSEN_RINGTONE, true);
        ShadowMediaPlayer player = player(controller.get());
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // Sending the dismiss action starts the service again with its intent, which is handed to
        // the same service as start id 2.
        notification.actions[0].actionIntent.send();
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);

        assertFalse(AlarmUtil.isAlarmSaved(app));
        // The service stops itself. Destroying it then releases the player, cancels the vibration
        // and clears the running flag.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertTrue(vibrator.isCancelled());
        assertFalse(AlarmUtil.isAlarmRunning(app));
    }

    @Test
    public void theChosenRingtonePlaysAndVibrationFollowsTheSetting() throws Exception {
        ShadowMediaPlayer player = player(ring(CHOSEN_RINGTONE, true).get());
        assertEquals(Uri.parse(CHOSEN_RINGTONE), player.getSourceUri());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(vibrator.isVibrating());
        // The pattern alternates off and on times: wait 1000 ms, vibrate 200, pause 200, vibrate
        // 200. It then repeats from index 0 until cancelled.
        assertArrayEquals(new long[]{1000, 200, 200, 200}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());

        // Clears the recorded vibration, so the second ring, with vibration off, is judged on its
        // own.
        ShadowVibrator.reset();
        player(ring(Constants.PREF_RINGTONE_DEFAULT_URI, false).get());
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void aChosenRingtoneThatCannotBeOpenedGivesWayToTheDefault() throws Exception {
        // Opening the chosen URI now throws, as it would for a deleted sound, and the service
        // plays the default alarm URI instead.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(CHOSEN_RINGTONE)),
                new IOException("deleted"));
        ShadowMediaPlayer player = player(ring(CHOSEN_RINGTONE, false).get());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), player.getSourceUri());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void silenceRingsWithoutSound() throws Exception {
        // An empty ringtone, which is what the picker stores for silence, leaves the player in
        // IDLE without a source, while the alarm still counts as running.
        ServiceController<AlarmPlayerService> controller = ring("", false);
        assertNull(player(controller.get()).getSourceUri());
        assertEquals(ShadowMediaPlayer.State.IDLE, player(controller.get()).getState());
        assertTrue(AlarmUtil.isAlarmRunning(app));
    }

    @Test
    public void anotherPlayWhileRingingChangesNothing() throws Exception {
        ServiceController<AlarmPlayerService> controller = ring(CHOSEN_RINGTONE, false);
        ShadowMediaPlayer first = player(controller.get());
        // A second ALARM_PLAY with start id 2 keeps the same player and leaves it playing.
        controller.startCommand(0, 2);
        assertSame(first, player(controller.get()));
        assertEquals(ShadowMediaPlayer.State.STARTED, first.getState());
    }

    @Test
    public void dismissWhileTrackingRemovesTheAlarmAndStopsTracking() throws Exception {
        saveAlarm();
        controller.pause().stop();
        LocationUpdatesService service = (LocationUpdatesService) runNextService(LocationUpdatesService.class);
        // The tracking notification's first action is its dismiss action.
        PendingIntent dismiss = shadowOf(service).getLastForegroundNotification().actions[0].actionIntent;
        dismiss.send();
        idle();

        assertFalse(AlarmUtil.isAlarmSaved(app));
        assertTrue(geofences().isEmpty());
        // Dismissing while the alarm is not ringing starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrackingStopsAfter400Ms();
    }

    @Test
    public void turningGpsOffEndsTheGeofencesWithoutRinging() {
        saveAlarm();
        shadowOf(app).clearStartedServices();
        // Switching the GPS provider off still delivers a geofence event. Handling it starts
        // nothing, and no geofence is left registered.
        gps.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        idle();
        runNextService(GeofenceTransitionsIntentService.class);
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(geofences().isEmpty());
    }
}
