package com.elnotra.dev;

import android.content.Context;

/**
 * The lite Bluetooth remote: scanned and connected like the standard one, but reported as
 * connected with state 1.
 */
public class BlueLiteManager extends IxtetroBlueStd {

    private static BlueLiteManager instance;

    private BlueLiteManager(Context context) {
        super(context, 1);
    }

    public static synchronized BlueLiteManager getInstance(Context context) {
        if (instance == null) {
            instance = new BlueLiteManager(context);
        }
        return instance;
    }
}
