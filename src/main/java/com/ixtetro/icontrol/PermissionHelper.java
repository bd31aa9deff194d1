/*
 * Runs two permission flows for IControlBaseActivity. READ_PHONE_STATE goes through the runtime
 * permission dialog and leads to initAfterPhonePermission. WRITE_SETTINGS goes through the system
 * manage-write-settings screen and turns auto-rotation off (first flow) or on (second flow). Each
 * request checks for an existing grant first, then whether a rationale should be shown, and
 * otherwise asks. The two handle methods act only on the request codes these requests issue.
 * Rationale callbacks hold the activity weakly and do nothing once it is gone.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * These codes must differ because handleWriteSettingsResult tells the rotation-off flow from
     * the rotation-on flow by code alone.
     */
    private static final int REQUEST_READ_PHONE_STATE = 5;
    private static final int REQUEST_WRITE_SETTINGS = 6;
    private static final int REQUEST_WRITE_SETTINGS_SECOND = 7;

    private static final String[] READ_PHONE_STATE_PERMISSIONS = new String[]{
            "android.permission.READ_PHONE_STATE"
    };
    private static final String[] WRITE_SETTINGS_PERMISSIONS = new String[]{
            "android.permission.WRITE_SETTINGS"
    };
    /**
     * This holds the same permission as WRITE_SETTINGS_PERMISSIONS. The second flow differs only
     * in its request code and its rotation action.
     */
    private static final String[] WRITE_SETTINGS_PERMISSIONS_SECOND = new String[]{
            "android.permission.WRITE_SETTINGS"
    };

    /**
     * Returns the shared array itself, so a caller that changes it also changes what later checks
     * in this class use.
     */
    static String[] getReadPhoneStatePermissions() {
        return READ_PHONE_STATE_PERMISSIONS;
    }

    /**
     * There are three outcomes. If the permission is already granted, initialisation runs at once.
     * If a rationale is due, the activity shows one with a callback whose proceed makes the real
     * request. Otherwise the system dialog is shown with code 5.
     */
    static void requestReadPhoneState(IControlBaseActivity target) {
        String[] PERMISSIONS = READ_PHONE_STATE_PERMISSIONS;
        if (PermissionUtils.hasSelfPermissions(target, PERMISSIONS)) {
            target.initAfterPhonePermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)) {
            target.showReadPhoneStateRationale(new ReadPhoneStateCallback(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_READ_PHONE_STATE);
        }
    }

    /**
     * WRITE_SETTINGS is granted on a settings screen, so its outcome arrives as an activity
     * result, not a permission result. A grant counts if either PermissionUtils or
     * Settings.System.canWrite reports it.
     */
    static void handleWriteSettingsResult(IControlBaseActivity target, int requestCode) {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
                if (PermissionUtils.hasSelfPermissions(target, WRITE_SETTINGS_PERMISSIONS) || Settings.System.canWrite(target)) {
                    target.setAccelerometerRotationOff();
                } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, WRITE_SETTINGS_PERMISSIONS)) {
                    target.onWriteSettingsNeverAskAgain();
                } else {
                    target.onWriteSettingsDenied();
                }
                break;

            // This is the same check as for code 6, but a grant here turns rotation on instead of
            // off.
            case REQUEST_WRITE_SETTINGS_SECOND:
                if (PermissionUtils.hasSelfPermissions(target, WRITE_SETTINGS_PERMISSIONS_SECOND) || Settings.System.canWrite(target)) {
                    target.setAccelerometerRotationOn();
                } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, WRITE_SETTINGS_PERMISSIONS_SECOND)) {
                    target.onWriteSettingsNeverAskAgain();
                } else {
                    target.onWriteSettingsDenied();
                }
                break;

            // Any other code is ignored, so every activity result can be passed through here.
            default:
                break;
        }
    }

    /**
     * If not all permissions were granted and the system no longer offers a rationale, the
     * never-ask-again handler runs. Otherwise a plain denial is reported.
     */
    static void handleReadPhoneStateResult(IControlBaseActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE: {

                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.initAfterPhonePermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, READ_PHONE_STATE_PERMISSIONS)) {
                    target.onReadPhoneStateNeverAskAgain();
                } else {
                    target.onReadPhoneStateDenied();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Turns rotation off at once if writing settings is already allowed. Otherwise it shows a
     * rationale or opens this package's write-settings page with code 6. The answer comes back
     * through handleWriteSettingsResult.
     */
    static void requestWriteSettings(IControlBaseActivity target) {
        String[] PERMISSIONS = WRITE_SETTINGS_PERMISSIONS;

        if (PermissionUtils.hasSelfPermissions(target, PERMISSIONS)
                || Settings.System.canWrite(target)) {
            target.setAccelerometerRotationOff();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)) {
            target.showWriteSettingsRationale(new WriteSettingsCallback(target));
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + target.getPackageName()));
            target.startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
        }
    }


    /**
     * Mirrors requestWriteSettings but turns rotation on, and its settings page uses code 7 so the
     * result leads to setAccelerometerRotationOn.
     */
    static void requestWriteSettingsSecond(IControlBaseActivity target) {

        String[] PERMISSIONS = WRITE_SETTINGS_PERMISSIONS_SECOND;

        if (PermissionUtils.hasSelfPermissions(target, PERMISSIONS)
                || Settings.System.canWrite(target)) {
            target.setAccelerometerRotationOn();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)) {
            target.showWriteSettingsRationale(new WriteSettingsSecondCallback(target));
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + target.getPackageName()));
            target.startActivityForResult(intent, REQUEST_WRITE_SETTINGS_SECOND);
        }
    }

    /**
     * Passed to the activity's rationale: proceed asks for READ_PHONE_STATE with code 5, and
     * cancel reports never-ask-again. The WeakReference keeps this callback from holding the
     * activity alive; if the activity was collected, both methods return without acting.
     */
    private static final class ReadPhoneStateCallback implements PermissionRequest {
        private final WeakReference<IControlBaseActivity> activityRef;

        private ReadPhoneStateCallback(IControlBaseActivity target) {
            activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            final IControlBaseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            ActivityCompat.requestPermissions(activity, READ_PHONE_STATE_PERMISSIONS, REQUEST_READ_PHONE_STATE);
        }

        @Override
        public void cancel() {
            final IControlBaseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.onReadPhoneStateNeverAskAgain();
        }
    }

    /**
     * Its proceed opens the write-settings page with code 6, so a grant there turns rotation off.
     */
    private static final class WriteSettingsCallback implements PermissionRequest {
        private final WeakReference<IControlBaseActivity> activityRef;

        private WriteSettingsCallback(IControlBaseActivity target) {
            activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            final IControlBaseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
        }

        @Override
        public void cancel() {
            final IControlBaseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.onWriteSettingsNeverAskAgain();
        }
    }

    /**
     * This is the same as WriteSettingsCallback but uses code 7, so a grant leads to turning
     * rotation on.
     */
    private static final class WriteSettingsSecondCallback implements PermissionRequest {
        private final WeakReference<IControlBaseActivity> activityRef;

        private WriteSettingsSecondCallback(IControlBaseActivity target) {
            activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            final IControlBaseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_WRITE_SETTINGS_SECOND);
        }

        @Override
        public void cancel() {
            final IControlBaseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.onWriteSettingsNeverAskAgain();
        }
    }

}
