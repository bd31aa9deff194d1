package com.elnotra.view.fragment;

import android.widget.AdapterView;
import android.widget.TextView;

import com.ixtetro.network.service.PlugNetworkService;
import com.ixtetro.wifi.plug.WifiPlug;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runs off the UI thread and asks for up to 10 sensor readings between start and end. The plug is
 * looked up by position at tap time, when the task is created.
 */
class SensorRefreshTask implements Runnable {
    final WifiPlugItemClickListener listener;
    final long startTime;
    final long endTime;
    final PlugNetworkService plugService;
    final AdapterView listView;
    final int position;
    final TextView tempView;
    final WifiPlug plug;

    SensorRefreshTask(WifiPlugItemClickListener listener, long startTime, long endTime, PlugNetworkService plugService, AdapterView listView,
                      int position, TextView tempView) {

        this.listener = listener;
        this.startTime = startTime;
        this.endTime = endTime;
        this.plugService = plugService;
        this.listView = listView;
        this.position = position;
        this.tempView = tempView;
        this.plug = (WifiPlug) listView.getItemAtPosition(position);
    }

    @Override
    public void run() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String sStart = format.format(new Date(startTime));
        Date dStart = new Date(startTime);
        Date dEnd = new Date(endTime);
        plugService.loadSensorData(plug.getToken(), 10, dStart, dEnd, new SensorDataCallback(this)
                );
    }
}
