/*
 * Reverse-geocodes on the IntentService worker thread and answers through a ResultReceiver that
 * arrives in the same intent. onHandleIntent reads the receiver first because every later step
 * reports through deliverResultToReceiver, which uses the mReceiver field, and that includes the
 * missing-location failure. Each non-null intent gets exactly one reply. On success it is
 * SUCCESS_RESULT with the first address's lines joined by newlines; otherwise it is FAILURE_RESULT
 * with a localized reason.
 */
package co.briritec.larmap.managers;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import co.briritec.larmap.Constants;
import co.briritec.larmap.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes the Location under Constants.LOCATION_DATA_ADDRESS and sends the address, or
 * the reason there is none, to the ResultReceiver under Constants.RECEIVER.
 */
public class FetchAddressIntentService extends IntentService {
    private static final String TAG = FetchAddressIntentService.class.getSimpleName();
    /**
     * Each intent replaces this field. Intents are handled one at a time, so a reply always goes
     * to the receiver of the intent being handled.
     */
    private ResultReceiver mReceiver;

    public FetchAddressIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Without an intent there is no receiver to answer, so nothing is sent.
        if (intent == null) {
            return;
        }
        mReceiver = intent.getParcelableExtra(Constants.RECEIVER);
        Location location = intent.getParcelableExtra(Constants.LOCATION_DATA_ADDRESS);
        if (location == null) {
            deliverResultToReceiver(Constants.FAILURE_RESULT, getString(R.string.no_location_data_provided));
            return;
        }

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        String errorMessage = "";
        try {
            // Only the first, best matching address is used
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException ioException) {
            errorMessage = getString(R.string.service_not_available);
            Log.e(TAG, errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = getString(R.string.invalid_lat_long_used);
            Log.e(TAG, errorMessage + ": " + location.getLatitude() + " " + location.getLongitude(),
                    illegalArgumentException);
        }

        // This covers three outcomes: an exception, whose reason was set above; a null list; or an
        // empty list, which is what a geocoder with no match returns.
        if (addresses == null || addresses.isEmpty()) {
            // The lookup is reported as finding no address only when no exception has already set
            // a reason.
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
            }
            deliverResultToReceiver(Constants.FAILURE_RESULT, errorMessage);
        } else {
            Address address = addresses.get(0);
            List<String> addressLines = new ArrayList<>();
            // The max index is inclusive. Two lines at 0 and 1 give index 1 and two passes,
            // producing "Tower Bridge Road\nLondon SE1 2UP".
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressLines.add(address.getAddressLine(i));
            }
            deliverResultToReceiver(Constants.SUCCESS_RESULT, TextUtils.join("\n", addressLines));
        }
    }

    /**
     * Whatever the result code, the receiver finds the text under RESULT_LOCATION_ADDRESS_KEY.
     */
    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.RESULT_LOCATION_ADDRESS_KEY, message);
        mReceiver.send(resultCode, bundle);
    }
}
