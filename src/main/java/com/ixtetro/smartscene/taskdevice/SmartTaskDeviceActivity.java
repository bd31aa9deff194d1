/*
 * Builds an ordered list of task devices once in onCreate, shows their names in a list and opens
 * the next task page for the tapped one. The names are gathered from the devices list in the same
 * order, so a tapped row's position indexes straight into devices. The activity joins
 * IControlApplication.flowActivities on create and leaves it on destroy, so the task flow can
 * reach it to close it.
 */
package com.ixtetro.smartscene.taskdevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.smartscene.bean.TaskDevice;
import com.ixtetro.smartscene.securitykey.SecurityTaskConfigActivity;
import com.ixtetro.smartscene.taskconfig.TaskConfigActivity;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The first step of a new task: what carries it out. The current IR device (type 1, no token, a
 * remote key is picked next), each RF device the user's gateways learned except the detectors
 * (type 4, its gateway's token and its address), each Wi-Fi plug's IR emitter, the U-bang
 * gateways' too (type 1, its token), each Wi-Fi plug but the U-bang gateways (type 5, its token:
 * its socket is switched next), and the gateway's security state (type 7). The picked device
 * goes to TaskConfigActivity as JSON under "intent_param_taskdevice". This page is finished with
 * the task pages once the task is made.
 */
public class SmartTaskDeviceActivity extends BaseActivity {

    static final int TYPE_IR = 1;
    static final int TYPE_RF = 4;
    static final int TYPE_PLUG = 5;
    static final int TYPE_SECURITY = 7;
    /**
     * RF device types that loadDevices leaves out; isDetector checks them one by one, so type 5 is
     * skipped while type 4 is kept.
     */
    static final int[] DETECTOR_TYPES = {6, 5, 3, 12, 11};

    /**
     * Filled by loadDevices in display order; row i of the list is devices.get(i).
     */
    List<TaskDevice> devices = new ArrayList<TaskDevice>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_task_device);
        StatusBarUtil.applyStatusBar(this);
        IControlApplication.flowActivities.add(this);

        ((TextView) findViewById(R.id.txtview_title)).setText(R.string.smart_scene_task_device);
        findViewById(R.id.rlayout_right_btn).setVisibility(View.GONE);
        findViewById(R.id.rlayout_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Must run before the names are gathered, since the adapter's rows come only from devices.
        loadDevices();
        List<String> names = new ArrayList<String>();
        for (TaskDevice device : devices) {
            names.add(device.getName());
        }
        ListView listView = (ListView) findViewById(R.id.list_task_devices);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(devices.get(position));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IControlApplication.flowActivities.remove(this);
    }

    /**
     * Appends entries in a fixed order: the phone IR first, then the RF devices, then for each
     * plug its IR entry followed by its plug entry, and the security entry last. For example, two
     * plugs A and B, with B of device type 2, give phone, RF entries, A IR, A, B IR, security.
     */
    private void loadDevices() {
        TaskDevice phone = new TaskDevice();
        phone.setType(TYPE_IR);
        // The empty token sets this entry apart from a plug's IR entry, which carries that plug's
        // token.
        phone.setToken("");
        phone.setName(getString(R.string.smart_scene_phone_ir));
        devices.add(phone);

        List<RfDevice> rfDevices = RfDeviceManager.getInstance().getDevices();
        // A null list from the manager just means no RF entries; the plug and security entries are
        // still added.
        if (rfDevices != null) {
            for (RfDevice rfDevice : rfDevices) {
                if (isDetector(rfDevice.getType())) {
                    continue;
                }
                TaskDevice device = new TaskDevice();
                device.setType(TYPE_RF);
                device.setToken(rfDevice.getOwnerId());
                device.setName(rfDevice.getModel());
                device.setAddress(rfDevice.getAddress());
                device.setDeviceType(rfDevice.getType());
                devices.add(device);
            }
        }

        for (WifiPlug plug : WifiPlugManager.getInstance().getPlugs()) {
            TaskDevice ir = new TaskDevice();
            ir.setType(TYPE_IR);
            ir.setToken(plug.getToken());
            ir.setName(getString(R.string.smart_scene_plug_ir, plug.getName()));
            devices.add(ir);
            // A plug of device type 2 gets only the IR entry above and no switchable plug entry.
            if (plug.getDevice_type() != 2) {
                TaskDevice device = new TaskDevice();
                device.setType(TYPE_PLUG);
                device.setToken(plug.getToken());
                device.setName(plug.getName());
                devices.add(device);
            }
        }

        TaskDevice security = new TaskDevice();
        security.setType(TYPE_SECURITY);
        security.setToken("");
        security.setName(getString(R.string.smartscene_security_response));
        devices.add(security);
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
     * The security entry goes to its own page without the device extra, and every other type goes
     * to TaskConfigActivity with the device as JSON. This page is not finished here, so backing
     * out of the next page returns to this list.
     */
    private void open(TaskDevice device) {
        Intent intent;
        if (device.getType() == TYPE_SECURITY) {
            intent = new Intent(this, SecurityTaskConfigActivity.class);
        } else {
            intent = new Intent(this, TaskConfigActivity.class);
            intent.putExtra("intent_param_taskdevice", JSON.toJSONString(device));
        }
        startActivity(intent);
    }
}
