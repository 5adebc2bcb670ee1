/*
 * Checks the camera, fine-location and read-storage runtime permissions, requests them, and reads
 * the outcome. A show method opens the system dialog, whose answer comes back to the activity's
 * onRequestPermissionsResult with the matching request code. There the screen passes grantResults
 * to requestedPermissionGranted. Once a permission has been refused for good,
 * displayPermissionScreen is the remaining way for the user to grant it.
 */
package com.sydato.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions. The request codes are the ones the screens answer in
 * onRequestPermissionsResult: 10 camera, 20 location, 30 storage.
 */
public class PermissionsUtil {

    /**
     * True only when there is at least one result and every result is granted. A request for two
     * permissions with one refused gives false.
     */
    public static boolean requestedPermissionGranted(int[] grantResults) {
        // The system hands back an empty array when the request was cancelled, so that case counts
        // as refused.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the app's page in the system settings, where a permission refused for good can be
     * given.
     */
    public static void displayPermissionScreen(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // The context may not be an activity, and starting an activity from a non-activity context
        // needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean hasCameraPermission(Context context) {
        return has(context, Manifest.permission.CAMERA);
    }

    public static boolean hasLocationPermission(Context context) {
        return has(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasReadStoragePermission(Context context) {
        return has(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void showCameraRequest(Activity activity) {
        // The code passed here must match the one the calling screen checks in its result
        // callback.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 10);
    }

    public static void showLocationRequest(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 20);
    }

    public static void showReadExternalStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 30);
    }

    private static boolean has(Context context, String permission) {
        // ContextCompat also covers devices without runtime permissions, where a permission
        // declared in the manifest counts as granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
