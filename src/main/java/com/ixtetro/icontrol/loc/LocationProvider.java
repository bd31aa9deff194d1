/*
 * Gives the shared location callback a name nested under this interface.
 */
package com.ixtetro.icontrol.loc;

public interface LocationProvider {

    /**
     * Same callback as LocationCallbacks.LocationCallback.
     */
    interface LocationCallback extends LocationCallbacks.LocationCallback {
    }
}
