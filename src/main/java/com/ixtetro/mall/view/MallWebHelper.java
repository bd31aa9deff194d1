/*
 * Runs the permission checks in front of three actions of CoolPlayWebBrowserActivity: sending the
 * location to a page, saving a picture and saving a QR code. Each WithPermissionCheck method runs
 * the action at once if granted, and otherwise shows the activity's rationale or asks the system.
 * The activity must pass its onRequestPermissionsResult here, where the request code picks the
 * action to resume or the denial to report. The picture URL and QR value waiting for an answer sit
 * in static fields, so only one of each can be pending at a time.
 */
package com.ixtetro.mall.view;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Permission flows of CoolPlayWebBrowserActivity: the location a page asks for, and the storage
 * for saving a picture or a QR code. When granted the activity's method runs; otherwise it shows a
 * rationale or asks the system, and the result comes back through onRequestPermissionsResult.
 */
final class MallWebHelper {

    /**
     * These request codes route the system's answer to the matching action, so they must stay
     * distinct from the other codes the activity uses.
     */
    private static final int REQUEST_SENDLOCATIONTOWEB = 31;
    private static final int REQUEST_SAVEIMAGE = 32;
    private static final int REQUEST_SAVEQRCODEIMAGE = 33;

    private static final String[] PERMISSION_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] PERMISSION_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The picture (and QR width) waiting for the storage permission.
     */
    private static String pendingImage;
    private static String pendingQrCode;
    private static int pendingQrWidth;

    private MallWebHelper() {
    }

    static void sendLocationToWebWithPermissionCheck(CoolPlayWebBrowserActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_LOCATION)) {
            // When the permission is already held, the action runs now and nothing is stored.
            activity.sendLocationToWeb();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSION_LOCATION)) {
            activity.showLocationRationale(new Request(activity, PERMISSION_LOCATION, REQUEST_SENDLOCATIONTOWEB));
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSION_LOCATION, REQUEST_SENDLOCATIONTOWEB);
        }
    }

    static void saveImageWithPermissionCheck(CoolPlayWebBrowserActivity activity, String url) {
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_STORAGE)) {
            activity.saveImage2(url);
            return;
        }
        // Stored before asking, because the answer arrives later in onRequestPermissionsResult
        // without the URL.
        pendingImage = url;
        if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSION_STORAGE)) {
            activity.showStorageRationale(new Request(activity, PERMISSION_STORAGE, REQUEST_SAVEIMAGE));
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSION_STORAGE, REQUEST_SAVEIMAGE);
        }
    }

    static void saveQrCodeImageWithPermissionCheck(CoolPlayWebBrowserActivity activity, String value, int width) {
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_STORAGE)) {
            activity.onImageSaved(value, width);
            return;
        }
        // Kept for the same reason; a second request before the answer replaces both.
        pendingQrCode = value;
        pendingQrWidth = width;
        if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSION_STORAGE)) {
            activity.showStorageRationale(new Request(activity, PERMISSION_STORAGE, REQUEST_SAVEQRCODEIMAGE));
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSION_STORAGE, REQUEST_SAVEQRCODEIMAGE);
        }
    }

    static void onRequestPermissionsResult(CoolPlayWebBrowserActivity activity, int requestCode, int[] grantResults) {
        // Per the library, true only if each entry of the answer is a grant, so for location both
        // fine and coarse must be granted.
        boolean granted = PermissionUtils.verifyPermissions(grantResults);
        switch (requestCode) {
            case REQUEST_SENDLOCATIONTOWEB:
                // After a denial, the absence of a rationale to show means the user chose not to
                // be asked again, and the activity is told so; otherwise it shows its denied
                // dialog.
                if (granted) {
                    activity.sendLocationToWeb();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSION_LOCATION)) {
                    activity.onLocationPermissionDenied();
                } else {
                    activity.showLocationDeniedDialog();
                }
                break;
            case REQUEST_SAVEIMAGE:
                if (granted) {
                    activity.saveImage2(pendingImage);
                } else {
                    storageDenied(activity);
                }
                // Cleared whatever the answer, so a later request starts afresh.
                pendingImage = null;
                break;
            case REQUEST_SAVEQRCODEIMAGE:
                if (granted) {
                    activity.onImageSaved(pendingQrCode, pendingQrWidth);
                } else {
                    storageDenied(activity);
                }
                pendingQrCode = null;
                break;
            default:
                break;
        }
    }

    /**
     * Same split as for location: no rationale after a denial is treated as never ask again.
     */
    private static void storageDenied(CoolPlayWebBrowserActivity activity) {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSION_STORAGE)) {
            activity.onStoragePermissionNeverAskAgain();
        } else {
            activity.onStoragePermissionDenied();
        }
    }

    /**
     * Asks the system after the rationale; a cancel counts as a denial. Weak, so a pending
     * rationale doesn't keep a finished activity.
     */
    private static final class Request implements PermissionRequest {
        private final WeakReference<CoolPlayWebBrowserActivity> activityRef;
        private final String[] permissions;
        private final int requestCode;

        private Request(CoolPlayWebBrowserActivity activity, String[] permissions, int requestCode) {
            this.activityRef = new WeakReference<>(activity);
            this.permissions = permissions;
            this.requestCode = requestCode;
        }

        @Override
        public void proceed() {
            CoolPlayWebBrowserActivity activity = activityRef.get();
            // Nothing happens once the activity has been collected.
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        }

        @Override
        public void cancel() {
            CoolPlayWebBrowserActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // A cancelled location rationale shows the denied dialog, while a cancelled storage
            // rationale reports a plain denial. Any pending picture or QR value is left as stored.
            if (requestCode == REQUEST_SENDLOCATIONTOWEB) {
                activity.showLocationDeniedDialog();
            } else {
                activity.onStoragePermissionDenied();
            }
        }
    }
}
