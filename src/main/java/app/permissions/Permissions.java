/*
 * Wraps the camera and external-storage write permissions for an activity: the shared helper
 * reports whether both are granted, whether the system advises showing a rationale for either, and
 * opens the app's system settings screen so the user can grant them by hand.
 */
package app.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Camera and storage permission helpers.
 * */
public final class Permissions {

    private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;

    public static final String getCameraPermission() { return CAMERA_PERMISSION;}

    private static final String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static final String getStoragePermission() { return STORAGE_PERMISSION;}


    public static final class PermissionHelper {

        private PermissionHelper() {}

        /**
         * The marker argument is ignored; this only delegates to the private constructor.
         */
        public PermissionHelper(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean hasPermissions(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            // A result of 0 is PackageManager.PERMISSION_GRANTED; both permissions must be granted
            // for true.
            boolean hasCameraPermission = ContextCompat.checkSelfPermission(activity, getCameraPermission()) == 0;
            boolean hasStoragePermission = ContextCompat.checkSelfPermission(activity, Permissions.getStoragePermission()) == 0;
            return hasCameraPermission && hasStoragePermission;
        }

        public final boolean shouldShowRationale(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            // True when the system suggests explaining either permission, for example after the
            // user denied it once.
            return (ActivityCompat.shouldShowRequestPermissionRationale(activity, getCameraPermission())) || (ActivityCompat.shouldShowRequestPermissionRationale(activity, Permissions.getStoragePermission()));
        }

        /**
         * Open the app settings */
        public final void openAppSettings(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Builds a URI of the form package:<app package name>, which the details-settings
            // action uses to open this app's page.
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

    public static final PermissionHelper helper = new PermissionHelper(null);
}
