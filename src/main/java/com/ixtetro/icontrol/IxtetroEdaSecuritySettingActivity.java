/*
 * Lets the user view and change a family's security alarm settings: whether alerts are on, whether
 * a no-disturb window applies, and that window's start and end. onResume first shows the setting
 * cached in RfDeviceManager, then asks RfEventClient for the current one. Client callbacks become
 * Events (31156/31157 for a load, 31158/31159 for a save), which onEventMainThread handles on the
 * main thread by updating the cache and calling refreshViews. Each toggle tap or confirmed time
 * pick calls saveSettings, which builds newSetting from the widgets and sends it.
 */
package com.ixtetro.icontrol;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnotra.app.Event;
import com.elnotra.entity.InputDialogHolder;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.RfEventClient;
import com.ixtetro.icontrol.entity.DeviceConfig;

import app.callback.IconCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IxtetroEdaSecuritySettingActivity extends BaseFragmentActivity {

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;

    @BindView(R.id.txtview_title)
    TextView txtviewTitle;

    @BindView(R.id.rlayout_right_btn)
    RelativeLayout rlayoutRightBtn;

    /**
     * Taken from the "INTNET_PARAM_FAMILYID" extra. It is both the key for loading and the device
     * set on every saved config; it stays null if the extra is absent.
     */
    String familyId;
    /**
     * Last setting known from the cache or the server; refreshViews falls back to it while
     * newSetting is null.
     */
    DeviceConfig deviceSetting;
    @BindView(R.id.llayout_detail_setting)
    LinearLayout llayoutDetailSetting;
    @BindView(R.id.rlayout_setting)
    RelativeLayout rlayoutSetting;
    @BindView(R.id.togglebtn_notification)
    ToggleButton togglebtnNotification;
    @BindView(R.id.rlayout_time)
    RelativeLayout rlayoutTime;
    @BindView(R.id.llayout_time)
    LinearLayout llayoutTime;
    @BindView(R.id.togglebtn_wifiplug_power)
    ToggleButton togglebtnWifiplugPower;
    @BindView(R.id.rlayout_time_begin)
    RelativeLayout rlayoutTimeBegin;
    @BindView(R.id.text_time_begin)
    TextView textTimeBegin;
    @BindView(R.id.rlayout_time_end)
    RelativeLayout rlayoutTimeEnd;
    @BindView(R.id.text_time_end)
    TextView textTimeEnd;

    /**
     * Created lazily by whichever of fetchSettings or saveSettings runs first, then shared by
     * both.
     */
    LoadingDialog progressDialog;

    /**
     * Created in onCreate, which precedes the first refreshViews in onResume that formats times
     * with it.
     */
    SimpleDateFormat timeFormat;
    /**
     * Null until the first save. From then on, refreshViews shows it instead of deviceSetting,
     * even after later loads succeed.
     */
    DeviceConfig newSetting;

    @OnClick({R.id.rlayout_left_btn, R.id.rlayout_setting, R.id.rlayout_time, R.id.rlayout_time_begin, R.id.rlayout_time_end})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlayout_left_btn:
                onBackPressed();
                return;
            case R.id.rlayout_setting:
                // A row tap flips its toggle before saving, because saveSettings reads the checked
                // states. The toggle stays disabled with an animated background until refreshViews
                // restores the selector after the reply. setChecked also fires the listener that
                // shows or hides the dependent layout.
                if (togglebtnNotification.isChecked()) {
                    togglebtnNotification.setChecked(false);
                    togglebtnNotification.setEnabled(false);
                    togglebtnNotification.setBackgroundResource(R.drawable.anim_wifiplug_toggle);
                    ((AnimationDrawable) togglebtnNotification.getBackground()).start();
                    saveSettings();
                } else {
                    togglebtnNotification.setChecked(true);
                    togglebtnNotification.setEnabled(false);
                    togglebtnNotification.setBackgroundResource(R.drawable.anim_wifiplug_toggle);
                    ((AnimationDrawable) togglebtnNotification.getBackground()).start();
                    saveSettings();
                }
                return;
            case R.id.rlayout_time:
                if (togglebtnWifiplugPower.isChecked()) {
                    togglebtnWifiplugPower.setChecked(false);
                    togglebtnWifiplugPower.setEnabled(false);
                    togglebtnWifiplugPower.setBackgroundResource(R.drawable.anim_wifiplug_toggle);
                    ((AnimationDrawable) togglebtnWifiplugPower.getBackground()).start();
                    saveSettings();
                } else {
                    togglebtnWifiplugPower.setChecked(true);
                    togglebtnWifiplugPower.setEnabled(false);
                    togglebtnWifiplugPower.setBackgroundResource(R.drawable.anim_wifiplug_toggle);
                    ((AnimationDrawable) togglebtnWifiplugPower.getBackground()).start();
                    saveSettings();
                }
                return;
            // The time rows only open a picker; saving happens when the picker is confirmed.
            case R.id.rlayout_time_begin:
                showTimePicker(textTimeBegin, R.string.begin_time);
                return;
            case R.id.rlayout_time_end:
                showTimePicker(textTimeEnd, R.string.end_time);
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ixtetro_eda_security);
        StatusBarUtil.setStatusBar(this);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so replies that arrive while the activity
        // is paused are still handled.
        EventBus.getDefault().register(this);
        timeFormat = new SimpleDateFormat("HH:mm");
        rlayoutRightBtn.setVisibility(View.GONE);
        txtviewTitle.setText(getString(R.string.eda_security_title));

        if (getIntent() != null) {
            familyId = getIntent().getStringExtra("INTNET_PARAM_FAMILYID");
        }

        // These listeners only show or hide layouts. They fire on taps and also when refreshViews
        // calls setChecked.
        togglebtnNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                llayoutDetailSetting.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        togglebtnWifiplugPower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                llayoutTime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cached setting is shown at once; fetchSettings then replaces it with the server's.
        deviceSetting = RfDeviceManager.getInstance().getSecuritySetting(familyId);
        refreshViews();
        fetchSettings();
    }

    private void fetchSettings() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(R.string.eda_rf_setting_security_ing);
        }
        progressDialog.show();

        RfEventClient rfEventClient = new RfEventClient(this);
        // A result of 0 means success. Posting an Event moves the handling to the main-thread
        // subscriber.
        rfEventClient.loadSecuritySetting(familyId, new IconCallback.FetchCallback() {
            @Override
            public void onFetched(int result, DeviceConfig newSetting) {
                if (result == 0) {
                    new Event(31156, newSetting).send();
                } else {
                    new Event(31157, newSetting).send();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        switch (event.getId()) {
            case 31156:
                dismissProgress();
                deviceSetting = (DeviceConfig) event.getObject();
                // Missing times default to 18:00:00 and 08:00:00 on today's date, so a server
                // config without a window displays 18:00 to 08:00.
                if (deviceSetting.getStart() == null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 18);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    deviceSetting.setStart(calendar.getTime());
                }
                if (deviceSetting.getEnd() == null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 8);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    deviceSetting.setEnd(calendar.getTime());
                }
                // Stored back into the cache so the next onResume shows it before the load
                // finishes.
                RfDeviceManager.getInstance().updateSecuritySetting(deviceSetting);
                refreshViews();
                break;
            case 31157:
                dismissProgress();
                // On failure the previous values stay. refreshViews still runs to re-enable any
                // toggle that a tap disabled.
                ToastUtil.showWithDuration(this, getString(R.string.eda_rf_setting_security_error), Toast.LENGTH_SHORT);
                refreshViews();
                break;
            case 31158:
                dismissProgress();
                // Success carries the exact config that was sent, which becomes the cached
                // setting.
                deviceSetting = (DeviceConfig) event.getObject();
                RfDeviceManager.getInstance().updateSecuritySetting(deviceSetting);
                refreshViews();
                break;
            case 31159:
                dismissProgress();
                ToastUtil.showWithDuration(this, getString(R.string.eda_rf_setting_security_set_error), Toast.LENGTH_SHORT);
                refreshViews();
                break;
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * newSetting wins over deviceSetting. Both branches re-enable the toggles and replace the
     * running animation with the selector. A null time leaves its label unchanged, and if both
     * settings are null nothing is touched.
     */
    private void refreshViews() {
        if (newSetting != null) {
            togglebtnWifiplugPower.setEnabled(true);
            togglebtnNotification.setEnabled(true);
            togglebtnNotification.setBackgroundResource(R.drawable.selector_toggle_blue);
            togglebtnWifiplugPower.setBackgroundResource(R.drawable.selector_toggle_blue);
            togglebtnNotification.setChecked(newSetting.isEnable());
            togglebtnWifiplugPower.setChecked(newSetting.isNo_disturb());
            if (newSetting.getStart() != null) {
                textTimeBegin.setText(timeFormat.format(newSetting.getStart()));
            }
            if (newSetting.getEnd() != null) {
                textTimeEnd.setText(timeFormat.format(newSetting.getEnd()));
            }
        } else if (deviceSetting != null) {
            togglebtnWifiplugPower.setEnabled(true);
            togglebtnNotification.setEnabled(true);
            togglebtnNotification.setBackgroundResource(R.drawable.selector_toggle_blue);
            togglebtnWifiplugPower.setBackgroundResource(R.drawable.selector_toggle_blue);
            togglebtnNotification.setChecked(deviceSetting.isEnable());
            togglebtnWifiplugPower.setChecked(deviceSetting.isNo_disturb());
            if (deviceSetting.getStart() != null) {
                textTimeBegin.setText(timeFormat.format(deviceSetting.getStart()));
            }
            if (deviceSetting.getEnd() != null) {
                textTimeEnd.setText(timeFormat.format(deviceSetting.getEnd()));
            }
        }
    }

    private void showTimePicker(final TextView textView, int titleResId) {
        InputDialogHolder.InputDialogBuilder builder = new InputDialogHolder.InputDialogBuilder(this);
        builder.setTimeView(textView);
        builder.setTitle(titleResId);
        builder.setPositiveButton(R.string.confirm, new InputDialogHolder.InputDialogCallback() {
            @Override
            public void onConfirm(String hour, String minute, String second) {
                // The picked time is written into the label first, because saveSettings reads the
                // times back from the labels.
                textView.setText(hour + ":" + minute);
                saveSettings();
            }
        });
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Records the alert state as a statistic, then replaces newSetting with a config built from
     * the current widgets.
     */
    private void saveSettings() {

        if (togglebtnNotification.isChecked()) {
            StatisticsUtil.onEventConfigUbang("布防警报设置：开");
        } else {
            StatisticsUtil.onEventConfigUbang("布防警报设置：关");
        }

        newSetting = new DeviceConfig();
        newSetting.setDevice(familyId);
        newSetting.setEnable(togglebtnNotification.isChecked());
        newSetting.setNo_disturb(togglebtnWifiplugPower.isChecked());
        // Times are attached only when both toggles are on. If both parse they are sent. If
        // exactly one parses, a toast names the missing one and nothing is sent. If neither
        // parses, the config is sent without times.
        if (togglebtnNotification.isChecked() && togglebtnWifiplugPower.isChecked()) {
            Date start = parseTime(textTimeBegin);
            Date end = parseTime(textTimeEnd);
            if (start != null && end != null) {
                newSetting.setStart(start);
                newSetting.setEnd(end);
            } else if (start != null || end != null) {
                if (start == null)
                    ToastUtil.show(this, getString(R.string.eda_rf_setting_security_set_no_start));
                else
                    ToastUtil.show(this, getString(R.string.eda_rf_setting_security_set_no_end));
                // newSetting already holds the toggle states, so this only re-enables the toggles
                // and restores their background.
                refreshViews();
                return;
            }
        }
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(R.string.eda_rf_setting_security_ing);
        }
        progressDialog.show();
        RfEventClient rfEventClient = new RfEventClient(this);
        // Captured because a later save may replace newSetting before this callback runs; the
        // success event must carry this request's config.
        final DeviceConfig sentSetting = newSetting;
        rfEventClient.saveSecuritySetting(newSetting, new IconCallback.SaveCallback2() {
            @Override
            public void onSaved(int result) {
                if (result == 0) {
                    new Event(31158, sentSetting).send();
                } else {
                    // The failure event carries no object, and its handler does not read one.
                    new Event(31159).send();
                }
            }
        });
    }

    /**
     * Combines today's date with the label's "HH:mm", so "22:30" becomes today's date followed by
     * " 22:30:00". The placeholder "--:--" yields null, and an unparsable label is logged and also
     * yields null.
     */
    private Date parseTime(TextView textView) {
        // The same pattern formats now, whose date part is cut off at the space, and parses the
        // combined string.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = new Date();
        String now = format.format(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        String dateTimeString = now.split(" ")[0] + " " + textView.getText() + ":00";
        if (!textView.getText().toString().equals("--:--")) {
            Date useDate = null;
            try {
                useDate = format.parse(dateTimeString);
                return useDate;
            } catch (Exception e) {
                Log.e("定时任务", e.toString());
            }
        }

        return null;
    }
}
