package com.elnotra.rfdevice;

/**
 * Result of RfSwitchCommand.queryStatus: code 0 with the switch state, or 1 on failure.
 */
public interface SwitchStatusCallback {

    void onResult(int resultCode, boolean on);
}
