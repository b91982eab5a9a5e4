/*
 * Checks, requests and reads back the fine location permission, the one runtime permission the
 * location and geofence helpers test for. fineLocationPermissionGranted takes the two arrays an
 * activity receives in its permission result callback.
 */
package co.briritec.larmap.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {
    public static boolean hasRequiredFineLocationPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestFineLocationPermissions(Activity activity, int requestId) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestId);
    }

    public static boolean fineLocationPermissionGranted(@NonNull String[] permissions,
                                                        @NonNull int[] grantResults) {
        return permissionGranted(permissions, grantResults,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
    }

    /**
     * Scans permissions in order and returns at the first entry that matches any requested name.
     * The result is true only if the grant result at that same index is granted. Example:
     * permissions [FINE], grantResults [GRANTED] gives true. Empty arrays, as when a request is
     * interrupted, give false. grantResults must be at least as long as permissions up to the
     * matching index.
     */
    private static boolean permissionGranted(@NonNull String[] permissions,
                                             @NonNull int[] grantResults,
                                             @NonNull String[] requestedPermissions) {
        boolean permissionGranted = false;
        String requestedPermission;
        for (int i = 0; i < permissions.length; i++) {
            requestedPermission = permissions[i];
            for (String permission : requestedPermissions) {
                if (permission.equals(requestedPermission)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = true;
                    }
                    return permissionGranted;
                }
            }
        }
        return permissionGranted;
    }
}
