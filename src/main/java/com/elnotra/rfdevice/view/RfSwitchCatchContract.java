package com.elnotra.rfdevice.view;

import com.elnotra.rfdevice.RfDevice;

/**
 * Catching an RF switch: the user powers the switch off and on while the presenter listens.
 */
public interface RfSwitchCatchContract {

    interface RfSwitchCatchListener {
        void setCatchState(int state);

        void showRenameDialog(RfDevice rfDevice);
    }

    interface RfSwitchCatchPresenter {
        void startCatching();

        void powerOn();

        void powerOff();

        void onMatchSuccess();

        void onLogout();
    }
}
