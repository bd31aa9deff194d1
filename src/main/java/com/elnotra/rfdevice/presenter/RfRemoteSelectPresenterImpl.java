/*
 * Gathers both lists in one pass and hands them, with a combined view state, to the callback.
 */
package com.elnotra.rfdevice.presenter;

import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.rfdevice.view.RfRemoteSelectView;
import com.elnotra.util.RemoteManager;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's remotes and the RF devices of the current U-bang that take commands (lights
 * and switches).
 */
public class RfRemoteSelectPresenterImpl implements RfRemoteSelectView.RfRemoteSelectPresenter {

    private final RfRemoteSelectView.RfRemoteSelectViewCallback callback;

    public RfRemoteSelectPresenterImpl(RfRemoteSelectView.RfRemoteSelectViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadData() {
        List<Remote> remotes = RemoteManager.getInstance().getRemotes();
        // A null list from RemoteManager becomes empty, so the isEmpty checks below are safe.
        if (remotes == null) {
            remotes = new ArrayList<>();
        }
        List<RfDevice> rfDevices = new ArrayList<>();
        WifiPlug gateway = WifiPlugManager.getInstance().getCurrentData().getWifiPlug();
        if (gateway != null) {
            for (RfDevice device : RfDeviceManager.getInstance().getDevices(gateway.getToken())) {
                // Only devices whose getDevicesFor list is not empty are offered.
                if (!RfDeviceManager.getInstance().getDevicesFor(device).isEmpty()) {
                    rfDevices.add(device);
                }
            }
        }
        callback.updateRemotes(remotes);
        callback.updateRfDevices(rfDevices);
        // A two-bit state: 1 for remotes, 2 for RF devices. For example, remotes alone give 1,
        // both kinds give 3, and neither gives 0.
        int state = (remotes.isEmpty() ? 0 : 1) + (rfDevices.isEmpty() ? 0 : 2);
        callback.updateViewState(state);
    }
}
