/*
 * Hosts a platform PreferenceFragment, filled from R.xml.preferences, as the whole content of the
 * activity.
 */
package co.briritec.larmap.ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import co.briritec.larmap.R;

/**
 * Edits the default shared preferences: geofence radius, alarm ringtone and vibration.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager brings back the existing fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The radius, ringtone and vibration entries appear in that order, at list positions
            // 0, 1 and 2.
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
