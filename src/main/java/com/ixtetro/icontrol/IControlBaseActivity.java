package com.ixtetro.icontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.dev.DeviceManager;
import com.elnotra.util.IrSender;
import com.elnotra.util.ScreenUtil;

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

    /** Sent when a remote has been added and the adding screens may close. */
    public static final String ACTION_ADD_CONTROLLER_FINISHED = "intent_action_add_controller_finished";
    /** Sent when the scene to show has changed; carries its number. */
    public static final String ACTION_REFRESH_SCENE = "intent_action_refresh_scene_info";
    public static final String EXTRA_SCENE_NO = "intent_params_scene_no";

    /** The name of the screen shown before, as screens set it for their statistics. */
    protected static String previousActivityName;

    protected IControlApplication application;
    protected IControlApplication appInstance;
    protected DeviceManager deviceManager;
    protected DbManager databaseHelper;
    protected IrSender systemStateManager;

    /** Set while a screen is still loading; its views are not set up yet. */
    protected boolean isLoading;
    private boolean stopped;
    /** The dialog a screen shows while it waits (loading, options). */
    protected Dialog optionDialog;
    /** Tags a request, so an answer to an older one can be told apart. */
    protected String requestId;
    private BroadcastReceiver closeReceiver;
    private IntentFilter closeFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        okButtonText = getString(android.R.string.ok);
        cancelButtonText = getString(android.R.string.cancel);
        OK_TEXT = okButtonText;
        OK_BUTTON_TEXT = okButtonText;
        CANCEL_TEXT = cancelButtonText;
        application = (IControlApplication) getApplication();
        appInstance = application;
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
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

    public void setTitleResId(int resId) {
        TextView title = (TextView) findViewById(R.id.txtview_title);
        if (title != null) {
            title.setText(resId);
        }
    }

    public void showTitleText(String text) {
        TextView title = (TextView) findViewById(R.id.txtview_title);
        if (title != null) {
            title.setText(text);
        }
    }

    public void hideRightButton() {
        View right = findViewById(R.id.rlayout_right_btn);
        if (right != null) {
            right.setVisibility(View.GONE);
        }
    }

    /** This screen of the adding flow closes once a remote has been added. */
    protected void registerAddControllerReceiver() {
        registerCloseReceiver(ACTION_ADD_CONTROLLER_FINISHED);
    }

    /** This screen of the adding flow closes once the scene to show has changed. */
    protected void registerAddSceneReceiver() {
        registerCloseReceiver(ACTION_REFRESH_SCENE);
    }

    private void registerCloseReceiver(String action) {
        if (closeReceiver == null) {
            closeFilter = new IntentFilter();
            closeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    finish();
                }
            };
        } else {
            unregisterReceiver(closeReceiver);
        }
        closeFilter.addAction(action);
        DeviceUtils.registerReceiver(this, closeReceiver, closeFilter, false);
    }

    protected void sendAddControllerFinished() {
        sendBroadcast(new Intent(ACTION_ADD_CONTROLLER_FINISHED).setPackage(getPackageName()));
    }

    /** Shows the scene on the main screen and tells the open screens. */
    protected void sendRefreshSceneInfo(int sceneNo) {
        application.saveDisplayedSceneId(sceneNo);
        sendBroadcast(new Intent(ACTION_REFRESH_SCENE).putExtra(EXTRA_SCENE_NO, sceneNo).setPackage(getPackageName()));
    }

    /** The main screen shows IR remotes (not RF devices) next. */
    protected void switchController() {
        application.saveDisplayedRemoteType(0);
    }

    /** The main screen shows the scene's remote next. */
    protected void switchRemote(int sceneNo) {
        sendRefreshSceneInfo(sceneNo);
    }

    protected void finishStoppedActivities() {
        application.finishStoppedActivities();
    }

    protected void setLastOrientation(int orientation) {
        ScreenUtil.setLastOrientation(orientation);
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
