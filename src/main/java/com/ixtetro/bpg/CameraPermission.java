/*
 * Runs the camera permission flow for SoftBpMeasureActivity and reports the outcome back to it as
 * openCamera, onCameraDenied or onCameraNeverAskAgain. requestCameraPermission starts the flow,
 * either directly or after the activity shows a rationale. The activity must forward its
 * permission results to onRequestPermissionsResult for the flow to finish, and they must carry the
 * same request code.
 */
package com.ixtetro.bpg;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class CameraPermission {

    private static final int REQUEST_CAMERA = 21;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA};

    private CameraPermission() {
    }

    /**
     * Returns the shared array itself, not a copy, so callers must not modify it.
     */
    static String[] getPermissions() {
        return PERMISSIONS;
    }

    static void onRequestPermissionsResult(SoftBpMeasureActivity activity, int requestCode, int[] grantResults) {
        // Results for any other request code are ignored.
        switch (requestCode) {
            case REQUEST_CAMERA:
                final boolean grant = PermissionUtils.verifyPermissions(grantResults);
                if (grant) {
                    activity.openCamera();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
                    activity.onCameraNeverAskAgain();
                } else {
                    activity.onCameraDenied();
                }
                break;
        }
    }

    static void requestCameraPermission(SoftBpMeasureActivity activity) {

        final String[] permissions = CameraPermission.getPermissions();
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.openCamera();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions)) {
            activity.showCameraRationale(new CameraPermissionCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CAMERA);
        }
    }

    private static final class CameraPermissionCallback implements PermissionRequest {
        /**
         * Held weakly so that a pending rationale callback does not keep a finished activity
         * alive; once it is cleared, proceed and cancel do nothing.
         */
        private final WeakReference<SoftBpMeasureActivity> activityRef;

        private CameraPermissionCallback(SoftBpMeasureActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            SoftBpMeasureActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, CameraPermission.getPermissions(),
                    REQUEST_CAMERA);
        }

        @Override
        public void cancel() {
            SoftBpMeasureActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onCameraDenied();
        }
    }
}
