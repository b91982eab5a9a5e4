/*
 * An Application subclass that stores itself in a static field in onCreate, so getInstance and
 * getGoogleApiHelper can reach it without a Context; getInstance returns null until onCreate has
 * run.
 */
package co.briritec.larmap;

import android.app.Application;

import co.briritec.larmap.utils.GoogleApiUtil;

public class LarmapApp extends Application {
    private static LarmapApp mInstance;
    private GoogleApiUtil mGoogleApiUtil;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized LarmapApp getInstance() {
        return mInstance;
    }

    public GoogleApiUtil getGoogleApiHelperInstance() {
        return mGoogleApiUtil;
    }

    public static GoogleApiUtil getGoogleApiHelper() {
        return getInstance().getGoogleApiHelperInstance();
    }
}
