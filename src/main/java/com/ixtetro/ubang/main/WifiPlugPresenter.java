/*
 * Presents one Wi-Fi plug to a view and runs its rename, delete, firmware check and upgrade, tab
 * setup and RF device sync. The plug is read from WifiPlugManager's holder at construction. Rename
 * and RF sync callbacks do not touch the view; they post an Event with a numeric code.
 * onEventMainThread turns those codes into view updates, saves converted RF devices, and chains
 * follow-up work such as uploading a new name. The plug field is shared by all these paths.
 * Changes to its name, upgrade time or sync flag are saved through WifiPlugManager.updateWifiPlug.
 */
package com.ixtetro.ubang.main;

import android.content.Intent;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDeviceFactory;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.view.fragment.IxtetroRfDoorDevicesFragment;
import com.elnotra.view.fragment.IxtetroUBangControlFragment;
import com.tiaqiaa.plug.PlugCallbacks;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.icontrol.R;
import com.ixtetro.network.service.PlugNetworkCallbacks;
import com.ixtetro.network.service.PlugNetworkService;
import com.ixtetro.plug.bean.PlugFirmwareInfo;
import com.ixtetro.plug.bean.RfPlugDevice;
import com.ixtetro.plug.bean.RfPlugItem;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WifiPlugPresenter implements BaseFragment.Presenter {

    BaseFragment.View view;
    WifiPlug plug;
    PlugNetworkService networkService;
    private WifiPlugApi plugController;

    /**
     * The plug is read from the holder only once, so every later operation and callback works on
     * this same object. The API client is created for it using the current login token.
     */
    public WifiPlugPresenter(BaseFragment.View view, Handler handler) {
        this.view = view;
        this.plug = WifiPlugManager.getInstance().getPlugHolder().getWifiPlug();
        String token = LoginClient.getInstance(IControlApplication.getAppContext()).getToken();
        plugController = WifiPlugApi.create(token, plug, IControlApplication.getAppContext());
        networkService = new PlugNetworkService(IControlApplication.getAppContext());
    }

    @Override
    public void deletePlug() {
        // This only shows the loading state and starts the deletion. onEventMainThread shows the
        // result when it receives code 32005 or 32006.
        view.showLoading(R.string.ubang_delete_ing);
        WifiPlugManager.getInstance().deleteWifiPlug(plug);
    }

    @Override
    public void renamePlug(final String name) {
        this.view.showLoading(R.string.ubang_rename_ing);
        this.plugController.rename(name, new PlugCallbacks.Callback() {
            @Override
            public void onResult(int code) {
                // The plug API reports success as 0, while the network service callbacks in this
                // class test for 10000. On success the shared plug is renamed and put back in the
                // holder. The holder's plug, passed through WifiPlug.fromOtherWifiPlug, is then
                // handed to updateWifiPlug before the broadcast.
                if (code == 0) {
                    plug.setName(name);
                    WifiPlugManager.getInstance().getPlugHolder().setWifiPlug(plug);
                    WifiPlug wifiPlug = WifiPlug.fromOtherWifiPlug(WifiPlugManager.getInstance().getPlugHolder().getWifiPlug());
                    WifiPlugManager.getInstance().updateWifiPlug(wifiPlug);
                    Intent intent = new Intent("action_login_ok_refrash_remote_display");
                    // Setting the package limits delivery of the broadcast to receivers in this
                    // app.
                    intent.setPackage(IControlApplication.getAppPackageName());
                    IControlApplication.getAppContext().sendBroadcast(intent);
                    // Code 32003 makes onEventMainThread refresh the view, show the success
                    // message and upload the new name. The server therefore only gets a name the
                    // plug has already accepted.
                    new Event(32003).post();
                } else {
                    new Event(32004).post();
                }
            }
        });
    }


    @Override
    public void updateFirmware(final PlugFirmwareInfo firmware) {
        this.view.showLoading(R.string.ixtetro_wifiplug_setting_update);
        // The upgrade request is started from a new thread, and its callback reports straight to
        // the view rather than through an event. The firmware version is sent as its decimal text;
        // for example, version 105 becomes "105".
        new Thread(new Runnable() {
            @Override
            public void run() {
                plugController.upgradeFirmware(firmware.getUrl(), "" + firmware.getVersion(), new PlugCallbacks.Callback() {
                    @Override
                    public void onResult(int code) {
                        if (code == 0) {
                            view.showMessage(IControlApplication.getApp()
                                    .getString(R.string.ubang_firmware_update_success));
                            new Event(32219, plug).post();
                        } else {
                            view.showError(IControlApplication.getApp()
                                    .getString(R.string.ubang_firmware_update_error));
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void checkFirmwareUpgrade() {
        Date now = new Date();
        // Check at most once a day
        if (plug.getUpgradeTime() != null) {
            // Example: if the stored upgrade time is 09:00, any call before 09:00 the next day
            // returns here, because the window is 86,400,000 ms.
            if (now.getTime() < plug.getUpgradeTime().getTime() + 3600l * 24 * 1000) {
                return;
            }
        }
        // The time is stamped and saved before the request is made. A check therefore counts
        // toward the daily limit even if the request or the comparison later fails.
        plug.setUpgradeTime(now);
        WifiPlugManager.getInstance().updateWifiPlug(plug);
        networkService.getFirmwareInfo(2, plug.getSub_type(), new PlugNetworkCallbacks.FirmwareCallback() {
            @Override
            public void onResult(int retCode, PlugFirmwareInfo firmware) {
                if (plug.getVersion() != null) {
                    // Version number lies between the "V" found from index 10 on and "_TJUB"
                    String currentVersionStr = plug.getVersion().substring(plug.getVersion().indexOf("V", 10) + 1, plug.getVersion().indexOf("_TJUB"));
                    // The version is parsed before the result code is examined, and
                    // Integer.parseInt needs the extracted text to be digits. The prompt appears
                    // only for code 10000 with a non-null firmware that is strictly newer: current
                    // 105 against server 106 prompts, but 105 against 105 does not.
                    if (retCode == 10000) {
                        if (firmware != null && firmware.getVersion() > Integer.parseInt(currentVersionStr)) {
                            view.showFirmwareUpdate(firmware);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void checkConnectionBeforeUpdate() {
        // Only state 1 lets the update begin; any other state shows the not-connected error
        // instead.
        if (plug.getState() != 1) {
            view.showErrorRes(R.string.cannot_update_fw_cause_ubang_not_connected);
        } else {
            view.startFirmwareUpdate();
        }
    }

    @Override
    public void openPlugInfo() {
        view.openPlugInfoPage(plug.getToken());
    }

    @Override
    public void openPlugSettings() {
        view.openPlugSettings(plug);
    }

    @Override
    public void showPlugTabs() {
        List<Fragment> fragmentList = new ArrayList();
        fragmentList.add(IxtetroUBangControlFragment.newInstance(""));
        // The control tab always comes first. The RF door devices tab is added for every sub type
        // except 203 and 200, so sub type 201 gives two tabs and 200 gives one.
        if (plug.getSub_type() != 203 && plug.getSub_type() != 200) {
            fragmentList.add(IxtetroRfDoorDevicesFragment.newInstance(plug.getToken()));
        }
        view.showPlugTabs(fragmentList);
    }

    @Override
    public void syncRfDevices() {
        StatisticsUtil.onEventUbang("同步设备");
        view.showLoading(R.string.eda_rf_devices_sync_ing);
        // Once a read from the plug itself has succeeded and the flag is saved, later syncs fetch
        // the list from the server by plug token instead. Each path ends by posting 32001 with a
        // device list, or 32002.
        if (plug.isSyncFromUbangSuccess()) {
            networkService.getRfDevices(this.plug.getToken(), new PlugNetworkCallbacks.RfDevicesCallback() {
                @Override
                public void onResult(int retCode, List<RfPlugDevice> devices) {
                    if (retCode == 10000) {
                        new Event(32001, devices).post();
                    } else {
                        new Event(32002).post();
                    }
                }
            });
        } else {
            syncDevicesFromUbang();
        }
    }

    private void syncDevicesFromUbang() {
        // Only device type 2 is read directly. For any other type no request is made and no event
        // is posted here.
        if (plug.getDevice_type() == 2) {
            plugController.listRfDevices(new PlugCallbacks.RfListCallback() {
                @Override
                public void onResult(int code, List<RfPlugItem> rfs) {
                    // A null or empty list counts as failure, so the sync flag stays unset and the
                    // next sync reads the plug again. Items that RfDeviceFactory returns as null
                    // are dropped.
                    if (code == 0 && rfs != null && rfs.size() > 0) {
                        List<RfDevice> devices = new ArrayList<>();
                        for (RfPlugItem rf : rfs) {
                            RfDevice device = RfDeviceFactory.create(rf, 1, plug.getToken(), plug.getName());
                            if (device != null) {
                                devices.add(device);
                            }
                        }
                        // The flag must be saved through the manager so that the next
                        // syncRfDevices call takes the server path.
                        plug.setSyncFromUbangSuccess(true);
                        WifiPlugManager.getInstance().updateWifiPlug(plug);
                        new Event(32001, devices).post();
                    } else {
                        new Event(32002).post();
                        WifiPlugManager.getInstance().updateWifiPlug(plug);
                    }
                }
            });
        }
    }

    private void uploadPlugName(final WifiPlug wifiPlug) {
        // The upload runs on a new thread. NameUploadCallback then records the outcome on this
        // same plug object and saves it.
        new Thread(() -> {
            networkService.updatePlugName(wifiPlug.getToken(), wifiPlug.getName(), new NameUploadCallback(WifiPlugPresenter.this, wifiPlug));
        }).start();
    }

    @Override
    public void onEventMainThread(Event event) {
        switch (event.getCode()) {
            case 32003:
                this.view.updatePlugView(plug);
                this.view.showMessage(IControlApplication.getAppContext().getString(R.string.ubang_rename_ok));
                uploadPlugName(plug);
                break;
            case 32004:
                this.view.showError(IControlApplication.getAppContext().getString(R.string.ubang_rename_error));
                break;
            case 32005:
                this.view.showMessage(IControlApplication.getAppContext().
                        getString(R.string.DownDiyActivity_delete_success));
                this.view.onPlugDeleted();
                break;
            case 32006:
                this.view.showError(IControlApplication.getInstance().
                        getString(R.string.DownDiyActivity_delete_failure));
                break;
            case 32001:
                view.showMessage(IControlApplication.getAppContext().getString(R.string.config_succuss));
                // Each RfPlugDevice becomes an RfDevice with owner type 1 and this plug's token as
                // owner id. Its device field becomes the address and its name the model, and it is
                // marked as uploaded.
                List<RfDevice> devices = new ArrayList<>();
                List<RfPlugDevice> data = (List<RfPlugDevice>) event.getData();
                if (data != null && data.size() > 0) {
                    for (RfPlugDevice device : data) {
                        RfDevice rfDevice = new RfDevice();
                        rfDevice.setOwnerType(1);
                        rfDevice.setType(device.getType());
                        rfDevice.setAddress(device.getDevice());
                        rfDevice.setOwnerId(plug.getToken());
                        rfDevice.setModel(device.getName());
                        rfDevice.setUpLoad(true);
                        rfDevice.setFreq(device.getFreq());
                        devices.add(rfDevice);
                    }
                }
                // Null or empty data still reaches saveRfDevices as an empty list, and code 50001
                // is posted in every case.
                RfDeviceManager.getInstance().saveRfDevices(devices, 1, plug.getToken(), plug.getName());
                new Event(50001).post();
                break;
            case 32002:
                view.showError(IControlApplication.getAppContext().getString(R.string.config_error));
                break;
            default:
                break;
        }
    }
}
