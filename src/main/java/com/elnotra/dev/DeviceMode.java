package com.elnotra.dev;

/**
 * Working mode asked of the IR device: sending (control), learning (diy) or local use.
 */
public enum DeviceMode {
    control,
    diy,
    local
}
