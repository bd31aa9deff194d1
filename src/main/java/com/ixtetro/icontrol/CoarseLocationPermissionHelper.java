package com.ixtetro.icontrol;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * Handles runtime permission checks for the coarse-location permission flow.
 */
final class CoarseLocationPermissionHelper {

    /**
     * Results whose request code is not 9 are ignored, so the request and the result must use the
     * same code.
     */
    private static final int REQUEST_CODE = 9;
    private static final String[] PERMISSIONS = new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION };

    private CoarseLocationPermissionHelper() {
    }

    /**
     * Returns the permissions required for coarse-location access.
     */
    static String[] getPermissions() {
        return PERMISSIONS;
    }

    /**
     * Runs the full permission flow for coarse-location access.
     */
    static void requestPermissions(MachineTypeSelectActivity activity) {
        // When the permission is held, locating starts without any prompt.
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            activity.startLocating();
            return;
        }
        // The rationale check decides whether the activity shows a rationale first or the system
        // request is made directly.
        if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
            activity.showLocationRationale(new CoarseLocationRationaleCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
        }
    }

    /**
     * Handles permission results for the coarse-location request.
     */
    static void onRequestPermissionsResult(MachineTypeSelectActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Granted results start locating. Otherwise the rationale check picks which activity handler runs.
        if (PermissionUtils.verifyPermissions(grantResults)) {
            activity.startLocating();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
            activity.onLocationPermissionGranted();
        } else {
            activity.showLocationDeniedDialog();
        }
    }

    /**
     * Callback for rationale dialogs.
     */
    private static final class CoarseLocationRationaleCallback implements PermissionRequest {

        /**
         * Held weakly so the rationale callback does not keep the activity alive. If the activity
         * is gone, both callbacks do nothing.
         */
        private final WeakReference<MachineTypeSelectActivity> activityRef;

        private CoarseLocationRationaleCallback(MachineTypeSelectActivity activity) {
            this.activityRef = new WeakReference<MachineTypeSelectActivity>(activity);
        }

        @Override
        public void proceed() {
            MachineTypeSelectActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, CoarseLocationPermissionHelper.getPermissions(), REQUEST_CODE);
        }

        @Override
        public void cancel() {
            MachineTypeSelectActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            activity.showLocationDeniedDialog();
        }
    }
}
