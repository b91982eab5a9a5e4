/*
 * Tests MainActivity as a user meets it, each test being a fresh launch through LarmapTest. It
 * covers the permission prompt and rationale, Play services connection failures, location settings
 * checks, the address shown when the camera stops, and search. It also covers saving and removing
 * an alarm, tracking that continues after leaving, feedback, and settings. Screen state is read
 * from view visibility and toasts, alarm state from AlarmUtil and the shared preferences, and map
 * state from the markers, circles and geofences that LarmapTest reads by reflection.
 */
package co.briritec.larmap.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import co.briritec.larmap.Constants;
import co.briritec.larmap.LarmapTest;
import co.briritec.larmap.R;
import co.briritec.larmap.managers.AlarmPlayerService;
import co.briritec.larmap.managers.FetchAddressIntentService;
import co.briritec.larmap.managers.LocationUpdatesService;
import co.briritec.larmap.utils.AlarmUtil;
import co.briritec.larmap.utils.GoogleApiUtil;
import co.briritec.larmap.utils.PermissionUtil;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends LarmapTest {

    private String text(int id) {
        return app.getString(id);
    }

    private TextView addressLine(MainActivity activity) {
        return activity.findViewById(R.id.textViewAlarmLocation);
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both count as not shown.
     */
    private boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startShowsTheMapScreenAndTheNoInternetLineOnlyWithoutNetwork() {
        MainActivity activity = startMain(true);

        assertEquals(app.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        // A MenuBuilder gives the activity a real menu to inflate, so item titles and ids can be
        // checked.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(text(R.string.action_search), menu.findItem(R.id.action_search).getTitle());
        assertNotNull(menu.findItem(R.id.action_settings));
        assertNotNull(menu.findItem(R.id.action_feedback));
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.map).getView());
        assertTrue(shown(activity, R.id.linearLayoutMapMarkerContainer));
        assertTrue(shown(activity, R.id.textViewAlarmLocation));
        assertTrue(shown(activity, R.id.fabAddAlarm));
        // With the default network the no-internet line stays hidden.
        assertFalse(shown(activity, R.id.textViewInternetConnection));

        // With the active network removed, the line appears once the activity comes back through
        // restart, start and resume.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        controller.pause().stop().restart().start().resume();
        assertTrue(shown(activity, R.id.textViewInternetConnection));
    }

    /** The prompt is answered with Allow */
    @Test
    public void grantedLocationPermissionSetsUpTheMap() {
        MainActivity activity = startMain(false);
        // Without a grant, the activity asks for fine location with request code 1 and keeps the
        // my-location button hidden.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        assertFalse(shown(activity, R.id.fabMyLocation));

        // The shadow grant is made before the result is delivered, so any permission check the
        // activity makes agrees with the result.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the map setup that the grant queued.
        idle();
        assertNotNull(map(activity));
        assertTrue(shown(activity, R.id.fabMyLocation));
    }

    @Test
    public void deniedLocationPermissionShowsTheErrorAndARetryAfterARationale() {
        MainActivity activity = startMain(false);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows the error both as a toast and in the address line, and no map is set up.
        assertEquals(text(R.string.permission_location_error), ShadowToast.getTextOfLatestToast());
        assertEquals(text(R.string.permission_location_error), addressLine(activity).getText().toString());
        assertNull(map(activity));

        controller.pause().stop();
        // The next launch is one in which the system asks for a rationale first, as it does after
        // an earlier denial.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_FINE_LOCATION, true);
        activity = startMain(false);
        // The rationale is a snackbar whose action retries; no prompt is made until that action is
        // clicked.
        View retry = activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals(text(R.string.permission_button_retry), ((TextView) retry).getText().toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        retry.performClick();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void onlyAGrantForFineLocationCounts() {
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Only a granted fine location result counts. An empty result, as when the prompt is
        // interrupted, and a grant for coarse location only, both count as denied.
        assertTrue(PermissionUtil.fineLocationPermissionGranted(fine, new int[]{PackageManager.PERMISSION_GRANTED}));
        assertFalse(PermissionUtil.fineLocationPermissionGranted(fine, new int[]{PackageManager.PERMISSION_DENIED}));
        assertFalse(PermissionUtil.fineLocationPermissionGranted(new String[0], new int[0]));
        assertFalse(PermissionUtil.fineLocationPermissionGranted(
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    /** What the shared client does when connecting fails: it tells the util that built it. */
    private static void failConnection(int errorCode) {
        // Relies on the first connection callback of the shared client being the GoogleApiUtil.
        // The failure passed to it carries no resolution intent.
        java.util.List<Object> listeners = ReflectionHelpers.getField(
                GoogleApiUtil.getGoogleApiClient(), "mConnectionCallbacks");
        ((GoogleApiUtil) listeners.get(0)).onConnectionFailed(new ConnectionResult(errorCode, null));
        idle();
    }

    @Test
    public void connectionFailuresAreResolvedOrShownOnce() {
        MainActivity activity = startMain(true);
        assertTrue(GoogleApiUtil.isConnected());
        GoogleApiUtil util = ReflectionHelpers.getField(activity, "mGoogleApiUtil");

        // The client is disconnected first, so the test can see the resolution connect it again.
        GoogleApiUtil.disconnect();
        Intent fix = new Intent("fix.play.services");
        // A failure that has a resolution intent is started as an intent sender for a result
        // instead of being shown as a dialog.
        util.onConnectionFailed(new ConnectionResult(2,
                android.app.PendingIntent.getActivity(activity, 0, fix, 0)));
        ShadowActivity.IntentSenderRequest resolution = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(Constants.REQUEST_CODE_RESOLVE_GOOGLE_API_ERROR, resolution.requestCode);
        // A successful resolution result makes the activity connect again.
        activity.onActivityResult(1001, Activity.RESULT_OK, null);
        idle();
        assertTrue(GoogleApiUtil.isConnected());

        // Without a resolution, the error is shown as a dialog.
        failConnection(9);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A second failure while that dialog is showing opens no new dialog.
        failConnection(9);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        dialog.dismiss();
        idle();
        // Once the dialog is dismissed, the next failure opens a new one.
        failConnection(9);
        assertTrue(ShadowDialog.getLatestDialog() != dialog);
    }

    @Test
    public void connectionFailuresReachTheNewestActivityAndNotATrackingService() {
        saveAlarm();
        controller.pause().stop();
        runNextService(LocationUpdatesService.class);
        // With only the tracking service running and the activity stopped, a failure shows no
        // dialog.
        failConnection(9);
        assertNull(ShadowDialog.getLatestDialog());

        // Back in front and then recreated, the activity is the new instance that a failure
        // reaches.
        controller.restart().resume();
        controller.recreate();
        idle();
        failConnection(9);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After another recreation a dialog is still showing, and dismissing it lets the next
        // failure open a new one.
        controller.recreate();
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        idle();
        failConnection(9);
        assertTrue(ShadowDialog.getLatestDialog() != dialog);
    }

    @Test
    public void aMapThatLoadsAfterLeavingIsSetUpOnReturn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Started step by step instead of with setup, so the test can stop between the connection
        // and the map callback.
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        // Runs until the connection has asked for the map, which has not loaded yet
        while (ReflectionHelpers.getField(controller.get(), "mLocationUtil") == null) {
            // Runs one task at a time so the loop stops as soon as mLocationUtil is set, before
            // the map has loaded.
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        // Leaving now and then idling lets the map finish loading while the activity is stopped.
        controller.pause().stop();
        idle();
        controller.restart().resume();
        idle();
        // On return the location util has its latest-location callback, so the map was set up late
        // rather than skipped.
        assertNotNull(ReflectionHelpers.getField(
                ReflectionHelpers.getField(controller.get(), "mLocationUtil"), "mLatestLocationCallback"));
    }

    @Test
    public void satisfiedLocationSettingsStartUpdates() {
        startMain(true);
        // With GPS on, the settings check passes and exactly one GPS location request is made.
        assertEquals(1, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void locationSettingsResolutionStartsUpdatesOnOkAndClosesOnCancel() {
        // With GPS off, the settings check asks for a resolution.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = startMain(true);
        ShadowActivity.IntentSenderRequest resolution = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(Constants.REQUEST_CODE_RESOLVE_LOCATION_ERROR, resolution.requestCode);
        // The resolution opens the system location settings, and no updates are requested
        // meanwhile.
        resolution.send();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // OK after GPS is turned on starts one request. A later cancel ends the activity with a
        // toast.
        activity.onActivityResult(1002, Activity.RESULT_OK, null);
        assertEquals(1, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());

        activity.onActivityResult(1002, Activity.RESULT_CANCELED, null);
        assertEquals(text(R.string.toast_location_settings_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceWithoutGpsShowsAToastAndCloses() {
        // Without a GPS provider, the activity closes with the toast saying settings cannot be
        // changed.
        gps.removeProvider(LocationManager.GPS_PROVIDER);
        MainActivity activity = startMain(true);
        assertEquals(text(R.string.toast_location_settings_settings_change_unavailable),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraStopShowsTheAddressOfItsTarget() {
        MainActivity activity = startMain(true);
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, "Tower Bridge Road");
        address.setAddressLine(1, "London SE1 2UP");
        // The camera stopping at this point starts the address service, which joins the two lines
        // with a newline.
        GeocoderServer.addresses = Collections.singletonList(address);
        moveMap(activity, 51.5055, -0.0754);
        runNextService(FetchAddressIntentService.class);
        assertEquals("Tower Bridge Road\nLondon SE1 2UP", addressLine(activity).getText().toString());
    }

    @Test
    public void addressServiceTellsWhyThereIsNoAddress() {
        MainActivity activity = startMain(true);
        // With the empty geocoder answer set in newProcess, the reason shown is that no address
        // was found.
        moveMap(activity, 51.5055, -0.0754);
        runNextService(FetchAddressIntentService.class);
        assertEquals(text(R.string.no_address_found), addressLine(activity).getText().toString());

        // Latitude 91 fails the geocoder's range check, so the reason shown is invalid
        // coordinates.
        moveMap(activity, 91, 0);
        runNextService(FetchAddressIntentService.class);
        assertEquals(text(R.string.invalid_lat_long_used), addressLine(activity).getText().toString());

        // A null answer list makes the geocoder throw an IOException, which is shown as the
        // service being unavailable.
        GeocoderServer.addresses = null;
        moveMap(activity, 51.5055, -0.0754);
        runNextService(FetchAddressIntentService.class);
        assertEquals(text(R.string.service_not_available), addressLine(activity).getText().toString());

        // Cleared so that the manual start below is the next service run.
        shadowOf(app).clearStartedServices();
        // The intent carries the activity's own receiver but no location extra.
        app.startService(new Intent(app, FetchAddressIntentService.class)
                .putExtra(Constants.RECEIVER, (android.os.Parcelable) ReflectionHelpers.getField(activity, "mResultReceiver")));
        runNextService(FetchAddressIntentService.class);
        assertEquals(text(R.string.no_location_data_provided), addressLine(activity).getText().toString());
    }

    @Test
    public void myLocationButtonMovesTheCameraToTheLatestFix() {
        MainActivity activity = startMain(true);
        // Before any location has arrived there is no latest location, so a toast is shown and the
        // camera stays where it is.
        activity.findViewById(R.id.fabMyLocation).performClick();
        assertEquals(text(R.string.toast_my_location_error), ShadowToast.getTextOfLatestToast());

        // After one location the button centres the camera on it, checked to within 1e-9 degrees.
        gps.simulateLocation(fix(41.3851, 2.1734));
        idle();
        activity.findViewById(R.id.fabMyLocation).performClick();
        CameraPosition camera = map(activity).getCameraPosition();
        assertEquals(41.3851, camera.target.latitude, 1e-9);
        assertEquals(2.1734, camera.target.longitude, 1e-9);
    }

    @Test
    public void searchOpensThePickerAndMovesTheCameraToThePickedPlace() throws Exception {
        MainActivity activity = startMain(true);
        // Search starts the place picker for a result, in overlay mode, with the autocomplete
        // request code.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Constants.PLACE_AUTOCOMPLETE_REQUEST_CODE, picker.requestCode);
        assertEquals(new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(activity).getAction(),
                picker.intent.getAction());

        // A picked place moves the camera to its coordinates at zoom 16.
        activity.onActivityResult(2, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 40.4168).putExtra("longitude", -3.7038));
        CameraPosition camera = map(activity).getCameraPosition();
        assertEquals(40.4168, camera.target.latitude, 1e-9);
        assertEquals(-3.7038, camera.target.longitude, 1e-9);
        assertEquals(16, camera.zoom, 0);

        // A picker error only shows a toast.
        activity.onActivityResult(2, PlaceAutocomplete.RESULT_ERROR,
                new Intent().putExtra("status_code", 13).putExtra("status_message", "no network"));
        assertEquals(text(R.string.toast_places_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addAlarmSavesTheTargetAndRegistersItsGeofence() {
        MainActivity activity = saveAlarm();
        assertTrue(AlarmUtil.isAlarmSaved(app));
        // The stored longs are the raw bits of the doubles, so decoding them gives the target
        // exactly, with a delta of 0.
        assertEquals(48.8584, Double.longBitsToDouble(AlarmUtil.getAlarmLatitude(app)), 0);
        assertEquals(2.2945, Double.longBitsToDouble(AlarmUtil.getAlarmLongitude(app)), 0);
        assertEquals("Champ de Mars, Paris", AlarmUtil.getAlarmAddress(app));
        assertEquals(1, geofences().size());
        // The geofence and the drawn circle both use the default radius of 100 m.
        assertEquals(100f, (float) ReflectionHelpers.getField(geofences().get(0), "mRadius"), 0);
        assertEquals(text(R.string.toast_alarm_save_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(1, markers(activity).size());
        assertArrayEquals(new double[]{100}, circleRadii(activity), 0);
        // While an alarm exists, the add controls are hidden and the remove button is shown.
        assertFalse(shown(activity, R.id.fabAddAlarm));
        assertFalse(shown(activity, R.id.linearLayoutMapMarkerContainer));
        assertTrue(shown(activity, R.id.fabRemoveAlarm));
    }

    @Test
    public void addAlarmWithoutATargetSavesNothing() {
        MainActivity activity = startMain(true);
        // Before any address is known, clicking add only shows a toast and saves nothing.
        activity.findViewById(R.id.fabAddAlarm).performClick();
        assertEquals(text(R.string.toast_alarm_save_no_address), ShadowToast.getTextOfLatestToast());
        assertFalse(AlarmUtil.isAlarmSaved(app));
        assertTrue(geofences().isEmpty());
    }

    @Test
    public void aRadiusOfZeroRegistersNoGeofence() {
        // With a stored radius of 0 the alarm flow still runs, but no geofence is registered.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(Constants.PREF_RADIUS, 0).apply();
        saveAlarm();
        assertTrue(geofences().isEmpty());
    }

    @Test
    public void removeAlarmAsksFirstAndClearsEverythingOnRemove() {
        MainActivity activity = saveAlarm();
        activity.findViewById(R.id.fabRemoveAlarm).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the confirmation keeps the alarm, its geofence and its circle.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(AlarmUtil.isAlarmSaved(app));
        assertEquals(1, geofences().size());
        assertEquals(1, circleRadii(activity).length);

        // Confirming clears the alarm, geofence, marker and circle. It also stops the player
        // service and then the tracking service, in that order.
        activity.findViewById(R.id.fabRemoveAlarm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(AlarmUtil.isAlarmSaved(app));
        assertTrue(geofences().isEmpty());
        assertTrue(markers(activity).isEmpty());
        assertEquals(0, circleRadii(activity).length);
        assertTrue(shown(activity, R.id.fabAddAlarm));
        assertEquals(AlarmPlayerService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(LocationUpdatesService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void leavingWithAnAlarmKeepsTrackingInTheForeground() {
        saveAlarm();
        // Services started while saving are dropped, so the tracking service start is the next
        // one.
        shadowOf(app).clearStartedServices();
        controller.pause().stop();
        LocationUpdatesService service =
                (LocationUpdatesService) runNextService(LocationUpdatesService.class);
        // The tracking notification names the saved address, offers a dismiss action, and opens
        // MainActivity when tapped.
        android.app.Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(text(R.string.notification_alarm_off_title),
                notification.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("Champ de Mars, Paris", notification.extras.getString(android.app.Notification.EXTRA_TEXT));
        assertEquals(text(R.string.notification_alarm_off_dismiss), notification.actions[0].title.toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The shared client stays connected after the activity stops, for the tracking service to
        // use.
        assertTrue(GoogleApiUtil.isConnected());
        // The geofence's watch and the tracking's updates
        assertEquals(2, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void leavingWithoutAnAlarmStopsTracking() {
        startMain(true);
        controller.pause().stop();
        // Without an alarm, nothing is started on leaving and tracking is stopped.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(LocationUpdatesService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void feedbackOpensTheGmailComposerWithTheAddressFromConstants() {
        MainActivity activity = startMain(true);
        shadowOf(activity).clickMenuItem(R.id.action_feedback);
        Intent email = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The send intent goes straight to one mail package, with the address and subject from
        // Constants; its body includes the version line.
        assertEquals("com.google.android.gm", email.getComponent().getPackageName());
        assertArrayEquals(new String[]{Constants.FEEDBACK_EMAIL}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(Constants.FEEDBACK_SUBJECT, email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Version: 1\n"));
    }

    @Test
    public void savedAlarmIsShownOnReturnAndItsRemovalRefreshesTheScreen() {
        // The alarm is stored before launch, as raw double bits, so the activity finds it already
        // saved.
        AlarmUtil.setAlarmLocation(app, Double.doubleToRawLongBits(40.4168),
                Double.doubleToRawLongBits(-3.7038), "Puerta del Sol");
        MainActivity activity = startMain(true);
        assertEquals("Puerta del Sol", addressLine(activity).getText().toString());
        assertEquals(1, markers(activity).size());
        assertEquals(1, circleRadii(activity).length);
        assertTrue(shown(activity, R.id.fabRemoveAlarm));

        // Removing the alarm through AlarmUtil, without touching the activity, still clears the
        // marker and brings back the add button.
        AlarmUtil.removeAlarm(app);
        assertTrue(markers(activity).isEmpty());
        assertTrue(shown(activity, R.id.fabAddAlarm));
    }

    @Test
    public void settingsStoreTheRadiusRingtoneAndVibrationThatAlarmsUse() {
        MainActivity main = startMain(true);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // The defaults are in place after the first launch: radius 100 and the default ringtone
        // URI.
        assertEquals(100, preferences.getInt(Constants.PREF_RADIUS, 0));
        assertEquals(Constants.PREF_RINGTONE_DEFAULT_URI, preferences.getString(Constants.PREF_RINGTONE, null));
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        PreferenceScreen screen = ((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();

        // Position 0 opens the radius dialog. OK with "250" stores the int 250 through
        // RadiusPreference.
        screen.onItemClick(null, null, 0, 0);
        EditTextPreference radius = (EditTextPreference) screen.getPreference(0);
        radius.getEditText().setText("250");
        ((android.app.AlertDialog) radius.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(250, preferences.getInt(Constants.PREF_RADIUS, 0));

        // Position 1 starts the alarm ringtone picker with a silent choice offered. A result with
        // no URI stores the empty string, meaning silence.
        screen.onItemClick(null, null, 1, 0);
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        assertEquals(RingtoneManager.TYPE_ALARM, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));
        assertTrue(picker.getBooleanExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false));
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertEquals("", preferences.getString(Constants.PREF_RINGTONE, null));

        // Position 2 turns vibration on.
        screen.onItemClick(null, null, 2, 0);
        assertTrue(preferences.getBoolean(Constants.PREF_VIBRATION, false));

        controller.pause().stop();
        // An alarm saved after the change uses 250 m for both its geofence and its circle.
        MainActivity activity = saveAlarm();
        assertEquals(250f, (float) ReflectionHelpers.getField(geofences().get(0), "mRadius"), 0);
        assertArrayEquals(new double[]{250}, circleRadii(activity), 0);
    }
}
