/*
 * Requests the Bluetooth scan and connect permissions for NoIrTipActivity and reports the outcome
 * back to it. Permissions already held are reported as granted at once. Otherwise the activity may
 * show a rationale first. After a system request the activity must pass the result to
 * handlePermissionResult, which separates a grant, a plain denial and never-ask-again.
 */
package com.ixtetro.icontrol;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class NoIrTipPermissions {
    /**
     * Results are matched by this code, and any other code reaching handlePermissionResult is
     * ignored.
     */
    private static final int REQUEST_CODE = 15;
    private static final String[] PERMISSIONS = new String[]{
            "android.permission.BLUETOOTH_SCAN",
            Manifest.permission.BLUETOOTH_CONNECT
    };

    private NoIrTipPermissions() {
    }

    static void handlePermissionResult(NoIrTipActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onBluetoothPermissionGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
                    activity.onBluetoothNeverAskAgain();
                } else {
                    activity.onBluetoothDenied();
                }
                break;
            }
        }
    }

    static void requestPermissions(NoIrTipActivity activity) {
        String[] permissions = PERMISSIONS;
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.onBluetoothPermissionGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions)) {
            activity.showBluetoothRationale(new WeakActivityCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }

    /**
     * The weak reference keeps a pending rationale from holding the activity. After the activity
     * is collected, both actions do nothing.
     */
    private static final class WeakActivityCallback implements PermissionRequest {
        private final WeakReference<NoIrTipActivity> activityRef;

        private WeakActivityCallback(NoIrTipActivity activity) {
            this.activityRef = new WeakReference<NoIrTipActivity>(activity);
        }

        @Override
        public void proceed() {
            NoIrTipActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
        }

        @Override
        public void cancel() {
            NoIrTipActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onBluetoothDenied();
        }
    }

    /**
     * Returns the shared static array itself, not a copy.
     */
    static String[] getPermissions() {
        return PERMISSIONS;
    }
}
