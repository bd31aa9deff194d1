/*
 * On opening, takes the current plug from WifiPlugManager and shows the sleep task stored locally
 * for that plug's token. Saving builds a timer that powers the plug off at now plus the entered
 * minutes and sends it through WifiPlugApi. Only when the plug answers code 0 is the task stored
 * in WifiPlugLocalStore, with the id the plug returned, and shown. The stored id_seq is sent with
 * each new timer, or 0 when none is stored yet.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnotra.socket.SleepTaskResult;
import com.elnotra.view.ErrorToaster;
import com.ixtetro.plug.bean.PlugTimer;
import com.elnotra.app.IControlApplication;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;
import com.ixtetro.wifi.plug.impl.WifiPlugLocalStore;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Sleep mode of the current plug: after the set minutes the plug switches itself off, through a
 * delay timer stored on the plug (action 1201, power off).
 */
public class IxtetroSocketSleepActivity extends IControlBaseActivity {

    /**
     * Timer action that sets the plug's own power; its value is 1 on, 0 off.
     */
    public static final int ACTION_PLUG_POWER = 1201;

    /**
     * Null when no plug is current; the title is then empty, no task is shown and save does
     * nothing.
     */
    private WifiPlug wifiPlug;
    private TextView txtviewSleepState;
    private EditText edittextSleepMinutes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socket_sleep);
        wifiPlug = WifiPlugManager.getInstance().getCurrentData().getWifiPlug();
        ((TextView) findViewById(R.id.txtview_title)).setText(wifiPlug == null ? "" : wifiPlug.getName());
        txtviewSleepState = (TextView) findViewById(R.id.txtview_sleep_state);
        edittextSleepMinutes = (EditText) findViewById(R.id.edittext_sleep_minutes);
        findViewById(R.id.rlayout_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Only the local copy is read here; the plug itself is not asked.
        SleepTaskResult task = wifiPlug == null ? null : WifiPlugLocalStore.INSTANCE.getSleepTask(wifiPlug.getToken());
        if (task != null) {
            showTask(task);
        }
    }

    private void showTask(SleepTaskResult task) {
        // The state line and the input both show the stored minutes.
        txtviewSleepState.setText(String.format(getString(R.string.ixtetro_minutes), task.getMinutes()));
        edittextSleepMinutes.setText(String.valueOf(task.getMinutes()));
    }

    private void save() {
        // An empty field saves nothing and shows no message.
        if (wifiPlug == null || edittextSleepMinutes.getText().length() == 0) {
            return;
        }
        final int minutes = Integer.parseInt(edittextSleepMinutes.getText().toString());
        final SleepTaskResult old = WifiPlugLocalStore.INSTANCE.getSleepTask(wifiPlug.getToken());
        PlugTimer timer = new PlugTimer();
        timer.setId_seq(old == null ? 0 : old.getId_seq());
        timer.setTimerType(1);
        // An absolute time in Unix seconds; saving at 1,000,000 s with 30 minutes gives 1,000,000
        // + 30 * 60 = 1,001,800. The 60L keeps the product in long arithmetic.
        timer.setAt(new Date().getTime() / 1000 + minutes * 60L);
        PlugTimer.Action action = new PlugTimer.Action();
        action.setId(ACTION_PLUG_POWER);
        action.setValue(new ArrayList<>(Collections.singletonList(0)));
        timer.setAction(action);
        WifiPlugApi.getInstance(WifiPlugApi.userToken(IControlApplication.getAppContext()), wifiPlug, this).saveTimer(timer, new WifiPlugApi.TimerSaveCallback() {
            @Override
            public void onSaved(int code, int idSeq) {
                if (code == 0) {
                    SleepTaskResult task = new SleepTaskResult();
                    task.setId_seq(idSeq);
                    task.setMinutes(minutes);
                    WifiPlugLocalStore.INSTANCE.saveSleepTask(wifiPlug.getToken(), task);
                    showTask(task);
                } else {
                    ErrorToaster.show(IxtetroSocketSleepActivity.this, code);
                }
            }
        });
    }
}
