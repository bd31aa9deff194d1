package com.ixtetro.icontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.elnotra.db.DbManager;
import com.elnotra.dev.DeviceManager;
import com.elnotra.util.IrSender;

import permissions.dispatcher.PermissionRequest;

/**
 * Base of the app's screens: the title bar's back button, the dialog button texts, the loading
 * and stopped flags, the screen orientation and the READ_PHONE_STATE / WRITE_SETTINGS outcomes
 * that PermissionHelper routes back here.
 */
public class IControlBaseActivity extends FragmentActivity {

    public static String okButtonText = "OK";
    public static String cancelButtonText = "Cancel";
    public static String OK_TEXT = okButtonText;
    public static String OK_BUTTON_TEXT = okButtonText;
    public static String CANCEL_TEXT = cancelButtonText;

    protected DeviceManager deviceManager;
    protected DbManager databaseHelper;
    protected IrSender systemStateManager;

    /** Set while a screen is still loading; its views are not set up yet. */
    protected boolean isLoading;
    private boolean stopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        okButtonText = getString(android.R.string.ok);
        cancelButtonText = getString(android.R.string.cancel);
        OK_TEXT = okButtonText;
        OK_BUTTON_TEXT = okButtonText;
        CANCEL_TEXT = cancelButtonText;
        deviceManager = DeviceManager.getInstance();
        databaseHelper = DbManager.getInstance();
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Subclasses set up their views here. */
    protected void initContentView() {
    }

    /** Leaves the app: every screen of the task is finished. */
    public void logoutAndExit() {
        finishAffinity();
    }

    /** The title bar's left (back) button. */
    public void setLeftButtonListener(OnClickListener listener) {
        View left = findViewById(R.id.rlayout_left_btn);
        if (left == null) {
            left = findViewById(R.id.imgbtn_left);
        }
        if (left != null) {
            left.setOnClickListener(listener);
        }
    }

    public void applyOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handleReadPhoneStateResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PermissionHelper.handleWriteSettingsResult(this, requestCode);
    }

    protected void initAfterPhonePermission() {
    }

    protected void showReadPhoneStateRationale(PermissionRequest request) {
        showRationale(R.string.permission_phone_state_rationale, request);
    }

    protected void showWriteSettingsRationale(PermissionRequest request) {
        showRationale(R.string.permission_write_settings_rationale, request);
    }

    private void showRationale(int messageId, final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage(messageId)
                .setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    protected void onReadPhoneStateDenied() {
        Toast.makeText(this, R.string.permission_phone_state_denied, Toast.LENGTH_SHORT).show();
    }

    protected void onReadPhoneStateNeverAskAgain() {
        Toast.makeText(this, R.string.permission_phone_state_never_askagain, Toast.LENGTH_SHORT).show();
    }

    protected void onWriteSettingsDenied() {
        Toast.makeText(this, R.string.permission_write_settings_denied, Toast.LENGTH_SHORT).show();
    }

    protected void onWriteSettingsNeverAskAgain() {
        Toast.makeText(this, R.string.permission_write_settings_denied, Toast.LENGTH_SHORT).show();
    }

    /** Locks the screen to the current orientation (auto-rotate off). */
    protected void setAccelerometerRotationOff() {
        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    protected void setAccelerometerRotationOn() {
        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
    }
}
