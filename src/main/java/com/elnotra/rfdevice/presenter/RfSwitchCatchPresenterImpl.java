/*
 * startCatching runs a background loop that sends power-on while the shared catching flag in
 * RfDeviceManager holds. onMatchSuccess and onLogout clear the flag through stopCatching, so the
 * loop ends at its next check. powerOn and powerOff each send a single command on a new thread, so
 * the caller is not blocked by setPower.
 */
package com.elnotra.rfdevice.presenter;

import android.content.Context;

import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.rfdevice.RfSwitchCommand;
import com.elnotra.rfdevice.RfSwitchDevice;
import com.elnotra.rfdevice.view.RfSwitchCatchContract;
import com.ixtetro.wifi.plug.WifiPlug;

/**
 * Pairs an RF switch with the U-bang: while the switch listens (just powered on) the gateway sends
 * it the new address once a second for 15 seconds; the user then tries it with power on and off.
 */
public class RfSwitchCatchPresenterImpl implements RfSwitchCatchContract.RfSwitchCatchPresenter {

    private static final int CATCH_SECONDS = 15;

    private final RfSwitchCatchContract.RfSwitchCatchListener listener;
    private final RfSwitchDevice device;
    private final RfSwitchCommand command;

    public RfSwitchCatchPresenterImpl(RfSwitchCatchContract.RfSwitchCatchListener listener, Context context, WifiPlug gateway,
                                      RfSwitchDevice device) {
        this.listener = listener;
        this.device = device;
        this.command = new RfSwitchCommand(device, context);
    }

    @Override
    public void startCatching() {
        // The flag is set before the thread starts, so the loop's first check passes.
        RfDeviceManager.getInstance().setCatching(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop stops after 15 sends or when the flag is cleared, and checks once a
                // second. For example, onMatchSuccess after 4 seconds ends it after the current
                // sleep.
                for (int i = 0; i < CATCH_SECONDS && RfDeviceManager.getInstance().isCatching(); i++) {
                    command.setPower(true);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt ends the sends early; the flag is still cleared below.
                        break;
                    }
                }
                // The flag is cleared on every way out of the loop, so no other catch screen stays
                // blocked.
                RfDeviceManager.getInstance().setCatching(false);
            }
        }).start();
    }

    @Override
    public void powerOn() {
        sendPower(true);
    }

    @Override
    public void powerOff() {
        sendPower(false);
    }

    private void sendPower(final boolean on) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                command.setPower(on);
            }
        }).start();
    }

    /**
     * The switch answered: pairing ends.
     */
    @Override
    public void onMatchSuccess() {
        RfDeviceManager.getInstance().stopCatching();
    }

    @Override
    public void onLogout() {
        RfDeviceManager.getInstance().stopCatching();
    }
}
