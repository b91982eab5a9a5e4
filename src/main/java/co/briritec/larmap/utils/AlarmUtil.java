/*
 * Keeps the one saved alarm in a private preferences file: a location stored as two longs, an
 * address, a saved flag and a running flag, each read back with a default when absent. Writers use
 * apply(), so each edit is visible in memory at once and reaches disk later. The geofence radius
 * is read from the app's default preferences instead.
 */
package co.briritec.larmap.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.briritec.larmap.Constants;

public class AlarmUtil {

    public static final String ALARM_PREFS = "AlarmPrefs";
    public static final String ALARM_LATITUDE_KEY = "ALARM_LATITUDE_KEY";
    public static final String ALARM_LONGITUDE_KEY = "ALARM_LONGITUDE_KEY";
    public static final String ALARM_IS_RUNNING_KEY = "ALARM_IS_RUNNING_KEY";
    public static final String ALARM_ADDRESS_KEY = "ALARM_ADDRESS_KEY";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(ALARM_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * GeofenceUtil reads both coordinates back with Double.longBitsToDouble, so callers pass a
     * double's bit pattern, not a rounded number. Storing a location also marks the alarm as
     * saved.
     */
    public static void setAlarmLocation(Context context, long alarmLatitude, long alarmLongitude, String address) {
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(ALARM_LATITUDE_KEY, alarmLatitude);
        editor.putLong(ALARM_LONGITUDE_KEY, alarmLongitude);
        editor.putString(ALARM_ADDRESS_KEY, address);
        editor.putBoolean(Constants.ALARM_IS_SAVED_KEY, true);
        editor.apply();
    }

    public static long getAlarmLatitude(Context context) {
        SharedPreferences settings = getSharedPreferences(context);
        // An absent key gives 0L, whose bits decode to 0.0.
        return settings.getLong(ALARM_LATITUDE_KEY, 0L);
    }

    public static long getAlarmLongitude(Context context) {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.getLong(ALARM_LONGITUDE_KEY, 0L);
    }

    public static boolean isAlarmSaved(Context context) {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.getBoolean(Constants.ALARM_IS_SAVED_KEY, false);

    }

    public static boolean isAlarmRunning(Context context) {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.getBoolean(ALARM_IS_RUNNING_KEY, false);
    }

    public static void setAlarmIsRunning(Context context, boolean isRunning) {
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(ALARM_IS_RUNNING_KEY, isRunning);
        editor.apply();
    }

    public static String getAlarmAddress(Context context) {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.getString(ALARM_ADDRESS_KEY, "");
    }

    /**
     * setAlarmLocation sets the saved flag to true, so this second edit has to come after it. Both
     * edits are applied in order, so the saved flag ends up false, with coordinates 0L and an
     * empty address.
     */
    public static void removeAlarm(Context context) {
        setAlarmLocation(context, 0L, 0L, "");
        SharedPreferences settings = getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Constants.ALARM_IS_SAVED_KEY, false);
        editor.apply();
    }

    /**
     * Stored as an int under PREF_RADIUS, 100 when unset, and widened to float for the geofence
     * builder, which takes metres.
     */
    public static float getGeofenceRadius(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                Constants.PREF_RADIUS, 100);
    }

}
