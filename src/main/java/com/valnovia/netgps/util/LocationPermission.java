/*
 * Static helpers that request the fine-location permission from an Activity and check whether it
 * has been granted, either directly or from the arrays delivered with a permission-request result.
 * LOCATION_PERMISSIONS is the single list that every helper works from.
 */
package com.valnovia.netgps.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.valnovia.netgps.model.Logger;

public class LocationPermission {

    public static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    public static void requestPermissions(Activity activity, int permissionRequestCode) {
        ActivityCompat.requestPermissions(activity,
                LOCATION_PERMISSIONS,
                permissionRequestCode);
    }


    public static boolean checkLocationPermissions(Activity activity, Logger logger, boolean log, String logTag) {
        boolean hasAll = true;
        for (String perm : LOCATION_PERMISSIONS)
            hasAll = hasAll & checkPermission(activity, perm, logger, log, logTag);
        return hasAll;
    }

    private static boolean checkPermission(Activity activity, String permission, Logger logger, boolean log, String logTag) {
        // Verify that the given permission has been granted
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
            return true;
        if (log) logger.log(logTag, 3, "!" + permission);
        return false;
    }

    /**
     * Matching uses contains, so a requested entry that includes perm as a substring also counts.
     * grantResults must be at least as long as requestedPermissions; a permission that was not
     * requested yields false.
     */
    private static boolean isPermissionGranted(String perm, String[] requestedPermissions, int[] grantResults) {
        for (int i = 0; i < requestedPermissions.length; i++) {
            String p = requestedPermissions[i];
            if (p.contains(perm)) return grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    /**
     * True only when every required permission appears in the request and was granted. With
     * requested {ACCESS_FINE_LOCATION} and results {PERMISSION_GRANTED} it returns true, and with
     * empty arrays it returns false because LOCATION_PERMISSIONS has one entry.
     */
    public static boolean allPermissionsGranted(String[] requestedPermissions, int[] grantResults) {
        boolean granted = true;
        for (String p : LOCATION_PERMISSIONS) {
            granted &= isPermissionGranted(p, requestedPermissions, grantResults);
        }
        return granted;
    }
}
