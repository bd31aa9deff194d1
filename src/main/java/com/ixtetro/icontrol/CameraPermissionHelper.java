package com.ixtetro.icontrol;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * Handles runtime permission checks for the camera-based scan flow.
 */
final class CameraPermissionHelper {

    /**
     * Results with any other request code are ignored. Request and result must use the same code
     * 0.
     */
    private static final int REQUEST_CODE = 0;
    private static final String[] PERMISSIONS = new String[]{ Manifest.permission.CAMERA };

    private CameraPermissionHelper() {
        // No-op
    }

    /**
     * Returns the permissions required for camera access.
     */
    static String[] getPermissions() {
        return PERMISSIONS;
    }

    /**
     * Runs the full permission flow for camera access.
     */
    static void requestCameraPermission(BaseScanActivity activity) {
        // When the permission is held, the camera starts without prompting.
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            activity.startCamera();
            return;
        }
        // The rationale check chooses between showing a rationale first and requesting directly.
        if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
            activity.showRationale(new CameraRationaleCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
        }
    }

    /**
     * Handles permission results for the camera request.
     */
    static void onRequestPermissionsResult(BaseScanActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Granted results start the camera. Otherwise the rationale check decides between the
        // never-ask-again toast and the denied dialog.
        if (PermissionUtils.verifyPermissions(grantResults)) {
            activity.startCamera();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
            activity.showNeverAskAgainToast();
        } else {
            activity.showDeniedDialog();
        }
    }

    /**
     * Callback for rationale dialogs.
     */
    private static final class CameraRationaleCallback implements PermissionRequest {

        /**
         * Weak reference, so a pending dialog does not keep the activity alive. A collected
         * activity makes both callbacks no-ops.
         */
        private final WeakReference<BaseScanActivity> activityRef;

        private CameraRationaleCallback(BaseScanActivity activity) {
            this.activityRef = new WeakReference<BaseScanActivity>(activity);
        }

        @Override
        public void proceed() {
            BaseScanActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, CameraPermissionHelper.getPermissions(), REQUEST_CODE);
        }

        @Override
        public void cancel() {
            BaseScanActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            activity.showDeniedDialog();
        }
    }
}
