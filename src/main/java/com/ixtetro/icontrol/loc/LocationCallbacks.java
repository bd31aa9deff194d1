package com.ixtetro.icontrol.loc;

import com.ixtetro.icontrol.entity.LocationInfo;

public interface LocationCallbacks {

    /**
     * Receives the location found by LocationManager. The manager calls onLocation; some screens
     * know the method as onLocationResult, which onLocation hands over to, so either may be
     * overridden.
     */
    interface LocationCallback {
        default void onLocation(LocationInfo info) {
            onLocationResult(info);
        }

        default void onLocationResult(LocationInfo info) {
        }
    }
}
