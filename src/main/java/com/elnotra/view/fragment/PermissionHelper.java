/*
 * Runs the runtime request for the two Bluetooth permissions for StandardRemoteProbeFragment and
 * picks the next step: scan, show a rationale, or ask the system. requestPermissions is the entry
 * point. The fragment forwards the system's answer to onRequestResult, which acts only on
 * REQUEST_CODE. Each path ends in one of the fragment's scanWhenPermitted, rationale or denial
 * methods.
 */
package com.elnotra.view.fragment;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Holds static methods only; the private constructor blocks instances.
 */
final class PermissionHelper {
    private PermissionHelper() {}

    /**
     * Both permissions are checked, requested and judged together, so a partial grant counts as a
     * denial.
     */
    private static final String[] PERMISSIONS = new String[] { Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT };
    /**
     * onRequestResult matches this code and ignores results that arrive under any other code.
     */
    private static final int REQUEST_CODE = 24;

    static String[] getPermissions() {
        return PERMISSIONS;
    }

    /**
     * If both permissions are already held, scanning starts at once. If the system says a
     * rationale should be shown, the fragment shows one with a retry callback. Otherwise the
     * system dialog is requested directly.
     */
    static void requestPermissions(StandardRemoteProbeFragment target) {
        FragmentActivity activity = target.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            target.scanWhenPermitted();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)) {
                target.showPermissionRationale(new PermissionRetryCallback(target));
            } else {
                target.requestPermissions(PERMISSIONS, REQUEST_CODE);
            }
        }
    }

    /**
     * verifyPermissions needs every grant result to be granted. On a denial where a rationale is
     * still allowed, the dialog that leads to settings is shown; otherwise only the
     * never-ask-again toast appears.
     */
    static void onRequestResult(StandardRemoteProbeFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.scanWhenPermitted();
                } else {
                    if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)) {
                        target.showPermissionDeniedDialog();
                    } else {
                        target.showPermissionDeniedToast();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the fragment weakly so a waiting rationale does not keep it alive; each action returns
     * quietly once the fragment is gone.
     */
    private static final class PermissionRetryCallback implements PermissionRequest {
        private final WeakReference<StandardRemoteProbeFragment> fragmentRef;
        private PermissionRetryCallback(StandardRemoteProbeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void proceed() {
            StandardRemoteProbeFragment target = fragmentRef.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(getPermissions(), REQUEST_CODE);
        }

        @Override
        public void cancel() {
            StandardRemoteProbeFragment target = fragmentRef.get();
            if (target == null) {
                return;
            }
            target.showPermissionDeniedDialog();
        }
    }
}
