package com.elnotra.rfdevice.view;

import com.elnotra.rfdevice.RfDevice;
import com.ixtetro.remote.entity.Remote;

import java.util.List;

/**
 * Choosing what a timer sends: the IR remotes of the phone and the RF devices of the U-bang.
 */
public interface RfRemoteSelectView {

    interface RfRemoteSelectPresenter {
        void loadData();
    }

    interface RfRemoteSelectViewCallback {
        void updateRemotes(List<Remote> remotes);

        void updateRfDevices(List<RfDevice> list);

        /**
         * 0 nothing to choose, 1 remotes only, 2 RF devices only, 3 both.
         */
        void updateViewState(int state);
    }
}
