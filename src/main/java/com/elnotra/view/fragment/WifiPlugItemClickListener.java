/*
 * Handles taps on plug rows for WifiPlugFragment. It updates WifiPlugManager's current plug data
 * and starts UbangMainActivity. Then, for fragment type 0, it either starts a SensorRefreshTask on
 * a new thread or reuses the last cached reading. The task's result returns through
 * SensorDataCallback and SensorDataUpdater on the fragment's handler.
 */
package com.elnotra.view.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayoutItem;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.PlugCurrentData;
import com.elnotra.util.TimeUtils;
import com.elnotra.view.ErrorToaster;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.network.service.PlugNetworkService;
import com.ixtetro.plug.bean.SensorData;
import com.ixtetro.ubang.main.UbangMainActivity;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Makes the tapped plug the current one, marks it open and opens its page with its controls. For
 * type 0 it also refreshes the temperature shown in the row.
 */
class WifiPlugItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * SensorRefreshTask and SensorDataCallback reach the fragment's handler through this field.
     */
    final WifiPlugFragment fragment;

    WifiPlugItemClickListener(WifiPlugFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's ExpandableLayoutItem is found by a tag equal to that class's name.
        ExpandableLayoutItem item = (ExpandableLayoutItem) view.findViewWithTag(ExpandableLayoutItem.class.getName());
        // The list opens or closes the row before it calls here: a row not open was just closed.
        if (!item.isOpened()) {
            return;
        }
        if (!SystemUtils.isNetworkAvailable()) {
            return;
        }

        // Three cases: with no current plug, new data holding the tapped plug is stored; if the
        // current plug has the same token, only its open flag is set; with another plug current,
        // the data is replaced.
        if (WifiPlugManager.getInstance().getCurrentData().getWifiPlug() == null) {
            PlugCurrentData plugCurrentData = new PlugCurrentData();
            plugCurrentData.setWifiPlug((WifiPlug) parent.getItemAtPosition(position));
            plugCurrentData.setWifiplugopen(true);
            WifiPlugManager.getInstance().setCurrentData(plugCurrentData);
        } else if (WifiPlugManager.getInstance().getCurrentData().getWifiPlug() != null && WifiPlugManager
                .getInstance().getCurrentData()
                .getWifiPlug().getToken().equals(((WifiPlug) parent.getItemAtPosition(position))
                        .getToken())) {
            WifiPlugManager.getInstance().getCurrentData().setWifiplugopen(true);
        } else {
            PlugCurrentData plugCurrentData = new PlugCurrentData();
            plugCurrentData.setWifiPlug((WifiPlug) parent.getItemAtPosition(position));
            plugCurrentData.setWifiplugopen(true);
            WifiPlugManager.getInstance().setCurrentData(plugCurrentData);
        }
        fragment.startActivity(new Intent(fragment.getActivity(), UbangMainActivity.class));
        // Only type 0 goes on to refresh the row's temperature.
        if (fragment.getType() != 0) {
            return;
        }
        PlugNetworkService plugNetworkService = new PlugNetworkService(IControlApplication.getAppContext());
        Calendar calendar = Calendar.getInstance();
        // The request window is the last 1000 * 60 * 10 = 600000 ms, ten minutes before now.
        long startTime = calendar.getTime().getTime() - 1000 * 60 * 10;
        final long endTime = calendar.getTime().getTime();
        TextView txtview_now_temp = (TextView) view
                .findViewById(R.id.txtview_now_temp);
        List<SensorData> sensors = ((WifiPlug) parent.getItemAtPosition(position)).getSensorDatas();
        // reload when there is no reading yet or the last one is older than a minute
        boolean shouldLoadSensor2 = sensors != null && sensors.size() > 0 ? TimeUtils
                .isExpired(sensors.get(sensors.size() - 1).getAt(), 60) : true;
        if (shouldLoadSensor2) {
            Runnable runnable = new SensorRefreshTask(this, startTime, endTime, plugNetworkService, parent, position, txtview_now_temp);

            new Thread(runnable).start();
        } else {
            // The last reading is repeated with the current time. With 10 or more readings the
            // oldest is removed first, so a list of 10 stays at 10. The list returned by
            // getSensorDatas is changed before it is shown.
            SensorData lastSensorData = sensors.get(sensors.size() - 1);
            SensorData sensorData = new SensorData();
            sensorData.setDevice_token(lastSensorData.getDevice_token());
            sensorData.setAt(new Date());
            sensorData.setType(lastSensorData.getType());
            sensorData.setValue(lastSensorData.getValue());
            if (sensors.size() >= 10) {
                sensors.remove(0);
            }
            sensors.add(sensorData);
            ErrorToaster.showSensorData((WifiPlug) parent.getItemAtPosition(position), txtview_now_temp, null, sensors);
        }
    }
}
