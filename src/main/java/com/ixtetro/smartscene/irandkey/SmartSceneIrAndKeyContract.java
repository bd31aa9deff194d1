/*
 * Pairs a view that opens remote lists, shows remote keys, RF devices or the scene page and closes
 * itself, with a presenter that reads the starting intent, takes the user's picks and handles app
 * events.
 */
package com.ixtetro.smartscene.irandkey;

import android.content.Intent;

import com.elnotra.app.Event;
import com.elnotra.rfdevice.RfDevice;
import com.ixtetro.remote.entity.AirState;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.smartscene.bean.TaskDevice;

/**
 * Picking the IR key, RF device or scene a smart scene task controls.
 */
public interface SmartSceneIrAndKeyContract {

    /**
     * Implemented by the page; the presenter drives navigation and display through these calls.
     */
    interface View2 {
        void openRemoteList(String token, String name);

        void showRemoteKeys(Remote remote);

        void showRfDevice(RfDevice device);

        void showScenePage();

        void closePage();
    }

    /**
     * Receives the page's intent, the user's choices and app-wide Event objects.
     */
    interface Presenter {
        void handleIntent(Intent intent);

        void onDeviceSelected(TaskDevice device);

        void onSceneSelected(TaskDevice device);

        void selectRfDevice(TaskDevice task);

        void setRemoteAndState(RemoteKey key, AirState remoteState);

        void sendRemoteCommand();

        void finishPage();

        void onEventMainThread(Event event);
    }
}
