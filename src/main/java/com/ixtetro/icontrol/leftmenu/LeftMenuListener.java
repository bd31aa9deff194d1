package com.ixtetro.icontrol.leftmenu;

import com.elnotra.rfdevice.RfDevice;
import com.ixtetro.remote.entity.RemoteBase;
import com.ixtetro.remote.entity.Scene;

/**
 * Told by the left menu (LeftMenuController) what the user picked in it: a remote of a scene or
 * an RF device; or that nothing is left to show.
 */
public interface LeftMenuListener {

    void onRemoteChanged(Scene scene, RemoteBase remote, boolean info);

    void onRfDeviceSelected(RfDevice device);

    void showNoneDevicesTab();
}
