/*
 * Loads the incoming condition and shows it in a manual/timing selector, a 24-hour time picker and
 * seven day checkboxes. On save it builds a fresh condition from these widgets, posts it as an
 * event and finishes. showType keeps condition's type in step with the selector, and save reads
 * that type to decide whether the time and days are taken. Choosing detector hands the current
 * condition to the detector page and closes this one.
 */
package com.ixtetro.smartscene.trigger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.smartscene.addscene.SmartSceneAddPresenter;
import com.ixtetro.smartscene.bean.SmartSceneCondition;
import com.ixtetro.smartscene.detector.SmartSceneDetectorConditionActivity;

import java.util.Calendar;

/**
 * Picks what starts a scene: by hand (type 0) or at a time (type 1: the alarm time and the days of
 * the week, bit 0 Sunday to bit 6 Saturday, none meaning once). Detectors are picked on
 * SmartSceneDetectorConditionActivity. The condition comes in as JSON under "condition" and goes
 * back as event 32114.
 */
public class SmartSceneTriggerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Supplies the starting type, time and days; showType then updates its type, save reads that
     * type, and the whole object goes to the detector page.
     */
    SmartSceneCondition condition;

    RelativeLayout leftButton;
    RelativeLayout rightButton;
    TextView titleText;
    TextView rightText;
    RelativeLayout manualLayout;
    RelativeLayout timingLayout;
    RelativeLayout detectorLayout;
    LinearLayout timeLayout;
    TimePicker timePicker;
    /**
     * Index i matches bit i of the day mask, in the order of dayIds and dayNames.
     */
    CheckBox[] dayChecks = new CheckBox[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_scene_trigger);
        StatusBarUtil.applyStatusBar(this);

        String json = getIntent().getStringExtra("condition");
        if (json != null) {
            condition = JSON.parseObject(json, SmartSceneCondition.class);
        }
        // A missing extra, a null parse result or a type above 1 is swapped for a new
        // SmartSceneCondition, so the page starts from that object's defaults instead.
        if (condition == null || condition.getType() > 1) {
            condition = new SmartSceneCondition();
        }

        leftButton = (RelativeLayout) findViewById(R.id.rlayout_left_btn);
        rightButton = (RelativeLayout) findViewById(R.id.rlayout_right_btn);
        titleText = (TextView) findViewById(R.id.txtview_title);
        rightText = (TextView) findViewById(R.id.txtbtn_right);
        manualLayout = (RelativeLayout) findViewById(R.id.rlayout_trigger_manual);
        timingLayout = (RelativeLayout) findViewById(R.id.rlayout_trigger_timing);
        detectorLayout = (RelativeLayout) findViewById(R.id.rlayout_trigger_detector);
        timeLayout = (LinearLayout) findViewById(R.id.llayout_trigger_time);
        timePicker = (TimePicker) findViewById(R.id.timepicker_trigger);
        int[] dayIds = {R.id.check_day_0, R.id.check_day_1, R.id.check_day_2, R.id.check_day_3,
                R.id.check_day_4, R.id.check_day_5, R.id.check_day_6};
        int[] dayNames = {R.string.ixtetro_week_sun, R.string.ixtetro_week_mon, R.string.ixtetro_week_tues,
                R.string.ixtetro_week_wed, R.string.ixtetro_week_thur, R.string.ixtetro_week_fri, R.string.ixtetro_week_sat};
        for (int i = 0; i < 7; i++) {
            dayChecks[i] = (CheckBox) findViewById(dayIds[i]);
            dayChecks[i].setText(dayNames[i]);
            // Checks day i when bit i of the mask is set; a mask of 34 (binary 0100010), for
            // example, checks Monday and Friday.
            dayChecks[i].setChecked(((condition.getDay() >> i) & 1) == 1);
        }

        titleText.setText(R.string.smart_scene_trigger);
        rightText.setText(R.string.public_save);
        findViewById(R.id.imgbtn_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.text_trigger_manual)).setText(R.string.smart_scene_trigger_manual);
        ((TextView) findViewById(R.id.text_trigger_timing)).setText(R.string.smart_scene_trigger_timing);
        ((TextView) findViewById(R.id.text_trigger_detector)).setText(R.string.rf_open_detector);
        timePicker.setIs24HourView(true);
        // Only the hour and minute of a stored time are shown; without one, the picker keeps its
        // own starting time.
        if (condition.getAlarm_time() != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(condition.getAlarm_time());
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
        }
        showType(condition.getType());

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        manualLayout.setOnClickListener(this);
        timingLayout.setOnClickListener(this);
        detectorLayout.setOnClickListener(this);
    }

    /**
     * Sets condition's type first, so save and the detector page see the choice, then shows the
     * time block only for type 1 and marks the chosen row as selected.
     */
    private void showType(int type) {
        condition.setType(type);
        timeLayout.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        manualLayout.setSelected(type == 0);
        timingLayout.setSelected(type == 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlayout_left_btn:
                onBackPressed();
                break;
            case R.id.rlayout_trigger_manual:
                showType(0);
                break;
            case R.id.rlayout_trigger_timing:
                showType(1);
                break;
            // Passes the condition as it stands, type included, and finishes this page so the
            // detector page takes its place in the flow.
            case R.id.rlayout_trigger_detector: {
                Intent intent = new Intent(this, SmartSceneDetectorConditionActivity.class);
                intent.putExtra("condition", JSON.toJSONString(condition));
                startActivity(intent);
                finish();
                break;
            }
            case R.id.rlayout_right_btn:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * A timing trigger gets the picked time of today and the checked days.
     */
    private void save() {
        // A new object is built instead of editing condition, so a manual save carries no alarm
        // time or days left over from the loaded one.
        SmartSceneCondition result = new SmartSceneCondition();
        result.setType(condition.getType());
        if (condition.getType() == 1) {
            Calendar calendar = Calendar.getInstance();
            // The date stays today's; the picked hour and minute replace the current ones and
            // seconds and milliseconds are zeroed, so a pick of 07:30 gives today at 07:30:00.000.
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            calendar.set(Calendar.MINUTE, timePicker.getMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            result.setAlarm_time(calendar.getTime());
            int day = 0;
            // Rebuilds the mask from the boxes: Sunday and Saturday checked give 1 | 64 = 65, and
            // nothing checked leaves 0.
            for (int i = 0; i < 7; i++) {
                if (dayChecks[i].isChecked()) {
                    day |= 1 << i;
                }
            }
            result.setDay(day);
            result.setRf_device_name(getString(R.string.smart_scene_trigger_timing));
        } else {
            result.setRf_device_name(getString(R.string.smart_scene_trigger_manual));
        }
        // Posts the result under SmartSceneAddPresenter.EVENT_CONDITION, then closes; nothing goes
        // back through an activity result.
        new Event(SmartSceneAddPresenter.EVENT_CONDITION, result).send();
        finish();
    }
}
