/*
 * Applies one sensor load result to the tapped plug's row. For result code 10000 it converts the
 * raw list with ErrorToaster.toSensorDatas, stores the readings on the plug and shows them. For
 * any other code it shows the plug's cached readings, but only when the plug has some and its
 * token equals that of WifiPlugManager's current plug; otherwise the row is left unchanged.
 */
package com.elnotra.view.fragment;

import com.elnotra.view.ErrorToaster;
import com.ixtetro.plug.bean.SensorData;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.List;

class SensorDataUpdater implements Runnable {
    final SensorDataCallback callback;
    final int resultCode;
    final List sensorList;

    SensorDataUpdater(SensorDataCallback callback, int resultCode, List sensorList) {

        this.callback = callback;
        this.resultCode = resultCode;
        this.sensorList = sensorList;
    }

    @Override
    public void run() {
        if (resultCode == 10000) {
            List<SensorData> sensorDatas = ErrorToaster.toSensorDatas(sensorList);
            callback.task.plug.setSensorDatas(sensorDatas);
            ErrorToaster.showSensorData(callback.task.plug, callback.task.tempView, null, sensorDatas);
        } else {
            if (callback.task.plug.getSensorDatas() == null) {

            } else if (WifiPlugManager.getInstance().getCurrentData().getWifiPlug().getToken().equals(callback.task.plug.getToken())) {

                List<SensorData> sensors = callback.task.plug.getSensorDatas();
                ErrorToaster.showSensorData(callback.task.plug, callback.task.tempView, null, sensors);
            }
        }
    }
}
