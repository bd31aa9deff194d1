/*
 * Works on the plug that is current at construction, through one api instance. connect reports
 * connecting, then maps the device-info answer to success, no permission or error. On success it
 * copies the info into the plug and saves it. loadRfDevices, for U-bangs only, rebuilds the RF
 * device list from the gateway's answer, saves it for this owner and posts 50001;
 * RfDoorDevicesPresenterImpl reloads on that event. onControlClick sends each control to a dialog
 * or a screen for this plug's token, and event 32219 runs connect again.
 */
package com.elnotra.rfdevice.presenter;

import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDeviceFactory;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.rfdevice.view.contract.WifiPlugPresenter;
import com.elnotra.rfdevice.view.contract.WifiPlugView;
import com.elnotra.util.RemoteManager;
import com.elnotra.view.UbangControlAdapter;
import com.elnotra.view.fragment.IxtetroUBangControlFragment.ConnectState;
import com.ixtetro.icontrol.IxtetroSocketSleepActivity;
import com.ixtetro.icontrol.WifiPlugTempActivity;
import com.ixtetro.plug.bean.PlugDeviceInfo;
import com.ixtetro.plug.bean.RfPlugItem;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;
import com.tiaqiaa.plug.PlugCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * The control page of the current plug: connects to it (reading its device info), reads the RF
 * devices of a U-bang, and opens what each control stands for. Temperature and sleep need the
 * air conditioner remote the plug drives, so without one the remote is asked for first.
 */
public class WifiPlugPresenterImpl implements WifiPlugPresenter {

    private final WifiPlugView view;
    private final WifiPlug plug;
    private final WifiPlugApi api;

    public WifiPlugPresenterImpl(WifiPlugView view) {
        this.view = view;
        this.plug = WifiPlugManager.getInstance().getCurrent().getWifiPlug();
        this.api = WifiPlugApi.getInstance(WifiPlugApi.userToken(IControlApplication.getAppContext()), plug,
                IControlApplication.getAppContext());
    }

    /**
     * 1001 is the plug refusing this user.
     */
    @Override
    public void connect() {
        view.onConnectStateChanged(ConnectState.CONNECTTING, plug);
        api.getDeviceInfo(new PlugCallbacks.OnPlugInfoListener() {
            @Override
            public void onPlugInfo(int code, PlugDeviceInfo info) {
                ConnectState state;
                if (code == WifiPlugApi.CODE_OK && info != null) {
                    // On success the plug takes the device's reported name, address and version,
                    // and state 1, before it is saved.
                    plug.setName(info.getName());
                    plug.setMac(info.getMac());
                    plug.setIp(info.getIp());
                    plug.setSn(info.getSn());
                    plug.setVersion(info.getVersion());
                    plug.setState(1);
                    // Saving keeps the refreshed fields for later screens that load this plug.
                    WifiPlugManager.saveWifiPlug(plug, IControlApplication.getAppContext());
                    state = ConnectState.CONNECTSUCCESS;
                } else if (code == WifiPlugApi.ERROR_REFUSED) {
                    plug.setState(0);
                    state = ConnectState.NO_PERMISSION;
                } else {
                    // Other failures set state 0 while the api still reports a connection, and 4
                    // otherwise.
                    plug.setState(api.isConnected() ? 0 : 4);
                    state = ConnectState.CONNECTERROR;
                }
                view.onConnectStateChanged(state, plug);
            }
        });
    }

    /**
     * The U-bang's RF devices replace those kept for it; 50001 tells the screens.
     */
    @Override
    public void loadRfDevices() {
        // Only device type 2 has RF devices; any other type returns without a request.
        if (plug.getDevice_type() != 2) {
            return;
        }
        api.listRfDevices(new PlugCallbacks.RfListCallback() {
            @Override
            public void onRfListResult(int code, List<RfPlugItem> items) {
                // A failure or a null list leaves the kept devices alone and posts nothing.
                if (code != WifiPlugApi.CODE_OK || items == null) {
                    return;
                }
                List<RfDevice> devices = new ArrayList<>();
                for (RfPlugItem item : items) {
                    RfDevice device = RfDeviceFactory.create(item, 1, plug.getToken(), plug.getName());
                    if (device != null) {
                        // When refreshDevice returns a kept device, that instance goes into the
                        // list instead of the new one.
                        RfDevice known = RfDeviceManager.getInstance().refreshDevice(device);
                        devices.add(known == null ? device : known);
                    }
                }
                // The list replaces everything kept for this owner, so devices the gateway no
                // longer reports drop out.
                RfDeviceManager.getInstance().saveDevices(devices, 1, plug.getToken(), plug.getName());
                new Event(50001).post();
            }
        });
    }

    @Override
    public void onControlClick(int controlId) {
        switch (controlId) {
            case UbangControlAdapter.CONTROL_AIR:
                List<Remote> remotes = RemoteManager.getInstance().getRemotes();
                // A null or empty remote list leads to the no-remote dialog instead of the picker.
                if (remotes == null || remotes.isEmpty()) {
                    view.showNoRemoteDialog();
                } else {
                    view.showAirRemoteDialog(plug, null);
                }
                break;
            case UbangControlAdapter.CONTROL_TEMP:
                // Without a remote id the air remote dialog gets the temperature screen's class;
                // with one, that screen opens directly. The sleep control below follows the same
                // pattern.
                if (plug.getRemote_id() == null) {
                    view.showAirRemoteDialog(plug, WifiPlugTempActivity.class);
                } else {
                    view.openWifiPlugTemp(plug.getToken());
                }
                break;
            case UbangControlAdapter.CONTROL_SLEEP:
                if (plug.getRemote_id() == null) {
                    view.showAirRemoteDialog(plug, IxtetroSocketSleepActivity.class);
                } else {
                    view.openSocketSleep(plug.getToken());
                }
                break;
            case UbangControlAdapter.CONTROL_TIMER:
                view.openTimerTask(plug.getToken());
                break;
            case UbangControlAdapter.CONTROL_RF_DEVICE:
                view.openAddRfDevice(plug.getToken());
                break;
            case UbangControlAdapter.CONTROL_SHARE:
                view.openShareOrLogin(plug.getToken());
                break;
            default:
                break;
        }
    }

    /**
     * 32219: new firmware was put on the plug, so it is read again.
     */
    @Override
    public void onEventMainThread(Event event) {
        if (event.getId() == 32219) {
            connect();
        }
    }
}
