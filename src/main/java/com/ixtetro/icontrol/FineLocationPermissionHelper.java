package com.ixtetro.icontrol;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * Handles runtime permission checks for the fine-location permission flow.
 */
final class FineLocationPermissionHelper {

    /**
     * Results with any other request code are ignored. Both permissions are requested together
     * under code 18.
     */
    private static final int REQUEST_CODE = 18;
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private FineLocationPermissionHelper() {
        // No-op
    }

    static String[] getPermissions() {
        return PERMISSIONS;
    }

    /**
     * Runs the full permission flow for fine-location access.
     */
    static void requestPermissions(ReceiptInformationActivity activity) {
        // When both permissions are held, the granted path runs without prompting.
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            activity.onLocationPermissionGranted();
            return;
        }
        // The rationale check picks a rationale first, otherwise the system request is made directly.
        if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
            activity.showLocationRationale(new FineLocationRationaleCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
        }
    }

    /**
     * Handles permission results for the fine-location request.
     */
    static void onRequestPermissionsResult(ReceiptInformationActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Granted results run the granted path. Otherwise the rationale check chooses between the denied
        // callback and the denied dialog.
        if (PermissionUtils.verifyPermissions(grantResults)) {
            activity.onLocationPermissionGranted();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
            activity.onLocationPermissionDenied();
        } else {
            activity.showPermissionDeniedDialog();
        }
    }

    /**
     * Callback for rationale dialogs.
     */
    private static final class FineLocationRationaleCallback implements PermissionRequest {

        /**
         * Weak reference, so a pending dialog does not keep the activity alive. If it has been
         * collected, both callbacks return early.
         */
        private final WeakReference<ReceiptInformationActivity> activityRef;

        private FineLocationRationaleCallback(ReceiptInformationActivity activity) {
            this.activityRef = new WeakReference<ReceiptInformationActivity>(activity);
        }

        @Override
        public void proceed() {
            ReceiptInformationActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, FineLocationPermissionHelper.getPermissions(), REQUEST_CODE);
        }

        @Override
        public void cancel() {
            ReceiptInformationActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            activity.showPermissionDeniedDialog();
        }
    }
}
