package com.elnotra.rfdevice.view;

import android.content.Intent;

import com.elnotra.rfdevice.RfDevice;

/**
 * Catching a new RF detector or door sensor through the U-bang: the presenter keeps the catch
 * state, the view shows it.
 */
public interface RfCatchContract {

    interface RfCatchView {
        void setCatchState(int state);

        void openUrl(String url);

        void showRenameDialog(RfDevice rfDevice);
    }

    interface RfCatchPresenter {
        void handleIntent(Intent intent);

        void start();

        void startCatch(int deviceType);

        void showTips(int deviceType);

        int getState();

        void setState(int state);

        void setPaused(boolean paused);
    }
}
