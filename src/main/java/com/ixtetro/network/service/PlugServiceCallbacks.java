/*
 * Gives the plug firmware callback a second name for the service.
 */
package com.ixtetro.network.service;

public interface PlugServiceCallbacks {

    /**
     * Same callback as PlugNetworkCallbacks.FirmwareCallback.
     */
    interface FirmwareCallback extends PlugNetworkCallbacks.FirmwareCallback {
    }
}
