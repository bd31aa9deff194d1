package com.ixtetro.icontrol.loc;

import android.content.Context;

/**
 * Starts a location lookup without waiting for it; the place found is kept by LocationManager.
 */
public class LocationHelper {

    private static LocationHelper instance;

    private final Context context;

    private LocationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public void startLocate() {
        LocationManager.getInstance(context).startLocate();
    }
}
