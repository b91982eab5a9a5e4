/*
 * Keeps the radius as an int rather than as text by converting in both directions at the
 * EditTextPreference's persistence hooks.
 */
package co.briritec.larmap.ui;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * Edits the geofence radius in whole metres and stores it as an int, which
 * AlarmUtil.getGeofenceRadius reads with getInt.
 */
public class RadiusPreference extends EditTextPreference {

    public RadiusPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * EditTextPreference reads the stored text only when a radius is stored.
     */
    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // The stored int becomes the edit field's text, so 250 shows as "250". When nothing is
        // stored it shows "0".
        return String.valueOf(getPersistedInt(0));
    }

    @Override
    protected boolean persistString(String value) {
        try {
            // Text such as "250" is saved as the int 250. Text that is not a whole number, such as
            // "2.5", throws, and nothing is written.
            return persistInt(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            // An empty field keeps the stored radius
            return false;
        }
    }
}
