package com.elnotra.rfdevice.presenter;

import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.rfdevice.DoorMagDevice;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.rfdevice.view.RfDoorDevicesContract;

/**
 * The sensors of one U-bang (its token is the family id of their alarms): a tap opens the sensor's
 * alarms, or the scale's page for a scale (type 9).
 */
public class RfDoorDevicesPresenterImpl implements RfDoorDevicesContract.RfDoorDevicesPresenter {

    private final RfDoorDevicesContract.RfDoorDevicesView view;
    private final String gatewayToken;

    public RfDoorDevicesPresenterImpl(RfDoorDevicesContract.RfDoorDevicesView view, String gatewayToken) {
        this.view = view;
        this.gatewayToken = gatewayToken;
    }

    @Override
    public void loadDevices() {
        view.showDevices(RfDeviceManager.getInstance().getDevicesByOwner(gatewayToken));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        DoorMagDevice device = (DoorMagDevice) parent.getItemAtPosition(position);
        if (device.getType() == 9) {
            view.showScaleMain(JSON.toJSONString(device));
        } else {
            view.showSecurityEvents(JSON.toJSONString(device));
        }
    }

    @Override
    public void onHistoryClick() {
        view.showSecurityHistory(gatewayToken);
    }

    /**
     * 50001: the RF devices changed.
     */
    @Override
    public void onEventMainThread(Event event) {
        if (event.getId() == 50001) {
            loadDevices();
        }
    }
}
