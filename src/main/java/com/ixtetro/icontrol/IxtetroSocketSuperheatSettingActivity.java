/*
 * Shows a wifi plug's live temperature and lets the user change its superheat threshold. Before
 * building the views, onCreate gathers the plug, the temperature passed by the caller and the
 * stored threshold. It then starts a PlugSession whose sensor callback refreshes the live reading.
 * The edit button toggles between viewing and editing: in edit mode the slider picks a threshold,
 * and a second press sends it to the plug on a background thread. The result is posted back
 * through the handler, which updates the UI and stores the new value locally.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotra.util.VariableManager;
import com.elnotra.view.ErrorToaster;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.material.Slider;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.tiaqiaa.plug.PlugCallbacks;
import com.ixtetro.plug.bean.PlugSensor;
import com.ixtetro.plug.bean.SensorData;
import com.ixtetro.plug.impl.PlugSession;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.List;

public class IxtetroSocketSuperheatSettingActivity extends BaseActivity {

    private static final String TAG = "IxtetroSocketSuperheatSettingActivity";
    /**
     * True while the slider is shown; it decides whether the edit button opens editing or sends
     * the chosen value.
     */
    private boolean isEditing = false;
    private TextView tempText;
    private TextView tempDegreeText;
    private RelativeLayout leftButton;
    private Button editButton;
    private Slider slider;
    private LoadingDialog progressDialog;

    private WifiPlug wifiPlug;
    /**
     * Temperature from the TEMP extra, displayed as is; 0 means the caller gave none.
     */
    private double temp;
    /**
     * Threshold last saved for this plug, in whole degrees; falls back to 55 when the manager
     * returns 0.
     */
    private int savedTemp;
    private int targetTemp;
    /**
     * Lowest threshold offered; slider positions are offsets above it, so slider value 0 means 45
     * degrees.
     */
    private int minTemp = 45;

    /**
     * Created in onCreate on the main thread, so posting to it moves sensor and API results onto
     * that thread before views are touched.
     */
    private Handler handler;
    private PlugSession plugController;
    private PlugSession.SensorCallback plugListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ixtetro_socket_superheat_setting);
        StatusBarUtil.init(this);
        wifiPlug = WifiPlugManager.getInstance().getCurrentDevice().getWifiPlug();
        temp = getIntent().getDoubleExtra("TEMP", 0);
        savedTemp = WifiPlugManager.getInstance().getSuperheatTemp(wifiPlug);
        if (savedTemp == 0) savedTemp = 55;
        targetTemp = savedTemp;
        handler = new Handler();

        plugController = new PlugSession(wifiPlug, this);

        // Views are built only after temp and savedTemp are set, because initViews reads both.
        initViews();
        initListeners();

        plugListener = new PlugSession.SensorCallback() {
            @Override
            public void onSensorData(int syncratio, List<PlugSensor> plugSensors, String reserved) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SensorData tempData = ErrorToaster.findTempData(wifiPlug, plugSensors);
                        if (tempData != null) {
                            // Sensor values arrive in tenths of a degree: a raw 523 is shown as
                            // 52.3℃.
                            double temp = tempData.getValue() / 10.0;
                            tempText.setText(temp + "℃");
                        }
                    }
                });
            }

            @Override
            public void onStoredSensorData(int syncratio, List<PlugSensor> plugSensors, String reserved) {

            }
        };
        plugController.setSensorCallback(plugListener);
        plugController.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the session only if it reports running, then releases both the session and its
        // callback.
        if (plugController != null && plugController.isRunning()) {
            plugController.stop();
            plugController = null;
            plugListener = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the session only when it reports not running, so a running session is not started
        // twice.
        if (!plugController.isRunning()) {
            plugController.start();
        }
    }

    protected void initListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IxtetroSocketSuperheatSettingActivity.super.onBackPressed();
            }
        });
        slider.setOnValueChangedListener(new Slider.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                // The slider value is an offset: 10 gives 45 + 10 = 55 degrees, shown at once but
                // not sent until the edit button is pressed again.
                targetTemp = value + minTemp;
                tempDegreeText.setText(targetTemp + "℃");
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    //点击完成，发送目标温度的命令
                    if (progressDialog != null) {
                        progressDialog.setMessage(R.string.ixtetro_wifiplug_superheat_setting);
                        progressDialog.show();
                    }

                    // The request runs off the UI thread and reads the current user's token, so a
                    // signed-in user is expected here.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            final WifiPlugApi api = WifiPlugApi.getInstance(VariableManager.getInstance().getCurrentUser().getToken(), wifiPlug, getApplicationContext());

                            // The threshold is sent multiplied by ten, the same factor the sensor
                            // readings are divided by: 55 degrees goes out as 550.
                            api.setSuperheatTemp(targetTemp * 10, new PlugCallbacks.ResultCallback() {

                                @Override
                                public void onResult(final int errcode) {
                                    Log.e(TAG, " errcode : " + errcode);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            // Only error code 0 leaves edit mode and stores the
                                            // threshold locally in whole degrees. On failure the
                                            // slider stays open so the value can be sent again.
                                            if (errcode == 0) {
                                                isEditing = false;
                                                editButton.setText(getString(R.string.public_edit));
                                                slider.setVisibility(View.GONE);
                                                WifiPlugManager.getInstance().saveSuperheatTemp(wifiPlug, targetTemp);
                                            } else {
                                                Toast.makeText(IxtetroSocketSuperheatSettingActivity.this, getString(R.string.ixtetro_wifiplug_superheat_set_error), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }).start();

                } else {
                    isEditing = true;
                    editButton.setText(getString(R.string.KeyType_setting));
                    slider.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    protected void initViews() {
        progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        // Tapping outside cannot close the dialog while the request is pending.
        progressDialog.setCanceledOnTouchOutside(false);
        TextView title = (TextView) findViewById(R.id.txtview_title);
        leftButton = (RelativeLayout) findViewById(R.id.rlayout_left_btn);
        RelativeLayout rightButton = (RelativeLayout) findViewById(R.id.rlayout_right_btn);
        tempText = (TextView) findViewById(R.id.txt_temp);
        tempDegreeText = (TextView) findViewById(R.id.txt_temp_degree);
        editButton = (Button) findViewById(R.id.btn_edit);
        slider = (Slider) findViewById(R.id.slider);

        title.setText(getString(R.string.ixtetro_wifiplug_now_temp));
        rightButton.setVisibility(View.GONE);
        // Without a TEMP extra, the reading shows a placeholder until the first sensor callback
        // arrives.
        if (temp == 0) {
            tempText.setText("...");
        } else {
            tempText.setText(temp + "℃");
        }
        tempDegreeText.setText(savedTemp + "℃");

        slider.setVisibility(View.GONE);
        // Places the slider at the saved threshold's offset: a saved 55 gives slider value 10.
        slider.setValue(savedTemp - minTemp);
    }

}
