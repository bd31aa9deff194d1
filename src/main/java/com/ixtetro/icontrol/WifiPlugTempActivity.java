/*
 * Shows the room temperature the current plug reports and edits the plug's constant-temperature
 * task. onCreate fills the form from the task last stored locally for the plug's token. It shows
 * the plug's last known sensor data, then starts a PlugSession whose sensor callbacks update the
 * reading. save sends the form to the plug through WifiPlugApi and stores it locally only when the
 * plug accepts it, so the form next opens with what the plug last confirmed. onDestroy stops the
 * session.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotra.view.ErrorToaster;
import com.ixtetro.plug.bean.PlugSensor;
import com.ixtetro.plug.bean.SensorData;
import com.ixtetro.plug.impl.PlugSession;
import com.elnotra.app.IControlApplication;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;
import com.ixtetro.wifi.plug.impl.WifiPlugLocalStore;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;
import com.tiaqiaa.plug.PlugCallbacks;

import java.util.List;

/**
 * The room temperature the current plug measures, and its constant-temperature task: the plug
 * keeps the room at the set temperature with the air conditioner it drives.
 */
public class WifiPlugTempActivity extends IControlBaseActivity {

    /**
     * Read once in onCreate from WifiPlugManager's current data; when null the form stays empty
     * and save does nothing.
     */
    private WifiPlug wifiPlug;
    /**
     * Stays null when there is no plug, which is why onDestroy checks it before stopping.
     */
    private PlugSession session;
    /**
     * Created in onCreate, so it belongs to the UI thread's looper; sensor callbacks post through
     * it before touching views.
     */
    private Handler handler;
    private TextView txtviewNowTemp;
    private CheckBox checkboxConstTemp;
    private EditText edittextConstTemp;

    /**
     * The constant-temperature task of a plug: on or off, and the temperature in degrees.
     */
    public static class ConstTempResult {

        private boolean enable;
        private int temp;

        public ConstTempResult() {
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public int getTemp() {
            return temp;
        }

        public void setTemp(int temp) {
            this.temp = temp;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_plug_temp);
        handler = new Handler();
        wifiPlug = WifiPlugManager.getInstance().getCurrentData().getWifiPlug();
        ((TextView) findViewById(R.id.txtview_title)).setText(wifiPlug == null ? "" : wifiPlug.getName());
        txtviewNowTemp = (TextView) findViewById(R.id.txtview_now_temp);
        checkboxConstTemp = (CheckBox) findViewById(R.id.checkbox_const_temp);
        edittextConstTemp = (EditText) findViewById(R.id.edittext_const_temp);
        findViewById(R.id.rlayout_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((Button) findViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // The click listeners are set before this return, so back still works without a plug.
        if (wifiPlug == null) {
            return;
        }
        // Keyed by the plug's token; null means nothing was saved yet and the form is left blank.
        ConstTempResult result = WifiPlugLocalStore.INSTANCE.getConstTempResult(wifiPlug.getToken());
        if (result != null) {
            checkboxConstTemp.setChecked(result.isEnable());
            edittextConstTemp.setText(String.valueOf(result.getTemp()));
        }
        ErrorToaster.showSensorData(wifiPlug, txtviewNowTemp, null, wifiPlug.getSensorDatas());
        session = new PlugSession(wifiPlug, this);
        session.setSensorCallback(new PlugSession.SensorCallback() {
            @Override
            public void onSensorData(int syncratio, final List<PlugSensor> plugSensors, String reserved) {
                // The view update is posted so that it runs on the UI thread whatever thread
                // delivers the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SensorData data = ErrorToaster.findTempData(wifiPlug, plugSensors);
                        if (data != null) {
                            // Readings are in tenths of a degree: a value of 265 shows as 26.5℃. A
                            // list with no temperature entry leaves the last text in place.
                            txtviewNowTemp.setText(data.getValue() / 10.0 + "℃");
                        }
                    }
                });
            }

            @Override
            public void onStoredSensorData(int syncratio, List<PlugSensor> plugSensors, String reserved) {
                // Stored readings are shown exactly like live ones.
                onSensorData(syncratio, plugSensors, reserved);
            }
        });
        session.start();
    }

    private void save() {
        // An empty field sends nothing and keeps the screen open.
        if (wifiPlug == null || edittextConstTemp.getText().length() == 0) {
            return;
        }
        final ConstTempResult result = new ConstTempResult();
        result.setEnable(checkboxConstTemp.isChecked());
        result.setTemp(Integer.parseInt(edittextConstTemp.getText().toString()));
        // The plug takes tenths of a degree, like the readings, so an entry of 26 is sent as 260
        // while the local copy keeps 26.
        WifiPlugApi.getInstance(WifiPlugApi.userToken(IControlApplication.getAppContext()), wifiPlug, this)
                .setConstTemp(result.isEnable(), result.getTemp() * 10, new PlugCallbacks.Callback() {
                    @Override
                    public void onResult(int code) {
                        // Code 0 is success. Only then is the task stored and the screen closed,
                        // so a rejected send leaves the stored task and the open form unchanged.
                        if (code == 0) {
                            WifiPlugLocalStore.INSTANCE.saveConstTempResult(wifiPlug.getToken(), result);
                            finish();
                        } else {
                            ErrorToaster.show(WifiPlugTempActivity.this, code);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (session != null) {
            session.stop();
        }
    }
}
