/*
 * Shared base for Robolectric tests that drive the app from end to end. Each test starts in
 * newProcess, which clears static state that would otherwise carry over from an earlier test. A
 * test then reaches a screen with startMain or saveAlarm, feeds camera and GPS input through
 * moveMap and fix, and uses runNextService to run, in order, each service the app asked to start.
 * Helpers read the map's markers and circles and the registered geofences by reflection.
 * GeocoderServer replaces the platform geocoder, so tests choose between an address, an empty
 * answer and an offline failure.
 */
package co.briritec.larmap;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import co.briritec.larmap.managers.FetchAddressIntentService;
import co.briritec.larmap.ui.MainActivity;
import co.briritec.larmap.utils.GeofenceUtil;
import co.briritec.larmap.utils.GoogleApiUtil;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way the system does: MainActivity from the launcher intent, and each service
 * that the app starts taken from the shadow application and run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LarmapTest.GeocoderServer.class)
public abstract class LarmapTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow location manager, through which tests deliver GPS locations and turn providers on
     * or off.
     */
    protected final ShadowLocationManager gps =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    /**
     * Set by startMain, so tests can pause, stop, restart or recreate the activity they launched.
     */
    protected ActivityController<MainActivity> controller;

    @Before
    public void newProcess() {
        // Each test has a new Application: static state of an earlier one must not reach it
        ReflectionHelpers.setStaticField(GoogleApiUtil.class, "mGoogleApiClient", null);
        ReflectionHelpers.setStaticField(GoogleApiUtil.class, "mResolvingError", false);
        // The geofence list lives on the GeofencingApi object, which outlasts the Application, so
        // it has to be emptied by hand.
        GeofenceUtil.resetData();
        geofences().clear();
        // An empty list rather than null. The geocoder answers with no address until a test sets
        // one, so the address line shows the no-address reason.
        GeocoderServer.addresses = new ArrayList<>();
    }

    protected static void idle() {
        // Runs every task queued on the main looper, so callbacks and results posted there are in
        // place before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected MainActivity startMain(boolean grantLocation) {
        // Without the grant MainActivity has to ask for the permission, and the permission tests
        // then answer that request themselves.
        if (grantLocation) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return controller.get();
    }

    /** Puts the camera on the Eiffel Tower, with its address, and saves the alarm there. */
    protected MainActivity saveAlarm() {
        MainActivity activity = startMain(true);
        Address address = new Address(Locale.FRANCE);
        address.setAddressLine(0, "Champ de Mars, Paris");
        GeocoderServer.addresses = Collections.singletonList(address);
        // The camera stopping here starts FetchAddressIntentService, and its reply puts the
        // address on screen. Without it, the click below would save nothing.
        moveMap(activity, 48.8584, 2.2945);
        runNextService(FetchAddressIntentService.class);
        activity.findViewById(R.id.fabAddAlarm).performClick();
        idle();
        return activity;
    }

    /** Runs the next service that the app started, as the system would. */
    protected Service runNextService(Class<? extends Service> expected) {
        Intent intent = shadowOf(app).getNextStartedService();
        // If a different service was started, the test fails at once instead of running that
        // service in place of the expected one.
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + intent.getComponent() + ", not " + expected);
        }
        ServiceController<? extends Service> service =
                Robolectric.buildService(expected, intent).create();
        // onHandleIntent is protected and would normally run on a worker thread. An
        // IntentService's handler is therefore called by reflection, so it runs synchronously on
        // the test thread.
        if (service.get() instanceof IntentService) {
            ReflectionHelpers.callInstanceMethod(service.get(), "onHandleIntent",
                    ClassParameter.from(Intent.class, intent));
        } else {
            // Any other service gets one start command with flags 0 and start id 1.
            service.startCommand(0, 1);
        }
        // Anything the service posted to the main looper, such as a reply for the activity, is
        // delivered before returning.
        idle();
        return service.get();
    }

    protected static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Sets an accuracy and the current time, as a real GPS reading carries them.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The user pans the map until the camera stops on this point. */
    protected static void moveMap(MainActivity activity, double latitude, double longitude) {
        map(activity).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
        idle();
    }

    protected static GoogleMap map(MainActivity activity) {
        // Read straight from the activity; it stays null until the map has been set up, which the
        // permission tests check.
        return ReflectionHelpers.getField(activity, "mMap");
    }

    /** The circles drawn on the map, each as its radius. */
    protected static double[] circleRadii(MainActivity activity) {
        // The map keeps each circle together with the options it was drawn from, and the radius is
        // read from those options. One alarm at the default radius gives {100}.
        List<Object> circles = ReflectionHelpers.getField(map(activity), "mCircles");
        double[] radii = new double[circles.size()];
        for (int i = 0; i < radii.length; i++) {
            radii[i] = ReflectionHelpers.getField(
                    ReflectionHelpers.getField(circles.get(i), "mOptions"), "mRadius");
        }
        return radii;
    }

    protected static List<Object> markers(MainActivity activity) {
        return ReflectionHelpers.getField(map(activity), "mMarkers");
    }

    /** The geofences registered with the location service. */
    protected static List<Object> geofences() {
        // Read from the GeofencingApi object, so it reflects every add and remove the app made
        // through that object.
        return ReflectionHelpers.getField(LocationServices.GeofencingApi, "mGeofences");
    }

    /** The platform geocoder's server: it answers with addresses, and is offline while null. */
    @Implements(Geocoder.class)
    public static class GeocoderServer {
        /**
         * Static, so a test sets it once and every Geocoder the service creates sees it.
         * newProcess resets it to an empty list.
         */
        public static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
                throws IOException {
            // The range check comes before the offline check, so coordinates 91, 0 give
            // IllegalArgumentException even while offline.
            if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
                throw new IllegalArgumentException("latitude or longitude out of range");
            }
            if (addresses == null) {
                throw new IOException("offline");
            }
            // maxResults is not applied: the whole list is returned, and the service uses only its
            // first address.
            return addresses;
        }
    }
}
