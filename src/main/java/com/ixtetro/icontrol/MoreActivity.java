/*
 * Builds and drives the app's settings screen. onCreate inflates the layout, binds the ButterKnife
 * views, registers a broadcast receiver and then calls initContentView. initContentView wires
 * every row: switches that persist to shared preferences or app managers, rows that open other
 * screens, and the screen-orientation row that cycles orientation through switchOrientation. The
 * feedback row goes through login and, for Simplified Chinese, a runtime storage-and-camera
 * permission flow handled by the generated MoreActivityPermissionsDispatcher. onResume refreshes
 * the notice-background label after returning from its selection screen, and onDestroy unregisters
 * the receiver.
 */
package com.ixtetro.icontrol;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.callback.ResultCallbacks;

import com.elnotra.SingleClickListener;
import com.elnotra.app.IControlApplication;
import com.elnotra.dev.DeviceManager;
import com.elnotra.dev.DeviceType;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.entity.CommonDialog;
import com.elnotra.standardremote.StandardRemoteManagerActivity;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.SharedPrefsHelper;
import com.elnotra.util.VariableManager;
import com.elnotra.view.ConfirmDialog;
import com.elnotra.view.WaitingDialog;
import com.elnotra.voice.util.VoiceHelper;
import com.elnotra.widget.NotificationRemoteService;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.entity.Notice;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import java.util.Date;
import java.util.List;

@RuntimePermissions
public class MoreActivity extends IControlBaseActivity {

    /**
     * These layout fields stay null until initContentView assigns them, and applyLayoutVisibility
     * dereferences four of them, so it must only run after they are found.
     */
    private LinearLayout orientationLayout;
    private LinearLayout customVersionsLayout;
    private LinearLayout seniorSettingsLayout;
    private LinearLayout irRemoteLayout;
    private LinearLayout sysNoticeLayout;
    private TextView versionText;
    /**
     * Stays null when onCreate returns early during loading, which is why onResume checks it
     * before use.
     */
    private TextView noticeBgValueText;
    private ImageView orientationImage;
    private TextView orientationText;
    private LinearLayout feedbackLayout;
    private LinearLayout settingsLayout;
    private android.widget.ImageView goIntoImage;
    private WaitingDialog waitingDialog;

    /**
     * Read from the launching intent in onCreate; when true, both the header back button and the
     * system back key may open BaseRemoteActivity before this screen finishes.
     */
    private boolean fromGuide = false;

    private TextView titleText;

    /**
     * ButterKnife fills these in ButterKnife.bind(this) in onCreate, which must run after
     * setContentView and before initContentView, because initContentView calls setChecked and
     * setOnCheckedChangeListener on them.
     */
    @BindView(R.id.llayout_set_wifi)
    LinearLayout llayout_set_wifi;
    @BindView(R.id.switch_set_wifi)
    SwitchCompat switchSetWifi;
    @BindView(R.id.switch_set_voice)
    SwitchCompat switchSetVoice;
    @BindView(R.id.switch_socket_status)
    SwitchCompat switchSocketStatus;
    @BindView(R.id.switch_set_notify)
    SwitchCompat switchSetNotify;
    @BindView(R.id.linearlayout_custom)
    LinearLayout linearlayout_custom;


    /**
     * Log tag; onCreate also stores it in previousActivityName.
     */
    public static final String TAG7 = "MoreActivity";

    /**
     * One listener serves all four switches and branches on the switch's view id. Each row's click
     * handler only calls toggle() on its switch, and toggle() fires this listener, so tapping the
     * row or the switch itself takes the same path. It is attached at the very end of
     * initContentView, after the initial setChecked calls, so restoring saved state does not write
     * it back or start or stop the service.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPrefsHelper prefsHelper = SharedPrefsHelper.getInstance();
            switch (buttonView.getId()) {

                case R.id.switch_set_wifi:
                    // Stored under the key that initContentView reads back with a default of true.
                    prefsHelper.getDefaultPrefs().edit().putBoolean("vaiable_wifi_setting", isChecked).apply();
                    break;
                case R.id.switch_set_voice:
                    prefsHelper.getDefaultPrefs().edit().putBoolean("vaiable_voice_setting", isChecked).apply();
                    break;
                case R.id.switch_socket_status:
                    // Turning the socket status on also cancels the notification with id 1001 from
                    // the system notification manager.
                    WifiPlugManager.getInstance().setSocketOn(isChecked);
                    if (isChecked) {
                        NotificationManager notificationManager;
                        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.cancel(1001);
                    }
                    break;
                case R.id.switch_set_notify:
                    // The flag is saved before the permission check, so it stays true even when
                    // notification access has not been granted yet.
                    VariableManager.getInstance().setOpenNotiControl(isChecked);
                    if (isChecked) {
                        if (AppLauncher.hasNotifyPermission(MoreActivity.this)) {
                            Intent intent = new Intent(MoreActivity.this, NotificationRemoteService.class);
                            startService(intent);
                        } else {
                            // Without permission the service is not started here; the request is
                            // made and the disable-dialog flag is set so it is recorded as shown.
                            AppLauncher.requestNotifyPermission(MoreActivity.this);
                            VariableManager.getInstance().setNotifyDisableDialogShown(true);
                        }
                    } else {
                        // Switching off always stops the service, whether or not it was running.
                        Intent intent = new Intent(MoreActivity.this, NotificationRemoteService.class);
                        stopService(intent);
                    }
                    break;
            }

        }
    };

    /**
     * Chooses which rows are visible for the current app owner. The listed owners all get the same
     * result: orientation, system notice and custom versions hidden, senior settings shown.
     * Because this runs at the end of initContentView, it overrides the system-notice visibility
     * chosen there from the stored notice. The default branch hides only the custom-versions row
     * and leaves the other rows as initContentView set them.
     */
    private void applyLayoutVisibility() {
        switch (IControlApplication.appOwner) {
            case ZTE:
            case ZTE_STARONE:
            case TYD:
            case ZTE_STARPLUS:
            case LENOVO:
                orientationLayout.setVisibility(View.GONE);
                seniorSettingsLayout.setVisibility(View.VISIBLE);
                sysNoticeLayout.setVisibility(View.GONE);
                customVersionsLayout.setVisibility(View.GONE);
                break;
            case CW:
                orientationLayout.setVisibility(View.GONE);
                seniorSettingsLayout.setVisibility(View.VISIBLE);
                sysNoticeLayout.setVisibility(View.GONE);
                customVersionsLayout.setVisibility(View.GONE);
                break;
            case TCL:
                orientationLayout.setVisibility(View.GONE);
                seniorSettingsLayout.setVisibility(View.VISIBLE);
                sysNoticeLayout.setVisibility(View.GONE);
                customVersionsLayout.setVisibility(View.GONE);
                break;
            case REMOTE_ASSISTANT:
                orientationLayout.setVisibility(View.GONE);
                seniorSettingsLayout.setVisibility(View.VISIBLE);
                sysNoticeLayout.setVisibility(View.GONE);
                customVersionsLayout.setVisibility(View.GONE);
                break;

            default:
                if (VariableManager.isAnyAppVariant()) {
                    customVersionsLayout.setVisibility(View.GONE);
                } else {
                    customVersionsLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Maps the orientation value from ScreenUtil to the row's image: 0 gives the landscape image,
     * 8 the reverse landscape one, 9 and 10 share the reverse portrait one, and every other value,
     * such as 1, falls through to the portrait image.
     */
    private Drawable getOrientationDrawable() {
        switch (ScreenUtil.getOrientation()) {
            case 0:
                return getResources().getDrawable(R.drawable.img_orientation_landspace);
            case 8:
                return getResources().getDrawable(R.drawable.img_orientation_reverse_landspace);
            case 9:
            case 10:
                return getResources().getDrawable(R.drawable.img_orientation_reverse_partrail);
            default:
                return getResources().getDrawable(R.drawable.img_orientation_partrail);
        }
    }

    /**
     * Same mapping as getOrientationDrawable except that 10 has its own string, so 9 and 10 show
     * the same image but different text.
     */
    private String getOrientationText() {
        switch (ScreenUtil.getOrientation()) {
            case 0:
                return getString(R.string.ctr_orientation_landspace);
            case 8:
                return getString(R.string.ctr_orientation_reverse_landspace);
            case 9:
                return getString(R.string.ctr_orientation_reverse_portrait);
            case 10:
                return getString(R.string.screen_face);

            default:
                return getString(R.string.ctr_orientation_portrait);
        }
    }

    int orientationState;

    /**
     * Linear scan for the first entry equal to the current device type, compared with == since
     * DeviceType values are enum constants. For [A, B, C] with current device C it returns 2. If
     * no entry matches, or the list is empty, pos stays 0, so 0 can mean either a match at the
     * first entry or no match at all.
     */
    private int getUsingDevicePos(List<DeviceType> devDatas) {
        int pos = 0;
        DeviceType curDev = deviceManager.getDeviceType();
        for (int i = 0; i < devDatas.size(); ++i) {
            if (devDatas.get(i) == curDev) {
                pos = i;
                break;
            }
        }
        Logger.i(TAG7, "getUsingDevPos...........当前在用设备 pos=" + pos);
        return pos;
    }

    /**
     * For the three ZAZA types it first broadcasts the type change and saves the type's value as
     * the user's selected ZAZA type. It then broadcasts the user-selected device for every type.
     * setPackage on both intents limits delivery to components of the app's own package.
     */
    private void sendDeviceTypeChanged(DeviceType usingDev) {
        if (usingDev == DeviceType.SMART_ZAZA || usingDev == DeviceType.POWER_ZAZA
                || usingDev == DeviceType.SUPER_ZAZA) {
            Intent intent = new Intent("com.elnotra.dev.audiodevice.action.zaza_type_cahnged");
            intent.setPackage(IControlApplication.getPackageNameCached());
            intent.putExtra("com.elnotra.dev.audiodevice.intent.action.zaza_type", usingDev.getValue());
            sendBroadcast(intent);
            SharedPrefsHelper.getInstance().getDefaultPrefs().edit().putInt("vaiable_user_selected_zaza_type", usingDev.getValue()).apply();
        }
        Intent intent = new Intent("intent_action_check_devices_user_select");
        intent.setPackage(IControlApplication.getPackageNameCached());
        intent.putExtra("intent_action_params_user_select_dev", usingDev.getValue());
        sendBroadcast(intent);
    }

    int lastOrientation = -1;

    /**
     * Registered in onCreate with a filter for the green-light action only, so that is the action
     * normally delivered here.
     */
    private BroadcastReceiver greenLightReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Logs the current device type and tests its conditions only for the green-light
            // action.
            if (intent.getAction().equals("intent_action_green_light")) {
                Logger.d(TAG7, "onReceive...............INTENT_ACTION_GREEN_LIGHT........mDevManager.getDeviceType() = " + deviceManager.getDeviceType());
                if (!VariableManager.getInstance().isNotSupported() && ScreenUtil.getOrientation() == 1
                        && DeviceManager.getInstance().getDeviceType() != DeviceType.USB_IXTETRO
                        && DeviceManager.getInstance().getDeviceType() != DeviceType.SMART_ZAZA
                        && DeviceManager.getInstance().getDeviceType() != DeviceType.SUPER_ZAZA) {
                    switch (DeviceManager.getInstance().getDeviceType()) {
                        case SUPER_ZAZA:
                        case POWER_ZAZA:

                            break;
                    }
                }
            }
            // Runs for every intent this receiver gets, passing VoiceHelper the orientation value
            // current at that moment.
            VoiceHelper.update(MoreActivity.this, ScreenUtil.getOrientation());
            return;
        }
    };

    /**
     * Called once from onCreate, after the views are bound. Each switch is set from its stored
     * state first and its change listener is attached only at the end, and each row is found
     * before applyLayoutVisibility reads it.
     */
    @Override
    protected void initContentView() {
        SharedPrefsHelper prefsHelper = SharedPrefsHelper.getInstance();

        int firstEnter = SharedPrefsHelper.getInstance().getDefaultPrefs().getInt("vaiable_first_enter_standard_manager", 0);
        View header = findViewById(R.id.layout_header);
        // Header back button; the logic matches onBackPressed.
        findViewById(R.id.rlayout_left_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                List<WifiPlug> plugs = WifiPlugManager.getInstance().getPlugs();
                // Returns to BaseRemoteActivity only when the screen came from the guide, the app
                // is ready, a user is logged in and at least one Wi-Fi plug exists; in every case
                // this screen then finishes.
                if (fromGuide && VariableManager.getInstance().isAppReady() && VariableManager.getInstance().getCurrentUser() != null
                        && plugs != null && plugs.size() > 0) {
                    Intent intent = new Intent(MoreActivity.this, BaseRemoteActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
        ((TextView) findViewById(R.id.txtview_title)).setText(R.string.layout_txtview_more_sub_tittle_set);


        View socketStatus = findViewById(R.id.llayout_socket_status);
        // The socket-status row is shown only when the plug manager reports plug support; its
        // switch is still initialised and wired below.
        socketStatus.setVisibility(WifiPlugManager.getInstance().isPlugSupported() ? View.VISIBLE : View.GONE);

        View voiceSetting = findViewById(R.id.linearlayout_more_voice_setting);
        // The voice row is kept only for Simplified or Traditional Chinese; otherwise it is hidden
        // and its switch is never set from preferences.
        if (Language.getCurrent() != Language.SIMPLIFIED_CHINESE && Language.getCurrent() != Language.TRADITIONAL_CHINESE) {
            voiceSetting.setVisibility(View.GONE);
        } else {

            // Voice defaults to on when nothing has been stored.
            boolean isVoiceOn = prefsHelper.getDefaultPrefs().getBoolean("vaiable_voice_setting", true);
            switchSetVoice.setChecked(isVoiceOn);
            voiceSetting.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchSetVoice.toggle();
                }
            });
        }

        boolean isWifiOn = prefsHelper.getDefaultPrefs().getBoolean("vaiable_wifi_setting", true);
        switchSetWifi.setChecked(isWifiOn);
        // The row only toggles the switch; saving happens in checkedChangeListener.
        llayout_set_wifi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switchSetWifi.toggle();
            }
        });

        linearlayout_custom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_VIEW with a mailto URI needs an installed mail handler; with none,
                // startActivity throws, and the catch shows a short toast instead.
                try {
                    //出现异常的可能：
                    //	1 没有安装mail相关应用
                    Intent data = new Intent(Intent.ACTION_VIEW);
                    data.setData(Uri.parse("mailto:feedback@support.example"));
                    MoreActivity.this.startActivity(data);
                } catch (Exception e) {
                    Log.e("BarginExpressActivity", "no mail app");
                    Toast.makeText(MoreActivity.this, R.string.mail_none, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Initialised from the plug manager, which is the same state checkedChangeListener writes
        // to.
        switchSocketStatus.setChecked(WifiPlugManager.getInstance().isSocketOn());
        socketStatus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switchSocketStatus.toggle();
            }
        });

        View controlNotify = findViewById(R.id.linearlayout_notification_control);
        // Initialised from the same flag checkedChangeListener writes, so the switch reflects the
        // last stored choice even if notification permission was later revoked.
        switchSetNotify.setChecked(VariableManager.getInstance().isOpenNotiControl());
        controlNotify.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View se) {
                switchSetNotify.toggle();
            }
        });

        sysNoticeLayout = findViewById(R.id.linearlayout_more_sys_notice);
        // The notice row is shown only when a stored notice exists, its end time is still in the
        // future and its language text contains the current language code; every other case hides
        // the row.
        Notice noticeInfo = databaseHelper.getNoticeInfo();
        if (noticeInfo != null && (new Date()).before(noticeInfo.getEnd_time())) {

            String notice_langues = noticeInfo.getLangue();
            Logger.i(TAG7, "linearlayout_more_sys_notice...........notice_langues=" + notice_langues);
            if (notice_langues != null) {
                // Concatenating with an empty string turns the language code into text, so the
                // match is a substring test, e.g. code 2 is found in "1,2,3".
                String localLangue = "" + Language.getCurrent().getCode();
                if (notice_langues.contains(localLangue)) {
                    Logger.v(TAG7, "linearlayout_more_sys_notice...........localLangue=" + localLangue + ",本地语言在语言条件之内，发出显示通知");
                    sysNoticeLayout.setVisibility(View.VISIBLE);
                    // Press feedback: on ACTION_DOWN the row gets the selection colour and the
                    // pressed arrow, and on ACTION_UP or ACTION_CANCEL it returns to white and the
                    // normal arrow. Returning false leaves the event unconsumed, so the click
                    // listener still receives the tap.
                    sysNoticeLayout.setOnTouchListener(new OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            TextView text = (TextView) sysNoticeLayout.findViewById(R.id.txtview_more_sys_notice);
                            android.widget.ImageView goInto = (android.widget.ImageView) sysNoticeLayout.findViewById(R.id.imgview_more_go_into);
                            if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                                v.setBackgroundColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.list_select_background));
                                goInto.setImageDrawable(getResources().getDrawable(R.drawable.into_icon_clicked));
                            } else if (event.getAction() == android.view.MotionEvent.ACTION_CANCEL
                                    || event.getAction() == android.view.MotionEvent.ACTION_UP) {
                                v.setBackgroundColor(android.graphics.Color.WHITE);
                                goInto.setImageDrawable(getResources().getDrawable(R.drawable.into_icon));
                            }
                            return false;
                        }
                    });
                    sysNoticeLayout.setOnClickListener(new SingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                        }
                    });
                } else {
                    sysNoticeLayout.setVisibility(View.GONE);
                }
            } else {
                sysNoticeLayout.setVisibility(View.GONE);
            }
        } else {
            sysNoticeLayout.setVisibility(View.GONE);
        }

        irRemoteLayout = findViewById(R.id.linearlayout_more_ir_remote);
        // Same press-feedback pattern as the notice row; returning false lets the click listener
        // below open IrDriveSettingActivity.
        irRemoteLayout.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                android.widget.ImageView goInto = (android.widget.ImageView) irRemoteLayout.findViewById(R.id.imgview_more_go_into);
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.list_select_background));
                    goInto.setImageDrawable(getResources().getDrawable(R.drawable.into_icon_clicked));
                } else if (event.getAction() == android.view.MotionEvent.ACTION_CANCEL
                        || event.getAction() == android.view.MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(android.graphics.Color.WHITE);
                    goInto.setImageDrawable(getResources().getDrawable(R.drawable.into_icon));
                }
                return false;
            }
        });
        irRemoteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoreActivity.this, IrDriveSettingActivity.class);
                startActivity(intent);
            }
        });

        int lastValue = prefsHelper.getPrefs("users_ctr").getInt("screen_orientation", 1);
        orientationLayout = findViewById(R.id.linearlayout_more_app_ctr_orientation);
        orientationText = orientationLayout.findViewById(R.id.txtview_more_ctr_using_orientation);
        // The text and image start from the current orientation; switchOrientation refreshes both
        // after each change.
        orientationText.setText(getOrientationText());
        orientationImage = orientationLayout.findViewById(R.id.imgview_more_ctr_using_orientation);
        orientationImage.setImageDrawable(getOrientationDrawable());
        // Only the background changes on press here; this row has no arrow image to swap.
        orientationLayout.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                TextView text = orientationLayout.findViewById(R.id.txtview_more_ctr_orientation);
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.list_select_background));
                } else if (event.getAction() == android.view.MotionEvent.ACTION_CANCEL
                        || event.getAction() == android.view.MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(android.graphics.Color.WHITE);
                }
                return false;
            }
        });
        orientationLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // May leave the screen for the system write-settings page instead of changing
                // orientation; see switchOrientation.
                switchOrientation();
            }
        });

        seniorSettingsLayout = findViewById(R.id.linearlayout_more_senior_settings);
        // Same press-feedback pattern, with the arrow swapped on press.
        seniorSettingsLayout.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                TextView text = seniorSettingsLayout.findViewById(R.id.txtview_more_senior_settings_tag);
                android.widget.ImageView goInto = seniorSettingsLayout.findViewById(R.id.imgview_more_go_into);
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.list_select_background));
                    goInto.setImageDrawable(getResources().getDrawable(R.drawable.into_icon_clicked));
                } else if (event.getAction() == android.view.MotionEvent.ACTION_CANCEL
                        || event.getAction() == android.view.MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(android.graphics.Color.WHITE);
                    goInto.setImageDrawable(getResources().getDrawable(R.drawable.into_icon));
                }
                return false;
            }
        });
        seniorSettingsLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(MoreActivity.this, MoreSeniorSettingsActivity.class);
                startActivity(intent);
            }
        });

        customVersionsLayout = findViewById(R.id.linearlayout_more_custom_versions);
        // Same press-feedback pattern; applyLayoutVisibility hides this row for every owner, so
        // these handlers only run if that changes.
        customVersionsLayout.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                TextView text = (TextView) customVersionsLayout.findViewById(R.id.txtview_more_custom_versions_tag);
                android.widget.ImageView goInto = (android.widget.ImageView) customVersionsLayout.findViewById(R.id.imgview_more_go_into);
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.list_select_background));
                    goInto.setImageDrawable(getResources().getDrawable(R.drawable.into_icon_clicked));
                } else if (event.getAction() == android.view.MotionEvent.ACTION_CANCEL
                        || event.getAction() == android.view.MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(android.graphics.Color.WHITE);
                    goInto.setImageDrawable(getResources().getDrawable(R.drawable.into_icon));
                }
                return false;
            }
        });
        customVersionsLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(MoreActivity.this, MoreCustomVersionsActivity.class);
                startActivity(intent);
            }
        });

        versionText = findViewById(R.id.textNweversion);
        // The version label shows versionName from the package info returned by AppLauncher.
        PackageInfo pinfo = AppLauncher.getPackageInfo(this);
        versionText.setText(pinfo.versionName);

        // Opens the notice-background picker; onResume refreshes the label when the user comes
        // back.
        findViewById(R.id.linearlayout_notification_bg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoreActivity.this, StatusBarBgSelectActivity.class);
                startActivity(intent);
            }
        });


        // Each tap increments the stored enter count before opening the manager, e.g. a stored 0
        // becomes 1 on the first tap.
        findViewById(R.id.linearlayout_yaoyao_manager).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPrefsHelper prefsHelper = SharedPrefsHelper.getInstance();
                int enterTimes = prefsHelper.getDefaultPrefs().getInt("vaiable_first_enter_standard_manager", 0);
                prefsHelper.getDefaultPrefs().edit().putInt("vaiable_first_enter_standard_manager", enterTimes + 1).apply();
                Intent intent = new Intent();
                intent.setClass(MoreActivity.this, StandardRemoteManagerActivity.class);
                startActivity(intent);
            }
        });

        feedbackLayout = findViewById(R.id.linearlayout_more_feedback);

        // A ready app goes straight to feedback. Otherwise a login dialog is shown, and feedback
        // opens only if the login callback reports result 0 with a non-null user.
        feedbackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (VariableManager.getInstance().isAppReady()) {
                    openFeedback();
                } else {
                    ConfirmDialog confirmDialog = new ConfirmDialog(MoreActivity.this, new ResultCallbacks.LoginCallback() {
                        @Override
                        public void onLoginResult(int result, String message, UserInfo userInfo) {
                            if (result == 0 && userInfo != null) {
                                openFeedback();
                            }
                        }
                    });
                    confirmDialog.setMessage(R.string.layout_mote_account_not_login);
                    confirmDialog.showDialog();

                }
            }
        });

        noticeBgValueText = (TextView) findViewById(R.id.txtview_notice_bg_value);
        // getNoticeBg is used as an index into noticeBgStringIds, so it must stay within that
        // array's bounds.
        noticeBgValueText.setText(VariableManager.noticeBgStringIds[VariableManager.getInstance().getNoticeBg()]);
        // Runs after all rows are found and after the notice visibility is chosen, so its
        // owner-specific settings take precedence.
        applyLayoutVisibility();
        // Attached last so the setChecked calls above do not trigger saving or service changes.
        switchSetNotify.setOnCheckedChangeListener(checkedChangeListener);
        switchSetVoice.setOnCheckedChangeListener(checkedChangeListener);
        switchSetWifi.setOnCheckedChangeListener(checkedChangeListener);
        switchSocketStatus.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Only Simplified Chinese goes through the permission flow; every other language opens
     * TiQiaCloudSuggestActivity directly.
     */
    private void openFeedback() {
        if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
            // PermissionChecker returns PERMISSION_GRANTED, PERMISSION_DENIED or
            // PERMISSION_DENIED_APP_OP, and this test rejects only the last. A plain denial
            // therefore still goes to the dispatcher, which requests the permissions; only an
            // app-op denial jumps straight to the explanation dialog.
            if (PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_DENIED_APP_OP
                    && PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PermissionChecker.PERMISSION_DENIED_APP_OP) {
                // The generated method calls onPermissionGranted when both permissions are held
                // and otherwise starts a runtime request whose outcome returns through
                // onRequestPermissionsResult.
                MoreActivityPermissionsDispatcher.onPermissionGrantedWithPermissionCheck(this);
            } else {
                showFeedbackPermissionDialog();
            }
        } else {
            Intent intent = new Intent(this, TiQiaCloudSuggestActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Reached from the generated dispatcher when the request is denied and directly from
     * openFeedback; the isDestroyed check stops a dialog from being built on a destroyed activity.
     */
    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showFeedbackPermissionDialog() {
        if (isDestroyed())
            return;
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(R.string.uer_feedback_permission);
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's system details page so the user can grant the permissions by
                // hand; FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                        .parse("package:"+IControlApplication.getPackageNameCached()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Called by the generated dispatcher when the user has chosen not to be asked again; only a
     * toast is shown.
     */
    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showPermissionNeverAskAgain() {
        Toast.makeText(this, R.string.permission_feedback_never_askagain, Toast.LENGTH_SHORT).show();
    }

    /**
     * Invoked by the generated dispatcher and by onRequestPermissionsResult; it schedules a task
     * 500 ms later on the Handler of the calling thread's looper.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void onPermissionGranted() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500);

    }

    /**
     * Without WRITE_SETTINGS granted and with Settings.System.canWrite false, it opens the system
     * write-settings page for this package with request code 9 and returns, leaving the
     * orientation unchanged.
     */
    protected void switchOrientation() {
        if (PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_DENIED) {
            if (!android.provider.Settings.System.canWrite(this)) {
                //启动设置界面给用户设置
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + IControlApplication.getPackageNameCached()));
                startActivityForResult(intent, 9);
                return;
            }
        }

        // The model name is lower-cased before comparison, so "OXF-AN10" also matches.
        String model = Build.MODEL.toLowerCase();
        int currentOrien = ScreenUtil.getOrientation();
        int orien = 9;
        // On this model the value only flips between 1 and 10: 1 becomes 10, and any other value
        // becomes 1.
        if (model.equals("oxf-an10")) {
            if (currentOrien == 1) {
                orien = 10;
            } else {
                orien = 1;
            }
        } else {
            // With sensor rotation the cycle is 1 to 0 to 9 to 8 to 1; any value outside 0, 1 and
            // 9, such as 8 or 10, goes back to 1. For example, current 0 becomes 9.
            if (ScreenUtil.getInstance(IControlApplication.getAppContext()).supportsSensorRotation()) {
                // 1 -> 0 -> 9 -> 8 -> 1
                switch (currentOrien) {
                    case 0:
                        orien = 9;
                        break;
                    case 1:
                        orien = 0;
                        break;
                    case 9:
                        orien = 8;
                        break;
                    default:
                        orien = 1;
                        break;
                }
            } else {//静态屏幕
                // Without sensor rotation only 1 and 2 move to 9, and every other value returns to
                // 1, so the screen alternates between two states.
                switch (currentOrien) {
                    case 1:
                    case 2:
                        orien = 9;
                        break;
                    default:
                        orien = 1;
                        break;
                }
            }
        }


        // The new value is applied and recorded before the remote screen is restarted, so
        // BaseRemoteActivity sees it when it comes up.
        ScreenUtil.setOrientation(orien);
        setLastOrientation(orien);
        Intent remoteActivity = new Intent(MoreActivity.this, BaseRemoteActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities stacked above an existing
        // BaseRemoteActivity in the task instead of adding a second copy of it.
        remoteActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(remoteActivity);

        // Refreshes this row from the value just stored in ScreenUtil.
        orientationImage.setImageDrawable(getOrientationDrawable());
        orientationText.setText(getOrientationText());
    }

    /**
     * super.onCreate runs first because isLoading comes from the base class. When it is set, the
     * receiver is nulled so onDestroy skips unregistering, and no layout is built, leaving every
     * view field null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.v(TAG7,"MoreActivity.....############...onCreate....");
        super.onCreate(savedInstanceState);
        previousActivityName = TAG7;
        if (isLoading) {
            greenLightReceiver = null;
            return;
        }
        setContentView(R.layout.more);
        StatusBarUtil.applyStyle(this);
        // Must follow setContentView, since binding looks the views up in the inflated layout.
        ButterKnife.bind(this);
        boolean fromQuickRemote = getIntent().getBooleanExtra("fromQuickRemote", false);

        IntentFilter filter = new IntentFilter("intent_action_green_light");
        // Paired with the unregisterReceiver call in onDestroy.
        DeviceUtils.registerReceiverSafe(this, greenLightReceiver, filter, false);

        fromGuide = getIntent().getBooleanExtra("intent_params_from_guid", false);

        // Runs after fromGuide is read, and after the receiver is registered and the views are
        // bound.
        initContentView();

    }

    /**
     * The null check matches the loading path in onCreate, where the receiver is never registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.e(TAG7,"MoreActivity....####...onDestroy");
        if (greenLightReceiver != null) {
            unregisterReceiver(greenLightReceiver);
        }
    }

    /**
     * The local branch keys only on both arrays having exactly two entries, not on requestCode. It
     * assumes index 0 is storage and index 1 is camera, the order used in the annotations. Both
     * granted calls onPermissionGranted; otherwise one toast names the first permission refused.
     * The result is then still passed to the generated dispatcher.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length > 0 && grantResults.length > 0 && permissions.length == grantResults.length && grantResults.length == 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted();
                } else {
                    Toast.makeText(MoreActivity.this, getText(R.string.permission_camera_never_askagain), Toast.LENGTH_SHORT).show();
                }
            } else {

                Toast.makeText(MoreActivity.this, getText(R.string.permission_extenal_storage_never_askagain), Toast.LENGTH_SHORT).show();
            }
        }

        MoreActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Same conditions as the header back button: from the guide, with a ready app, a logged-in
     * user and at least one plug, it opens BaseRemoteActivity; then it finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        List<WifiPlug> plugs = WifiPlugManager.getInstance().getPlugs();
        if (fromGuide && VariableManager.getInstance().isAppReady() && VariableManager.getInstance().getCurrentUser() != null
                && plugs != null && plugs.size() > 0) {
            startActivity(new Intent(MoreActivity.this, BaseRemoteActivity.class));
        }
        finish();
    }

    /**
     * Refreshes the notice-background label, which may have changed in StatusBarBgSelectActivity.
     * The null check covers the loading path where the view was never found.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (noticeBgValueText != null) {
            noticeBgValueText.setText(VariableManager.noticeBgStringIds[VariableManager.getInstance().getNoticeBg()]);
        }
    }

}
