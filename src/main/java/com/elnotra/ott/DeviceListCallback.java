package com.elnotra.ott;

import java.util.List;

/**
 * Receives the OTT boxes found on the local network; the list is null when discovery failed.
 */
public interface DeviceListCallback {

    void onDevicesLoaded(List<OttDevice> devices);
}
