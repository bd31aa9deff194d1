/*
 * Hands a sensor data load result, requested by SensorRefreshTask, to a SensorDataUpdater posted
 * on the fragment's handler, so the row's views are updated on that handler's thread.
 */
package com.elnotra.view.fragment;

import com.ixtetro.network.service.PlugNetworkCallbacks;
import com.ixtetro.plug.bean.SensorData;

import java.util.List;

class SensorDataCallback implements PlugNetworkCallbacks.OnSensorDataListener {
    final SensorRefreshTask task;

    SensorDataCallback(SensorRefreshTask task) {
        this.task = task;
    }

    @Override
    public void onSensorDataLoaded(int resultCode, List<SensorData> sensors) {
        task.listener.fragment.handler.post(new SensorDataUpdater(this, resultCode, sensors));
    }
}
