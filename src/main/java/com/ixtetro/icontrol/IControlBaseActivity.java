package com.ixtetro.icontrol;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.dev.DeviceManager;
import com.elnotra.util.ImageLoader;
import com.elnotra.util.IrSender;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.PinyinUtil;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.SharedPrefsHelper;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.bean.Advertisement;
import com.ixtetro.icontrol.util.Logger;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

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

    /** The screen shown last, as each screen names itself in onCreate or onResume. */
    protected static String previousActivityName;

    protected IControlApplication application;
    protected IControlApplication appInstance;
    protected DeviceManager deviceManager;
    protected DbManager databaseHelper;
    protected IrSender systemStateManager;
    /** What the DIY screens share while a remote is being made. */
    protected DiyProfile appProfile = DiyProfile.getInstance();

    /** Set while a screen is still loading; its views are not set up yet. */
    protected boolean isLoading;
    /** True between onResume and onPause: dialogs are shown only then. */
    protected boolean isActive;
    private boolean stopped;
    /** The dialog a screen shows while it waits (loading, options). */
    protected LoadingDialog optionDialog;
    /** Tags a request, so an answer to an older one can be told apart. */
    protected String requestId;
    private BroadcastReceiver closeReceiver;
    private IntentFilter closeFilter;

    /** When the app's first screen was created; logUsedTime counts from here. */
    private static long appStartTime;

    /** Background threads for device checks that must not hold up the screen. */
    protected PinyinUtil userInfoManager;

    /** The ad position of the pop-up ad over the main screen. */
    private static final int POP_AD_POSITION = 1;
    private static final String KEY_POP_ADS_SHOWN = "pop_ads_shown";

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
        systemStateManager = IrSender.getInstance();
        databaseHelper = DbManager.getInstance();
        if (appStartTime == 0) {
            appStartTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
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

    /** Subclasses bring their views up to date here; by default the views are set up again. */
    protected void refreshViews() {
        initContentView();
    }

    /**
     * The screen's status bar: false gives the app's usual bar, true a see-through bar with the
     * content (and a screen's own fake status bar view) drawn under it.
     */
    protected void onFakeStatusBarChanged(boolean translucent) {
        if (translucent) {
            StatusBarUtil.setTranslucent(this);
        } else {
            StatusBarUtil.setStatusBar(this);
        }
    }

    /** Subclasses create their Handler and listeners here. */
    protected void initHandlerAndListeners() {
    }

    /** Logs how long the app has been in use since its first screen. */
    protected void logUsedTime() {
        Logger.d(getClass().getSimpleName(), "used " + (System.currentTimeMillis() - appStartTime) / 1000 + " s, previous screen " + previousActivityName);
    }

    /** Leaves the app: the screens of open flows are finished, then every screen of the task. */
    public void logoutAndExit() {
        if (IControlApplication.getInstance() != null) {
            IControlApplication.getInstance().finishActivities();
        }
        finishAffinity();
    }

    /**
     * Shows the pop-up ad (ad position 1) over the parent once: the first stored message of that
     * position that is current and not shown before. A tap opens its link.
     */
    protected void showPopWindowAds(ViewGroup parent) {
        if (parent == null || parent.getWindowToken() == null) {
            return;
        }
        final Advertisement ad = findPopAd();
        if (ad == null) {
            return;
        }
        Set<String> shown = new HashSet<>(SharedPrefsHelper.getInstance().getPrefs().getStringSet(KEY_POP_ADS_SHOWN, new HashSet<String>()));
        shown.add(ad.getId());
        SharedPrefsHelper.getInstance().getPrefs().edit().putStringSet(KEY_POP_ADS_SHOWN, shown).apply();

        ImageView image = new ImageView(this);
        image.setAdjustViewBounds(true);
        ImageLoader.with(this).display(image, TextUtils.isEmpty(ad.getImg_url()) ? ad.getImg_url_en() : ad.getImg_url());
        final PopupWindow popup = new PopupWindow(image, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                String link = ad.getLocalizedLink(IControlBaseActivity.this);
                if (!TextUtils.isEmpty(link)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    } catch (Exception e) {
                        Logger.e("IControlBaseActivity", "showPopWindowAds......no app for " + link);
                    }
                }
            }
        });
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    private static Advertisement findPopAd() {
        Set<String> shown = SharedPrefsHelper.getInstance().getPrefs().getStringSet(KEY_POP_ADS_SHOWN, new HashSet<String>());
        Date now = new Date();
        for (Object value : SharedPrefsHelper.getInstance().getMessagePrefs().getAll().values()) {
            if (!(value instanceof String)) {
                continue;
            }
            Advertisement ad;
            try {
                ad = JSON.parseObject((String) value, Advertisement.class);
            } catch (Exception e) {
                continue;
            }
            if (ad == null || ad.getType() != POP_AD_POSITION || ad.isDeleted() || shown.contains(ad.getId())
                    || (ad.getEnd() != null && ad.getEnd().before(now)) || (ad.getBegin() != null && ad.getBegin().after(now))) {
                continue;
            }
            return ad;
        }
        return null;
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

    /** This DIY screen closes once the learned remote has been added. */
    protected void registerDiyReceiver() {
        registerAddControllerReceiver();
    }

    /** After a first remote was added, the main screen's Remote tab opens its drawer once. */
    protected void showNavigationIntro() {
        if (RemoteManager.getInstance().getAllRemotes().size() == 1) {
            application.markFirstAddRemote();
        }
    }

    protected void sendAddControllerFinished() {
        sendBroadcast(new Intent(ACTION_ADD_CONTROLLER_FINISHED).setPackage(getPackageName()));
    }

    /** Sends the action to this app's own receivers only. */
    protected void sendBroadcastIfAllowed(String action) {
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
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

    /**
     * Turns this screen and keeps the choice as the remote screen's orientation.
     */
    public void applyOrientation(int orientation) {
        ScreenUtil.setOrientation(orientation);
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
