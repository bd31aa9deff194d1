package com.elnotra.ott;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.elnotra.app.IControlApplication;

import java.util.List;

/**
 * Keeps the TV boxes of the local network at hand while the remote page shows the voice button:
 * on start it searches for boxes, adds the new ones to the application's box list and makes the
 * first one current when none is. Stopped by the main screen when the app exits.
 */
public class StbManagerService extends Service {
    private static final String TAG = "StbManagerService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        OttManager.getInstance().loadDevices(new DeviceListCallback() {
            @Override
            public void onDevicesLoaded(List<OttDevice> devices) {
                if (devices == null) {
                    Log.e(TAG, "box search failed");
                    return;
                }
                List<OttDevice> known = IControlApplication.getDeviceList();
                for (OttDevice device : devices) {
                    boolean found = false;
                    for (OttDevice k : known) {
                        if (k.getId() != null && k.getId().equals(device.getId())) {
                            found = true;
                        }
                    }
                    if (!found) {
                        known.add(device);
                    }
                }
                if (IControlApplication.getCurrentDevice() == null && known.size() > 0) {
                    IControlApplication.setCurrentDevice(known.get(0));
                }
            }
        }, this);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
