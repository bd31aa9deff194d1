/*
 * Runs two permission flows for PhotoSelectActivity: reading external storage under request code
 * 0x10, and camera together with write storage under 0x11. Each request method calls the activity
 * straight away when the permissions are held. Otherwise it shows a rationale dialog with a
 * callback, or asks the system through ActivityCompat. The activity must pass its results to
 * onRequestPermissionsResult, which dispatches on the request code. The callbacks hold the
 * activity weakly and do nothing once it is gone.
 */
package com.ixtetro.icontrol;

import android.Manifest.permission;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PhotoPermissionHelper {

    private PhotoPermissionHelper(){}

    private static final int READ_STORAGE_REQUEST_CODE = 0x10;
    private static final int CAMERA_REQUEST_CODE = 0x11;

    private static final String[] READ_STORAGE_PERMISSIONS = {
            permission.READ_EXTERNAL_STORAGE,
    };

    static String[] getReadStoragePermissions(){
        return READ_STORAGE_PERMISSIONS;
    }

    /**
     * The camera flow asks for both entries at once; hasSelfPermissions passes only when every
     * listed permission is granted.
     */
    private static final String[] CAMERA_PERMISSIONS ={
            permission.WRITE_EXTERNAL_STORAGE,
            permission.CAMERA,
    };

    static String[] getCameraPermissions(){
        return CAMERA_PERMISSIONS;
    }

    static void requestReadStoragePermission(PhotoSelectActivity target){
        if(PermissionUtils.hasSelfPermissions(target, READ_STORAGE_PERMISSIONS)){
            target.onStoragePermissionGranted();
            return;
        }
        if (PermissionUtils.shouldShowRequestPermissionRationale(target, READ_STORAGE_PERMISSIONS)){
            target.showStorageRationaleDialog(new ReadStorageCallback(target));
        } else{
            ActivityCompat.requestPermissions(target, READ_STORAGE_PERMISSIONS, READ_STORAGE_REQUEST_CODE);
        }
    }

    static void onRequestPermissionsResult(PhotoSelectActivity target, int requestCode, int[] grantResults){
        if(requestCode == READ_STORAGE_REQUEST_CODE){
            // verifyPermissions requires every entry of grantResults to be granted.
            if(PermissionUtils.verifyPermissions(grantResults)){
                target.onStoragePermissionGranted();
            }else{
                // No rationale after a denial means the system will not ask again, so the activity
                // reports the denial; otherwise it explains again with showStorageRationale.
                if(!PermissionUtils.shouldShowRequestPermissionRationale(target,READ_STORAGE_PERMISSIONS)){
                    target.onStoragePermissionDenied();
                }else{
                    target.showStorageRationale();
                }
            }
        }else if (requestCode == CAMERA_REQUEST_CODE){
            // A denied camera request reaches no activity callback; only a full grant opens the
            // camera.
            if(PermissionUtils.verifyPermissions(grantResults)){
                target.openCamera();
            }
        }
    }

    static void requestCameraPermission(PhotoSelectActivity target){

        if (PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS)){
            target.openCamera();
            return;
        }
        if(PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)){
            target.showCameraRationaleDialog(new CameraPermissionCallback(target));
        } else{
            ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
        }
    }

    /**
     * Given to showCameraRationaleDialog; proceed asks the system for both camera permissions, and
     * the result arrives under code 0x11.
     */
    private final static class CameraPermissionCallback implements PermissionRequest {
        private final WeakReference<PhotoSelectActivity> activityRef;

        private CameraPermissionCallback(PhotoSelectActivity target){
            this.activityRef = new WeakReference<PhotoSelectActivity>(target);
        }

        @Override
        public void proceed() {
            PhotoSelectActivity target = activityRef.get();
            if(target ==null) return;
            ActivityCompat.requestPermissions(target, getCameraPermissions(),CAMERA_REQUEST_CODE);
        }

        /**
         * Dismissing the camera rationale leads to no further action.
         */
        @Override
        public void cancel() {

        }
    }

    /**
     * Given to showStorageRationaleDialog; proceed repeats the storage request under code 0x10.
     */
    private final static class ReadStorageCallback implements PermissionRequest {
        private final WeakReference<PhotoSelectActivity> activityRef;

        private ReadStorageCallback (PhotoSelectActivity target){
            this.activityRef = new WeakReference<PhotoSelectActivity>(target);
        }

        @Override
        public void proceed(){
            PhotoSelectActivity target = activityRef.get();
            if(target == null) return;
            ActivityCompat.requestPermissions(target, getReadStoragePermissions(), READ_STORAGE_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            PhotoSelectActivity target = activityRef.get();
            if(target == null) return;
            // Cancelling leads to the same showStorageRationale call as a denial that can still be
            // explained.
            target.showStorageRationale();
        }

    }
}
