package com.ixtetro.icontrol;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import j3.g_2;
import j3.h_2;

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
        // When h_2.b passes, the camera starts without prompting.
        if (h_2.b(activity, PERMISSIONS)) {
            activity.startCamera();
            return;
        }
        // h_2.e chooses between showing a rationale first and requesting directly.
        if (h_2.e(activity, PERMISSIONS)) {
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
        // h_2.h on the results starts the camera. Otherwise h_2.e decides between the
        // never-ask-again toast and the denied dialog.
        if (h_2.h(grantResults)) {
            activity.startCamera();
        } else if (!h_2.e(activity, PERMISSIONS)) {
            activity.showNeverAskAgainToast();
        } else {
            activity.showDeniedDialog();
        }
    }

    /**
     * Callback for rationale dialogs.
     */
    private static final class CameraRationaleCallback implements g_2 {

        /**
         * Weak reference, so a pending dialog does not keep the activity alive. A collected
         * activity makes both callbacks no-ops.
         */
        private final WeakReference<BaseScanActivity> activityRef;

        private CameraRationaleCallback(BaseScanActivity activity) {
            this.activityRef = new WeakReference<BaseScanActivity>(activity);
        }

        @Override
        public void a() {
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
