/*
 * Holds the app's shared integer codes, intent keys, preference keys, alarm action strings and
 * feedback details. Result codes, request codes and notification ids are plain ints. The three
 * intent keys are built by appending a suffix to one common prefix.
 */
package co.briritec.larmap;

/**
 * Defines app-wide constants and preferences keys
 */
public final class Constants {
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;
    public static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 1;
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 2;
    public static final int ALARM_OFF_NOTIFICATION_ID = 1;
    public static final int ALARM_ON_NOTIFICATION_ID = 2;
    public static final int REQUEST_CODE_RESOLVE_GOOGLE_API_ERROR = 1001;
    public static final int REQUEST_CODE_RESOLVE_LOCATION_ERROR = 1002;
    public static final String PACKAGE_NAME = "com.google.android.gms.location.sample.locationaddress";

    /**
     * Each of these three keys is PACKAGE_NAME with its own suffix appended.
     */
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    public static final String RESULT_LOCATION_ADDRESS_KEY = PACKAGE_NAME +
            ".RESULT_LOCATION_ADDRESS_KEY";
    public static final String LOCATION_DATA_ADDRESS = PACKAGE_NAME + ".LOCATION_DATA_ADDRESS";

    // Preferences
    public static final String PREF_RADIUS                = "pref_geofence_radius";
    public static final String PREF_RINGTONE              = "pref_ringtone";
    /**
     * This is a sentinel, not a real URI. AlarmPlayerService reads PREF_RINGTONE with it as the
     * fallback and plays the system default alarm tone when the stored value equals it.
     */
    public static final String PREF_RINGTONE_DEFAULT_URI  = "defaultRingtone";
    public static final String PREF_VIBRATION             = "pref_vibration";
    public static final String ALARM_IS_SAVED_KEY         = "ALARM_IS_SAVED_KEY";

    /**
     * These are intent actions matched by the switch statements in AlarmBroadcastReceiver and
     * AlarmPlayerService; any other action matches no case there.
     */
    public static final String ALARM_PLAY                 = "co.example.larmap.PLAY_ALARM";
    public static final String ALARM_STOP                 = "co.example.larmap.STOP_ALARM";
    public static final String ALARM_DISMISS              = "co.example.larmap.DISMISS_ALARM";

    // Feedback
    public static final String FEEDBACK_EMAIL             = "feedback@mail.example";
    public static final String FEEDBACK_SUBJECT           = "Larmap - Feedback";
}
