package com.elnotra.dev;

/**
 * Connection state of an entry in the driver list.
 */
public enum DeviceState {
    NotContected,
    Contecting,
    Contected
}
