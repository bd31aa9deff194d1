/*
 * Runs the coarse-location permission flow for a MachineTypeSelectFragment using
 * PermissionsDispatcher's PermissionUtils. requestLocationPermission first checks whether the
 * permission is already held. If it is not, it either shows the fragment's rationale with a
 * callback or asks the system directly under request code 8. The fragment must forward its
 * permission result to onRequestPermissionsResult, which matches that code and calls back
 * refreshLocation, the denied dialog or the never-ask handler.
 */
package com.ixtetro.icontrol;

import android.Manifest;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LocationPermissionHelper {
    private static final int LOCATION_REQUEST_CODE = 8;
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    private LocationPermissionHelper() {
    }

    static String[] getLocationPermissions() {
        return LOCATION_PERMISSIONS;
    }

    static void onRequestPermissionsResult(MachineTypeSelectFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case LOCATION_REQUEST_CODE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.refreshLocation();
                } else {
                    // After a denial, a rationale that is still allowed means the user only
                    // declined this time; false means asking again is blocked, so the fragment
                    // gets onLocationPermissionNeverAsk.
                    if (PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
                        target.showLocationDeniedDialog();

                    } else {
                        target.onLocationPermissionNeverAsk();
                    }
                }
                break;
            // Results for any other request code belong to other requests of the fragment and are
            // ignored.
            default:
                break;
        }


    }

    static void requestLocationPermission(MachineTypeSelectFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), LOCATION_PERMISSIONS)) {
            target.refreshLocation();
            return;
        }
        if (PermissionUtils.shouldShowRequestPermissionRationale(target, LOCATION_PERMISSIONS)) {
            target.showLocationRationale(new LocationPermissionCallback(target));
        } else {
            target.requestPermissions(LOCATION_PERMISSIONS, LOCATION_REQUEST_CODE);
        }
    }

    /**
     * Passed to showLocationRationale and held weakly, so a pending rationale does not keep a
     * destroyed fragment alive; both methods do nothing once it has been collected.
     */
    private static final class LocationPermissionCallback implements PermissionRequest {
        private final WeakReference<MachineTypeSelectFragment> activityRef;

        private LocationPermissionCallback(MachineTypeSelectFragment target) {
            this.activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MachineTypeSelectFragment target = activityRef.get();
            if (target == null) return;
            // The answer comes back through the fragment's result handler under code 8, which
            // routes it to onRequestPermissionsResult.
            target.requestPermissions(
                    LocationPermissionHelper.getLocationPermissions(), LOCATION_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            MachineTypeSelectFragment target = activityRef.get();
            if (target == null) return;
            target.showLocationDeniedDialog();
        }
    }
}
