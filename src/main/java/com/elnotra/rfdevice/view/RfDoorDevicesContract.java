/*
 * Pairs a view that lists door sensors and opens their event, history and scale screens with a
 * presenter that loads the list and handles taps and events.
 */
package com.elnotra.rfdevice.view;

import android.view.View;
import android.widget.AdapterView;

import com.elnotra.app.Event;
import com.elnotra.rfdevice.DoorMagDevice;

import java.util.List;

/**
 * The door sensors of the current U-bang and their security events.
 */
public interface RfDoorDevicesContract {

    interface RfDoorDevicesView {
        void showDevices(List<DoorMagDevice> deviceList);

        void refreshDevices();

        void showSecurityEvents(String deviceSerial);

        void showSecurityHistory(String familyId);

        void showScaleMain(String deviceSerial);
    }

    interface RfDoorDevicesPresenter {
        void loadDevices();

        /**
         * Takes the standard AdapterView item-click arguments, matching a list's click callback.
         */
        void onItemClick(AdapterView<?> parent, View view, int position, long id);

        void onHistoryClick();

        void onEventMainThread(Event event);
    }
}
