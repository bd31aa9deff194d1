/*
 * Lists the RF devices from RfDeviceManager whose type is a detector type and shows their model
 * names. A tap sends the chosen one back as a scene condition and closes the page. An incoming
 * condition, given as JSON in the extra "condition", is parsed in onCreate. It is kept only so
 * that pick can copy its time window and days into the new condition. The names list and the
 * detectors field are filled in the same loop, so a row's position indexes straight into
 * detectors.
 */
package com.ixtetro.smartscene.detector;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.smartscene.addscene.SmartSceneAddPresenter;
import com.ixtetro.smartscene.bean.SmartSceneCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the RF detector whose alarm starts a scene (body 6, general 5, door 3, gas 12, smoke 11),
 * from the RF devices the user's gateways learned. The picked detector goes back as event 32114
 * with a condition of type 2.
 */
public class SmartSceneDetectorConditionActivity extends BaseActivity {

    static final int CONDITION_DETECTOR = 2;
    /**
     * isDetector matches types against this array by a linear scan, so adding a value here makes
     * devices of that type appear in the list.
     */
    static final int[] DETECTOR_TYPES = {6, 5, 3, 12, 11};

    SmartSceneCondition condition;
    /**
     * Kept parallel to the adapter's name list: index i in both is the same device, which the item
     * click relies on.
     */
    List<RfDevice> detectors = new ArrayList<RfDevice>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_scene_detector);
        StatusBarUtil.applyStatusBar(this);

        // When the extra is absent, condition stays null and pick sends a condition without start
        // time, end time or day.
        String json = getIntent().getStringExtra("condition");
        if (json != null) {
            condition = JSON.parseObject(json, SmartSceneCondition.class);
        }

        ((TextView) findViewById(R.id.txtview_title)).setText(R.string.rf_open_detector);
        findViewById(R.id.rlayout_right_btn).setVisibility(View.GONE);
        findViewById(R.id.rlayout_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A null list from the manager is treated as no devices, which leaves the empty-state text
        // showing.
        List<RfDevice> devices = RfDeviceManager.getInstance().getDevices();
        List<String> names = new ArrayList<String>();
        if (devices != null) {
            for (RfDevice device : devices) {
                if (isDetector(device.getType())) {
                    detectors.add(device);
                    names.add(device.getModel());
                }
            }
        }
        TextView noneText = (TextView) findViewById(R.id.text_detector_none);
        noneText.setText(R.string.smart_scene_no_detector);
        // The empty-state text shows only when the filter found no detector, even if other RF
        // devices exist.
        noneText.setVisibility(detectors.isEmpty() ? View.VISIBLE : View.GONE);

        ListView listView = (ListView) findViewById(R.id.list_detectors);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps onto detectors because names got exactly one entry per added
                // detector, in the same order.
                pick(detectors.get(position));
            }
        });
    }

    private static boolean isDetector(int type) {
        for (int t : DETECTOR_TYPES) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * The start and end of the alarm window are kept from the condition that came in.
     */
    private void pick(RfDevice device) {
        SmartSceneCondition result = new SmartSceneCondition();
        result.setType(CONDITION_DETECTOR);
        result.setRf_device_type(device.getType());
        result.setRf_device_name(device.getModel());
        if (condition != null) {
            result.setStart_time(condition.getStart_time());
            result.setEnd_time(condition.getEnd_time());
            result.setDay(condition.getDay());
        }
        // The condition reaches the caller only through this event; no result is set on the
        // activity before finish.
        new Event(SmartSceneAddPresenter.EVENT_CONDITION, result).send();
        finish();
    }
}
