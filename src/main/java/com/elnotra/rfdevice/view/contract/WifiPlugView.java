package com.elnotra.rfdevice.view.contract;

import com.elnotra.view.fragment.IxtetroUBangControlFragment;
import com.ixtetro.wifi.plug.WifiPlug;

/**
 * The control page of a Wi-Fi plug or U-bang: its connection state and the screens its controls
 * open.
 */
public interface WifiPlugView {

    void onConnectStateChanged(IxtetroUBangControlFragment.ConnectState state, WifiPlug wifiPlug);

    void openWifiPlugTemp(String token);

    /**
     * Asks which air conditioner remote the plug drives; targetClass is the screen to open after.
     */
    void showAirRemoteDialog(WifiPlug wifiPlug, Class targetClass);

    void showNoRemoteDialog();

    void openAddRfDevice(String token);

    void openTimerTask(String token);

    void openShareOrLogin(String token);

    void openSocketSleep(String token);

    void finish();
}
