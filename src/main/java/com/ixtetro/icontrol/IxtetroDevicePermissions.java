/*
 * Wraps runtime permission requests for IxtetroDeviceAddActivity and turns their outcomes into
 * calls on that activity. A request is reported as granted at once when the permissions are
 * already held; otherwise it goes through ActivityCompat.requestPermissions. After that request
 * the activity must pass the result to handlePermissionResult. The location request may first show
 * the activity's rationale, with a callback that later either requests or reports denial.
 */
package com.ixtetro.icontrol;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Permission helper for IxtetroDeviceAddActivity: storage uses request code 25 and location uses
 * 26. The codes must stay distinct, because results are routed by code.
 */
final class IxtetroDevicePermissions {
    private static final int STORAGE_REQUEST_CODE = 25;
    private static final int LOCATION_REQUEST_CODE = 26;
    private static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private IxtetroDevicePermissions() {
    }

    /**
     * Results with any other code are ignored. A failed grant counts as never-ask-again when the
     * system would no longer show a rationale, and as a plain denial otherwise.
     */
    static void handlePermissionResult(IxtetroDeviceAddActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case STORAGE_REQUEST_CODE: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onStoragePermissionGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
                    activity.onStorageNeverAskAgain();
                } else {
                    activity.onStorageDenied();
                }
                break;
            }
            case LOCATION_REQUEST_CODE: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onLocationPermissionGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, LOCATION_PERMISSIONS)) {
                    activity.onLocationNeverAskAgain();
                } else {
                    activity.onLocationDenied();
                }
                break;
            }
        }
    }

    /**
     * Storage has no rationale step, so a missing permission goes straight to the system request.
     */
    static void requestStoragePermission(IxtetroDeviceAddActivity activity) {
        String[] permissions = STORAGE_PERMISSIONS;
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.onStoragePermissionGranted();
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions, STORAGE_REQUEST_CODE);
    }

    static void requestLocationPermission(IxtetroDeviceAddActivity activity) {
        String[] permissions = LOCATION_PERMISSIONS;
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.onLocationPermissionGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions)) {
            // The activity shows its rationale and later calls proceed or cancel on this callback.
            activity.showLocationRationale(new WeakPermissionCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, permissions, LOCATION_REQUEST_CODE);
        }
    }

    /**
     * Returns the shared static array itself, not a copy.
     */
    static String[] getLocationPermissions() {
        return LOCATION_PERMISSIONS;
    }

    /**
     * Holding the activity weakly lets it be collected while a rationale is pending. Once it is
     * gone, proceed and cancel do nothing.
     */
    private static final class WeakPermissionCallback implements PermissionRequest {
        private final WeakReference<IxtetroDeviceAddActivity> activityRef;

        private WeakPermissionCallback(IxtetroDeviceAddActivity activity) {
            this.activityRef = new WeakReference<IxtetroDeviceAddActivity>(activity);
        }

        @Override
        public void proceed() {
            IxtetroDeviceAddActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, LOCATION_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            IxtetroDeviceAddActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Declining the rationale is reported the same way as a denied request.
            activity.onLocationDenied();
        }
    }
}
