/*
 * Owns one static GoogleApiClient for the location API and handles its connection failures. The
 * activity constructor builds the client only if none exists and restores whether a resolution was
 * in progress. The Context constructor always builds a new client and has no activity for dialogs.
 * The static connect, disconnect, isConnected and getGoogleApiClient, used by the other helpers,
 * need a constructor to have run first. On failure, onConnectionFailed starts the library's
 * resolution or shows an error dialog; the activity passes its result to resolveActivityResult,
 * saves the flag with onSaveInstanceState and reports a dismissed dialog through
 * onDialogDismissed.
 */
package co.briritec.larmap.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import co.briritec.larmap.Constants;
import co.briritec.larmap.ui.MainActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;

public class GoogleApiUtil implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = GoogleApiUtil.class.getSimpleName();
    private static final String DIALOG_ERROR = "dialog_error";
    private static final String STATE_RESOLVING_ERROR = "resolving_error";
    /**
     * Static and set by the last setOnGoogleApiConnectedCallbacks call; connection events go only
     * to this listener and are dropped while it is null.
     */
    private static ConnectionCallbacks connectionCallbacks;
    private static GoogleApiClient mGoogleApiClient;
    // Shared like the client, whose callbacks reach only the instance that built it: they see the
    // newest activity and its restored flag.
    private static boolean mResolvingError = false;
    /**
     * Static, so it names the activity of the most recent constructor; the weak reference lets
     * that activity be collected once destroyed.
     */
    private static WeakReference<AppCompatActivity> mActivityRef;

    public GoogleApiUtil(Context context) {
        // A service has no activity to show a resolution or an error dialog on
        mActivityRef = new WeakReference<>(null);
        // Replaces any client already held, so the static methods then act on this new one.
        createGoogleApiClient(context);
    }

    public GoogleApiUtil(AppCompatActivity activity, Bundle savedInstanceState) {
        mActivityRef = new WeakReference<>(activity);
        if (mGoogleApiClient == null)
            createGoogleApiClient(activity);

        // A null bundle, as on a first launch, clears the flag. A recreated activity gets back the
        // flag it saved, so a resolution still on screen is not started a second time.
        mResolvingError = savedInstanceState != null && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);
    }

    /**
     * Logs the caller's name and returns null once the activity has been collected, or always
     * after the Context constructor.
     */
    private AppCompatActivity getActivity(String methodName) {
        final AppCompatActivity activity = mActivityRef.get();
        if (activity == null) {
            Log.d(TAG, "Helper lost Activity reference, ignoring (" + methodName + ")");
        }
        return activity;
    }

    private void createGoogleApiClient(Context context) {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    public static void connect() {
        // Skipped while a connection is in progress or already made, so repeated calls do not
        // restart it.
        if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    public static void disconnect() {
        Log.i(TAG, "GoogleApi disconnect()");
        mGoogleApiClient.disconnect();
    }

    public static boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    /**
     * The same request code is used both for resolution and for the error dialog. The client
     * reconnects only when the user finished it successfully.
     */
    public void resolveActivityResult(int requestCode, boolean isResultOk) {
        if (requestCode == Constants.REQUEST_CODE_RESOLVE_GOOGLE_API_ERROR) {
            mResolvingError = false;
            if (isResultOk && !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
    }

    public void setOnGoogleApiConnectedCallbacks(ConnectionCallbacks connectionCallbacks) {
        GoogleApiUtil.connectionCallbacks = connectionCallbacks;
    }

    public static GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "GoogleApi connected");
        if (connectionCallbacks != null) connectionCallbacks.onGoogleApiConnected();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (connectionCallbacks != null) connectionCallbacks.onGoogleApiConnectionSuspended();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        final AppCompatActivity activity = getActivity("onConnectionFailed()");
        // Only one resolution or error dialog runs at a time. The flag stays set until an activity
        // result or the dialog's dismissal clears it. Without an activity the failure is ignored.
        if (activity != null && !mResolvingError) {
            if (result.hasResolution()) {
                try {
                    mResolvingError = true;
                    result.startResolutionForResult(activity, Constants.REQUEST_CODE_RESOLVE_GOOGLE_API_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // When the resolution intent cannot be sent, the client simply tries to
                    // connect again.
                    mGoogleApiClient.connect();

                }
            } else {
                showErrorDialog(result.getErrorCode());
                mResolvingError = true;
            }
        }
    }

    /**
     * Only reached with a live activity, since onConnectionFailed checks for one first. The error
     * code travels in the arguments so the fragment can rebuild its dialog after being recreated.
     */
    private void showErrorDialog(int errorCode) {
        final AppCompatActivity activity = getActivity("showErrorDialog()");
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(activity.getSupportFragmentManager(), "errordialog");
    }

    public void onDialogDismissed() {
        mResolvingError = false;
    }

    public static class ErrorDialogFragment extends DialogFragment {
        /**
         * Fragments are recreated through a public no-argument constructor, which is why the error
         * code is kept in the arguments bundle and not in a field.
         */
        public ErrorDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            // The result of the platform dialog comes back to the activity under the same request
            // code as a resolution, so resolveActivityResult handles both.
            return GoogleApiAvailability.getInstance().getErrorDialog(
                    this.getActivity(), errorCode, Constants.REQUEST_CODE_RESOLVE_GOOGLE_API_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // A dialog that closes with its activity, as on rotation, comes back with the new one
            if (getActivity() != null) ((MainActivity) getActivity()).onDialogDismissed();
        }
    }

    /**
     * Implemented by whoever calls setOnGoogleApiConnectedCallbacks; onConnected and
     * onConnectionSuspended forward to it.
     */
    public interface ConnectionCallbacks {
        void onGoogleApiConnected();
        void onGoogleApiConnectionSuspended();
    }
}
