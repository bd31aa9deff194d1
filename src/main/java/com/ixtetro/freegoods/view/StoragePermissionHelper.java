/*
 * Gates GetFreeGoodsTicketsActivity's ticket task behind the external-storage write permission,
 * using PermissionsDispatcher helpers. requestStoragePermission starts the task at once when the
 * permission is held. Otherwise, it stores a pending callback and either shows the activity's
 * rationale or asks the system. onPermissionResult takes the request code and grant results, runs
 * the pending callback on a grant or shows a denial screen, and then clears the callback. The
 * pending callback lives in one static field, so only the latest request is remembered.
 */
package com.ixtetro.freegoods.view;

import androidx.core.app.ActivityCompat;

import com.ixtetro.freegoods.model.FreeGoodsTicket;

import java.lang.ref.WeakReference;

/*package*/ final class StoragePermissionHelper {
    private StoragePermissionHelper() {
    }

    private static final int REQUEST_STORAGE = 4;

    private static final String[] STORAGE_PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Holds the callback for the request in flight; a second request made before the result
     * arrives overwrites the first.
     */
    private static permissions.dispatcher.GrantableRequest pendingCallback;

    static String[] getStoragePermissions() {
        return STORAGE_PERMISSIONS;
    }

    static void requestStoragePermission(GetFreeGoodsTicketsActivity activity, FreeGoodsTicket freeGoodsTicket) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            activity.startTaskWithPermission(freeGoodsTicket);
        } else {
            // Stored before either branch so the rationale's proceed and the later result both
            // reach the same ticket.
            pendingCallback = new PermissionCallback(activity, freeGoodsTicket);
            if (permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
                activity.showPermissionRationale(pendingCallback);
            } else {
                ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_STORAGE);
            }
        }
    }

    static void onPermissionResult(GetFreeGoodsTicketsActivity activity, int requestCode, int[] grantResults) {
        // Only REQUEST_STORAGE is handled; any other code falls through the switch and leaves the
        // pending callback in place.
        switch (requestCode) {
            case REQUEST_STORAGE:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    permissions.dispatcher.GrantableRequest callback = pendingCallback;
                    if (callback != null) {
                        callback.grant();
                    }
                } else if (!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
                    activity.onStoragePermissionDenied();
                } else {
                    activity.showPermissionDeniedDialog();
                }
                // Cleared on every outcome, so a later grant cannot replay an old ticket.
                pendingCallback = null;
                break;
        }
    }

    private static final class PermissionCallback implements permissions.dispatcher.GrantableRequest {

        /**
         * The activity is held weakly, so a callback left in the static field does not keep a
         * destroyed activity alive; each method returns quietly once it is gone.
         */
        private final WeakReference<GetFreeGoodsTicketsActivity> activityRef;
        private final FreeGoodsTicket freeGoodsTicket;

        private PermissionCallback(GetFreeGoodsTicketsActivity activity, FreeGoodsTicket freeGoodsTicket) {
            activityRef = new WeakReference<>(activity);
            this.freeGoodsTicket = freeGoodsTicket;
        }

        @Override
        public void proceed() {
            GetFreeGoodsTicketsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, getStoragePermissions(), REQUEST_STORAGE);
        }

        @Override
        public void grant() {
            GetFreeGoodsTicketsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.startTaskWithPermission(freeGoodsTicket);
        }

        @Override
        public void cancel() {
            GetFreeGoodsTicketsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.showPermissionDeniedDialog();
        }
    }

}
