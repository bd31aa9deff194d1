/*
 * Shows and edits three settings of one remote read from VariableManager: an on/off switch, an
 * interval shown in whole minutes but stored in milliseconds, and a send count. Saving checks both
 * fields are plain digit strings, writes the settings, sets the sends count to 0 and the subtract
 * count to the new count, then closes; bad input shows a toast and keeps the screen open.
 */
package com.ixtetro.airadvancedset;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.elnotra.SingleClickListener;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.IControlBaseActivity;
import com.ixtetro.icontrol.R;

/**
 * Advanced settings of one air conditioner (its remote id in "intent_params_scene_id", its name
 * in "com.elnotra.broadcast.displayed_remote_name"): whether the advanced control is on, the
 * interval between sends in minutes and how many times to send. Stored per remote through
 * VariableManager.
 */
public class AIRAdvanceSetActivity extends IControlBaseActivity {

    /**
     * Null when the intent lacks the extra; save then closes without writing anything.
     */
    private String remoteId;

    private CompoundButton operationSwitch;
    private EditText intervalEdit;
    private EditText countEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_advance_set);
        StatusBarUtil.setStatusBar(this);
        // Must come before initContentView, which loads the stored values by this id.
        remoteId = getIntent().getStringExtra("intent_params_scene_id");
        initContentView();
    }

    @Override
    protected void initContentView() {
        String name = getIntent().getStringExtra("com.elnotra.broadcast.displayed_remote_name");
        ((TextView) findViewById(R.id.txtview_title)).setText(name == null ? getString(R.string.air_advance_on_str) : name);
        findViewById(R.id.rlayout_left_btn).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });

        operationSwitch = (CompoundButton) findViewById(R.id.switch_air_operation);
        intervalEdit = (EditText) findViewById(R.id.edittext_air_interval);
        countEdit = (EditText) findViewById(R.id.edittext_air_count);

        VariableManager manager = VariableManager.getInstance();
        operationSwitch.setChecked(manager.isAirOperation(remoteId));
        // Integer division truncates, so 150000 ms shows as 2 minutes.
        intervalEdit.setText(String.valueOf(manager.getAirIntervalTime(remoteId) / 60000L));
        countEdit.setText(String.valueOf(manager.getAirCountNumber(remoteId)));

        findViewById(R.id.btn_air_save).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                save();
            }
        });
    }

    private void save() {
        if (remoteId == null) {
            finish();
            return;
        }
        String interval = intervalEdit.getText().toString().trim();
        String count = countEdit.getText().toString().trim();
        // isDigitsOnly is true for an empty string, hence the isEmpty checks; it also rejects
        // signs and decimal points, so only non-negative whole numbers reach parsing.
        if (TextUtils.isEmpty(interval) || TextUtils.isEmpty(count) || !TextUtils.isDigitsOnly(interval) || !TextUtils.isDigitsOnly(count)) {
            ToastUtil.show(this, getString(R.string.air_advance_input_error));
            return;
        }
        long intervalMinutes;
        int countNumber;
        // Digits alone can still overflow, e.g. a count of 3000000000 exceeds int and lands in the
        // catch.
        try {
            intervalMinutes = Long.parseLong(interval);
            countNumber = Integer.parseInt(count);
        } catch (NumberFormatException e) {
            ToastUtil.show(this, getString(R.string.air_advance_input_error));
            return;
        }
        VariableManager manager = VariableManager.getInstance();
        manager.setAirOperation(remoteId, operationSwitch.isChecked());
        // Back to milliseconds: 5 minutes is stored as 300000.
        manager.setAirIntervalTime(remoteId, intervalMinutes * 60000L);
        manager.setAirCountNumber(remoteId, countNumber);
        // A new setting starts a new round: nothing sent yet.
        manager.setAirSendsCountNumber(remoteId, 0);
        // Starts equal to the new total count.
        manager.setAirSubtractCountNumber(remoteId, countNumber);
        finish();
    }
}
