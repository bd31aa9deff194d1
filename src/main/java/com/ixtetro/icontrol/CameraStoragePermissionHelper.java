/*
 * Asks for write-storage and camera access for MoreActivity under request code 14 and turns the
 * outcome into one of three activity callbacks. If both permissions are already held,
 * onPermissionGranted runs at once with no system dialog. Otherwise the activity must pass its
 * onRequestPermissionsResult data to handlePermissionResult.
 */
package com.ixtetro.icontrol;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class CameraStoragePermissionHelper {
    private static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
    private static final int REQUEST_CODE = 14;

    private CameraStoragePermissionHelper() {
    }

    static void requestPermissions(MoreActivity activity) {
        String[] permissions = PERMISSIONS;
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }

    static void handlePermissionResult(MoreActivity activity, int requestCode, int[] grantResults) {
        // Other request codes are ignored, so the activity can forward every result here.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
            activity.onPermissionGranted();
        } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
            activity.showPermissionNeverAskAgain();
        } else {
            activity.showFeedbackPermissionDialog();
        }
    }
}
