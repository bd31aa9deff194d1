package com.elnotra.entity;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A plain dialog that shows the view it is given.
 */
public class AppConfig extends AlertDialog {

    public AppConfig(Context context) {
        super(context);
    }
}
