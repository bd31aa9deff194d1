package com.elnotra.rfdevice.view.contract;

import com.elnotra.app.Event;

/**
 * What the control page of a Wi-Fi plug or U-bang asks: connect to it, read its RF devices, act on
 * a control.
 */
public interface WifiPlugPresenter {

    void connect();

    void loadRfDevices();

    void onControlClick(int controlId);

    void onEventMainThread(Event event);
}
