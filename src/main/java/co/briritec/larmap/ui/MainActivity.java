/*
 * Shows a map on which the user pans the camera to pick a point for a location alarm, then saves
 * or removes that alarm and draws a saved alarm as a marker with a radius circle. onStart sets a
 * GoogleApiUtil connection callback; once connected and granted fine location, it asks the map
 * fragment for the map. onMapReady then starts location updates and a camera-idle listener that
 * sends the camera target to FetchAddressIntentService, whose address comes back through
 * AddressResultReceiver into mAlarmAddress. Alarm state lives in shared preferences behind
 * AlarmUtil, and the preference listener active between onStart and onStop refreshes the UI when
 * the saved flag changes. onStop releases location updates and the API connection, then starts or
 * stops LocationUpdatesService depending on whether an alarm is saved but not yet running.
 */
package co.briritec.larmap.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.briritec.larmap.Constants;
import co.briritec.larmap.R;
import co.briritec.larmap.managers.AlarmPlayerService;
import co.briritec.larmap.managers.FetchAddressIntentService;
import co.briritec.larmap.managers.LocationUpdatesService;
import co.briritec.larmap.utils.AlarmUtil;
import co.briritec.larmap.utils.GeofenceUtil;
import co.briritec.larmap.utils.GoogleApiUtil;
import co.briritec.larmap.utils.LocationUtil;
import co.briritec.larmap.utils.PermissionUtil;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MainActivity extends AppCompatActivity implements OnMapReadyCallback,
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Obtained through AlarmUtil, and this activity listens to it only between onStart and onStop.
	 */
	private SharedPreferences mSharedPreferences;

	private GoogleMap mMap;
	private TextView mTextViewAlarmLocation;
	private TextView mTextViewInternetConnection;
	/**
	 * Latest address text from AddressResultReceiver for the camera target; saveAlarm stores
	 * whatever is here, so it can lag the camera while a lookup is still pending.
	 */
	private String mAlarmAddress;

	/**
	 * Reused Location whose coordinates are overwritten on every camera idle while no alarm is
	 * saved; it stays null until the first idle event, and saveAlarm treats null as no address.
	 */
	private Location mLocation;
	private LatLng mCameraLocation;

	/**
	 * True from onCreate until the first onStop, then false for the rest of this instance's life;
	 * it picks the map setup path in onStart and limits the camera jump to the first location fix.
	 */
	private boolean mFirstRun;

	private AddressResultReceiver mResultReceiver;

	private FloatingActionButton mFabMyLocation;
	private FloatingActionButton mFabAddAlarm;
	private FloatingActionButton mFabRemoveAlarm;
	private LinearLayout mLinearLayoutMarkerContainer;
	private Marker mMarker;
	private Circle mCircle;

	private GoogleApiUtil mGoogleApiUtil;
	private LocationUtil mLocationUtil;
	private GeofenceUtil mGeofenceUtil;

	private static final int DEFAULT_MAP_ZOOM_VALUE = 16;
	/**
	 * Static, so it reflects whichever instance last ran onStart or onStop and can be read through
	 * isMainActivityOpen without a reference to the activity.
	 */
	private static boolean sMainActivityOpen;
	private static final String TAG = MainActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Initialize the default preferences
		PreferenceManager.setDefaultValues(MainActivity.this, R.xml.preferences, false);

		// Initialize fields and views
		mFirstRun = true;

		// Get shared preferences
		mSharedPreferences = AlarmUtil.getSharedPreferences(this);

		// Get internet connection view
		mTextViewInternetConnection = findViewById(R.id.textViewInternetConnection);

		// Get map's marker container
		mLinearLayoutMarkerContainer = findViewById(R.id.linearLayoutMapMarkerContainer);

		// Initialize the FAB for go to my location
		mFabMyLocation = findViewById(R.id.fabMyLocation);
		mFabMyLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				zoomInMyLocation();
			}
		});

		// Initialize the FAB for add alarm
		mFabAddAlarm = findViewById(R.id.fabAddAlarm);
		mFabAddAlarm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveAlarm();
			}
		});

		// Initialize the FAB for remove alarm
		mFabRemoveAlarm = findViewById(R.id.fabRemoveAlarm);
		mFabRemoveAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeAlarm();
			}
		});

		// Get the alarm location textview
		mTextViewAlarmLocation = findViewById(R.id.textViewAlarmLocation);

		// Initialize the address receiver helper
		mResultReceiver = new AddressResultReceiver(new Handler());

		// Initialize utils
		mGoogleApiUtil = new GoogleApiUtil(this, savedInstanceState);
		mGeofenceUtil = new GeofenceUtil(this.getApplicationContext());

		// Remove saved geofence data if no alarm is saved
		if (!AlarmUtil.isAlarmSaved(this)) {
			GeofenceUtil.resetData();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Connectivity is checked once per start; the banner is not updated while the activity
		// stays visible.
		boolean connected = isConnectedToInternet();

		if (connected) {
			mTextViewInternetConnection.setVisibility(View.GONE);
		} else {
			mTextViewInternetConnection.setVisibility(View.VISIBLE);
		}

		// Register listener
		mSharedPreferences.registerOnSharedPreferenceChangeListener(this);

		sMainActivityOpen = true;

		// activity started again
		if (mGoogleApiUtil == null) {
			mGoogleApiUtil = new GoogleApiUtil(this, null);
		}

		// Set connectionCallback to the GoogleApiHelper
		mGoogleApiUtil.setOnGoogleApiConnectedCallbacks(new GoogleApiUtil.ConnectionCallbacks() {
			@Override
			public void onGoogleApiConnected() {
				mLocationUtil = new LocationUtil(MainActivity.this);

				if (PermissionUtil.hasRequiredFineLocationPermissions(MainActivity.this)) {
					setupMapFragment();
				} else {
					// Location permissions have not been granted.
					if (ActivityCompat.shouldShowRequestPermissionRationale
							(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {

						CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorLayout);

						if (coordinatorLayout != null) {
							Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.permission_location_error, Snackbar.LENGTH_INDEFINITE);

							snackbar.setAction(R.string.permission_button_retry, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									PermissionUtil.requestFineLocationPermissions(MainActivity.this,
											Constants.PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
								}
							});
							snackbar.show();
						}

						mTextViewAlarmLocation.setText(MainActivity.this.getString(R.string.permission_location_error));
					} else {
						PermissionUtil.requestFineLocationPermissions(MainActivity.this,
								Constants.PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
					}
				}
			}

			@Override
			public void onGoogleApiConnectionSuspended() {
				mGeofenceUtil.removeGeofences();
			}

		});

		// Connect to the GoogleApiClient
		if (!GoogleApiUtil.isConnected()) {
			GoogleApiUtil.connect();
		} else if (mFirstRun) {
			mLocationUtil = new LocationUtil();
			setupMapFragment();
		}

		// On later starts, resume an idle util, or build one and set up the map when the client is
		// already connected; if neither holds, the connection callback does the setup.
		if (!mFirstRun && mLocationUtil != null && !mLocationUtil.isRequestingUpdates()) {
			mLocationUtil.restartLocationUpdates();
		} else if (!mFirstRun && mLocationUtil == null && GoogleApiUtil.isConnected()) {
			mLocationUtil = new LocationUtil();
			setupMapFragment();
		}

		// The preference listener is off while stopped, so a marker left from an alarm removed in
		// that time is cleared here.
		if (!AlarmUtil.isAlarmSaved(this)) {
			removeMarker();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Unregister listener
		mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);

		sMainActivityOpen = false;
		// After this the activity counts as restarted, which onStart and the first-fix camera move
		// rely on.
		mFirstRun = false;

		// The util is dropped so that the next start creates a fresh one.
		if (mLocationUtil != null) {
			mLocationUtil.stopLocationUpdates();
			mLocationUtil = null;
		}

		// Detach connectionCallback from the GoogleApiHelper
		mGoogleApiUtil.setOnGoogleApiConnectedCallbacks(null);
		GoogleApiUtil.disconnect();
		mGoogleApiUtil = null;

		// While an alarm is armed but not ringing, LocationUpdatesService keeps running in the
		// background; in every other case it is stopped.
		if (AlarmUtil.isAlarmSaved(this) && !AlarmUtil.isAlarmRunning(this)) {
			showAlarmNotification();
		} else {
			Intent stopLocationServiceIntent = new Intent(this, LocationUpdatesService.class);
			stopService(stopLocationServiceIntent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// The request codes must match those used when the requests are started.
			case Constants.REQUEST_CODE_RESOLVE_GOOGLE_API_ERROR:
				// Passes only whether the user resolved the problem (RESULT_OK) back to the util.
				mGoogleApiUtil.resolveActivityResult(requestCode, resultCode == RESULT_OK);
				break;
			case Constants.REQUEST_CODE_RESOLVE_LOCATION_ERROR:
				// Result of the location settings resolution
				if (resultCode == RESULT_OK) {
					mLocationUtil.startLocationUpdates();
				} else {
					Toast.makeText(MainActivity.this, R.string.toast_location_settings_error, Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			case Constants.PLACE_AUTOCOMPLETE_REQUEST_CODE:
				// Moving the camera here fires the camera-idle listener, which looks up the new
				// address when no alarm is saved.
				if (resultCode == RESULT_OK) {
					Place place = PlaceAutocomplete.getPlace(this, data);
					zoomInLocation(place.getLatLng(), DEFAULT_MAP_ZOOM_VALUE);
				} else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
					Status status = PlaceAutocomplete.getStatus(this, data);

					Toast.makeText(this, R.string.toast_places_error, Toast.LENGTH_SHORT).show();
					Log.e(TAG, status.getStatusMessage());
				}
				break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The util is released in onStop, which may run before this
		if (mGoogleApiUtil != null) {
			mGoogleApiUtil.onSaveInstanceState(outState);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handleItem = true;

		switch (item.getItemId()) {
			case R.id.action_settings:
				Intent openSettingsActivityIntent = new Intent(this, SettingsActivity.class);
				startActivity(openSettingsActivityIntent);
				break;
			case R.id.action_search:
				openPlacesSearcher();
				break;
			case R.id.action_feedback:
				// versionCode of this app; failing to find its own package is turned into a
				// RuntimeException.
				int appVersion;

				// Get app version
				try {
					PackageManager packageManager = getPackageManager();
					PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
					appVersion = packageInfo.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					throw new RuntimeException("Could not get package name: " + e);
				}

				// Set email body
				String emailBody = getText(R.string.feedback_email_comments).toString() + "\n\n\n" +
						getText(R.string.feedback_email_thanks) + "\n----------------------------------------\n" +
						"Version: " + appVersion + "\n" +
						"Modelo: " + Build.MANUFACTURER + " " + Build.MODEL + "\n" +
						"Sistema operativo: Android " + Build.VERSION.RELEASE + " / API-" + Build.VERSION.SDK_INT;

				// Set email intent
				Intent feedbackEmailIntent = new Intent(Intent.ACTION_SEND);
				feedbackEmailIntent.setType("text/email");
				feedbackEmailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
				feedbackEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{Constants.FEEDBACK_EMAIL});
				feedbackEmailIntent.putExtra(Intent.EXTRA_SUBJECT, Constants.FEEDBACK_SUBJECT);
				feedbackEmailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

				// Send email
				startActivity(feedbackEmailIntent);
				break;
			default:
				// Unknown items go to the superclass, whose return value is passed back.
				handleItem = super.onOptionsItemSelected(item);
		}

		return handleItem;
	}

	// Location permissions service

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			// Matches the requestFineLocationPermissions calls in onStart.
			case Constants.PERMISSION_REQUEST_ACCESS_FINE_LOCATION: {
				// Granted opens the map setup, as the connected path in onStart does; denied
				// leaves the error text in the alarm label.
				boolean permissionGranted = PermissionUtil.fineLocationPermissionGranted(permissions, grantResults);
				// permission for fine location was granted
				if (permissionGranted) {
					setupMapFragment();
				} else {
					// permission denied, boo!
					Toast.makeText(this, R.string.permission_location_error, Toast.LENGTH_SHORT).show();
					mTextViewAlarmLocation.setText(getString(R.string.permission_location_error));
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	// Map callbacks

	@Override
	public void onMapReady(GoogleMap googleMap) {

		// Kept for the camera, marker and zoom helpers, which all use this map.
		mMap = googleMap;

		// Callback that will be executed when the GPS gets a lock. A map that loads after onStop
		// finds no LocationUtil; the next start builds one and sets up the map again.
		if (mLocationUtil != null) mLocationUtil.setLatestLocationCallback(new LocationUtil.LatestLocationCallback() {
			@Override
			public void onGetLatestLocation(Location location) {
				// Only on the first run does a fix move the camera (zoom 14); after a restart,
				// fixes do not override where the user has panned.
				if (mFirstRun) {
					LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
				}
			}
		});

		// Skipped when updates are already running, since this method can run again each time
		// setupMapFragment is called.
		if (mLocationUtil != null && !mLocationUtil.isRequestingUpdates()) {
			mLocationUtil.start(this);
		}

		mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
			@Override
			public void onCameraIdle() {
				// The camera picks the alarm point only while none is saved; once saved, panning
				// no longer changes mLocation or the address.
				if (!AlarmUtil.isAlarmSaved(MainActivity.this)) {

					if (mLocation == null) {
						mLocation = new Location(LocationManager.PASSIVE_PROVIDER);
					}

					mCameraLocation = mMap.getCameraPosition().target;
					if (mCameraLocation != null) {
						mLocation.setLatitude(mCameraLocation.latitude);
						mLocation.setLongitude(mCameraLocation.longitude);

						// Start service and update UI to reflect new location
						startFetchAddressIntentService(mLocation);
					}
				}
			}
		});
		// Draws a saved alarm and sets the add/remove buttons as soon as the map exists.
		updateUIWithAlarmData();

		if (PermissionUtil.hasRequiredFineLocationPermissions(this)) {
			try {
				mMap.setMyLocationEnabled(true);
				// The map's own button is hidden; the my-location FAB, shown only with permission,
				// calls zoomInMyLocation instead.
				mMap.getUiSettings().setMyLocationButtonEnabled(false);
				mFabMyLocation.setVisibility(View.VISIBLE);
			} catch (SecurityException se) {
				se.printStackTrace();
			}
		}
	}

	// Other callbacks
	public void onDialogDismissed() {
		// Forwards the dismissal of a resolution dialog to the util.
		mGoogleApiUtil.onDialogDismissed();
	}

	public static boolean isMainActivityOpen() {
		return sMainActivityOpen;
	}

	// Private helpers

	private void startFetchAddressIntentService(Location location) {
		// Start Intent service
		Intent intent = new Intent(this, FetchAddressIntentService.class);

		// The receiver is sent as a parcelable so the service can reply to this activity's
		// handler; the location rides along as the lookup input.
		intent.putExtra(Constants.RECEIVER, mResultReceiver);
		intent.putExtra(Constants.LOCATION_DATA_ADDRESS, location);

		startService(intent);
	}

	private void setupMapFragment() {
		SupportMapFragment mapFragment =
				(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		if (mapFragment != null) {
			// getMapAsync answers through onMapReady on this activity, which sets up the map again
			// each time.
			mapFragment.getMapAsync(this);
		}
	}

	private void zoomInMyLocation() {
		// Does nothing until a LocationUtil exists, that is after API connection and before
		// onStop; animateCamera keeps the current zoom.
		if (mLocationUtil != null) {
			Location location = mLocationUtil.getMyLocation();

			if (location != null) {
				LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

				mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
			} else {
				Toast.makeText(this, R.string.toast_my_location_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void zoomInLocation(LatLng latLng, int zoomLevel) {
		// Unlike zoomInMyLocation, this also sets the zoom level, DEFAULT_MAP_ZOOM_VALUE (16) from
		// search results.
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
	}

	private void openPlacesSearcher() {
		try {
			// The overlay search returns through onActivityResult under
			// PLACE_AUTOCOMPLETE_REQUEST_CODE.
			Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
					.build(this);

			startActivityForResult(intent, Constants.PLACE_AUTOCOMPLETE_REQUEST_CODE);
		} catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.toast_places_error, Toast.LENGTH_SHORT).show();
		}
	}

	// Private helpers related to alarm operations

	/**
	 * Asks for confirmation and then removes the saved alarm, its geofences and services
	 */
	private void removeAlarm() {
		AlertDialog.Builder builder =
				new AlertDialog.Builder(MainActivity.this);

		builder.setTitle(R.string.dialog_message_remove_alarm)
				.setPositiveButton(R.string.dialog_button_remove_alarm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The stored alarm is cleared first, so isAlarmSaved checks after
								// this, such as in the camera-idle listener, treat the app as
								// having no alarm.
								AlarmUtil.removeAlarm(MainActivity.this);

								// Reconnect if needed
								if (!GoogleApiUtil.isConnected()) {
									GoogleApiUtil.connect();
								}

								removeMarker();
								zoomInMyLocation();
								mGeofenceUtil.removeGeofences();
								// Both the ringing service and the background location service are
								// stopped, so neither outlives the removed alarm.
								stopService(new Intent(MainActivity.this, AlarmPlayerService.class));
								stopService(new Intent(MainActivity.this, LocationUpdatesService.class));
							}
						}
				)
				.setNegativeButton(R.string.dialog_button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
							}
						}
				);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Adds a geofence for current selected location using {@code mLocation}
	 */
	private void saveAlarm() {
		if (mLocation != null) {
			Log.d(TAG, "Location to save alarm: " + mLocation.getLatitude() + " " + mLocation.getLongitude());
			// A fresh Location reads 0.0 for both coordinates, so this refuses a location whose
			// coordinates were never set by the camera.
			if (mLocation.getLatitude() != 0.0 && mLocation.getLongitude() != 0.0) {
				// Alarm address is retrieved from the address service within AddressResultReceiver
				AlarmUtil.setAlarmLocation(this,
						Double.doubleToRawLongBits(mLocation.getLatitude()),
						Double.doubleToRawLongBits(mLocation.getLongitude()),
						mAlarmAddress);

				// The geofence is set only after the location and address are stored.
				mGeofenceUtil.setGeoFence();

				Toast.makeText(this, R.string.toast_alarm_save_successful, Toast.LENGTH_LONG).show();
			} else {
				showNoAddressToast();
			}
		} else {
			showNoAddressToast();
		}
	}

	private void setMarker(double latitude, double longitude) {
		LatLng latLng = new LatLng(latitude, longitude);
		// The old marker and circle are removed first so that only one alarm shape is drawn.
		removeMarker();

		MarkerOptions markerOptions = new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker));
		CircleOptions circleOptions = new CircleOptions()
				.center(latLng)
				.fillColor(Color.argb(98, 255, 196, 0))
				.strokeColor(Color.argb(100, 26, 35, 126))
				.strokeWidth(2)
				.radius(AlarmUtil.getGeofenceRadius(this));

		// Before the map is ready nothing is drawn; onMapReady calls updateUIWithAlarmData to draw
		// it later.
		if (mMap != null) {
			mMarker = mMap.addMarker(markerOptions);
			mCircle = mMap.addCircle(circleOptions);
		}
	}

	private void removeMarker() {
		// Each shape is removed only if one was drawn; a missing marker or circle is skipped.
		if (mMarker != null) {
			mMarker.remove();
		}
		if (mCircle != null) {
			mCircle.remove();
		}
	}

	private void updateUIWithAlarmData() {
		if (AlarmUtil.isAlarmSaved(this)) {
			mTextViewAlarmLocation.setText(AlarmUtil.getAlarmAddress(this));
			// Coordinates are decoded from the long bit patterns saveAlarm stored.
			setMarker(
					Double.longBitsToDouble(AlarmUtil.getAlarmLatitude(this)),
					Double.longBitsToDouble(AlarmUtil.getAlarmLongitude(this)));
		} else {
			removeMarker();
		}

		setButtonsVisibility();
	}

	private void setButtonsVisibility() {
		// While an alarm is saved, only remove is offered and the marker container is hidden;
		// otherwise only add is offered and the container is shown for picking.
		if (AlarmUtil.isAlarmSaved(this)) {
			mFabAddAlarm.setVisibility(View.GONE);
			mFabRemoveAlarm.setVisibility(View.VISIBLE);

			mLinearLayoutMarkerContainer.setVisibility(View.GONE);
		} else {
			mFabAddAlarm.setVisibility(View.VISIBLE);
			mFabRemoveAlarm.setVisibility(View.GONE);

			mLinearLayoutMarkerContainer.setVisibility(View.VISIBLE);
		}
	}

	private void showAlarmNotification() {
		// The same service onStop stops when no alarm is pending.
		Intent startLocationServiceIntent = new Intent(this, LocationUpdatesService.class);
		startService(startLocationServiceIntent);
	}

	private void showNoAddressToast() {
		Toast.makeText(this, R.string.toast_alarm_save_no_address, Toast.LENGTH_SHORT).show();
	}

	// Receiver for data sent from FetchAddressIntentService.
	@SuppressLint("ParcelCreator")
	class AddressResultReceiver extends ResultReceiver {

		public AddressResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Display the address string or an error message sent from the intent service.
			mAlarmAddress = resultData.getString(Constants.RESULT_LOCATION_ADDRESS_KEY);

			// Display address in the textview
			mTextViewAlarmLocation.setText(mAlarmAddress);
		}

	}

	private boolean isConnectedToInternet() {
		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts as connected; no active network counts as
		// offline.
		return activeNetwork != null &&
				activeNetwork.isConnectedOrConnecting();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only a change to the saved-alarm flag refreshes the marker, label and buttons; other
		// keys are ignored here.
		if (key.equals(Constants.ALARM_IS_SAVED_KEY)) {
			updateUIWithAlarmData();
		}
	}
}
