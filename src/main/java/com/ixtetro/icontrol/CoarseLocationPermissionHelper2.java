/*
 * Requests coarse location for SelectEpgOperatorActivity under request code 20. If the permission
 * is already granted, locateCity runs at once. If a rationale should be shown, the activity gets a
 * callback to show before asking; otherwise the system request goes out directly. The result is
 * expected back through handlePermissionResult.
 */
package com.ixtetro.icontrol;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class CoarseLocationPermissionHelper2 {
    private static final int REQUEST_CODE = 20;
    private static final String[] PERMISSIONS = {"android.permission.ACCESS_COARSE_LOCATION"};

    private CoarseLocationPermissionHelper2() {
    }

    private static final class CoarseLocationPermissionCallback implements permissions.dispatcher.PermissionRequest {
        /**
         * Weak, so a rationale callback kept after the activity is destroyed does not hold it in
         * memory; proceed and cancel then do nothing.
         */
        private final WeakReference<SelectEpgOperatorActivity> activityRef;

        private CoarseLocationPermissionCallback(SelectEpgOperatorActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            SelectEpgOperatorActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            // The same request code passes the check in handlePermissionResult.
            ActivityCompat.requestPermissions(activity, CoarseLocationPermissionHelper2.getPermissions(), REQUEST_CODE);
        }

        @Override
        public void cancel() {
            SelectEpgOperatorActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            activity.showLocationDeniedDialog();
        }
    }

    static void requestPermissions(SelectEpgOperatorActivity activity) {
        String[] permissions = PERMISSIONS;
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.locateCity();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions)) {
            activity.showLocationRationale(new CoarseLocationPermissionCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }

    static void handlePermissionResult(SelectEpgOperatorActivity activity, int requestCode, int[] grantResults) {
        // Results for other request codes return untouched.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
            activity.locateCity();
        } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
            activity.onLocationPermissionGranted();
        } else {
            activity.showLocationDeniedDialog();
        }
    }

    /**
     * Returns the shared array itself, so a caller writing to it changes the permissions every
     * later request uses.
     */
    static String[] getPermissions() {
        return PERMISSIONS;
    }
}
