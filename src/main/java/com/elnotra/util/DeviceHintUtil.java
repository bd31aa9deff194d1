package com.elnotra.util;

import android.app.Activity;
import android.widget.Toast;

import com.ixtetro.icontrol.R;

/**
 * Tells the user that no infrared device is ready to send.
 */
public class DeviceHintUtil {

    public static void showHint(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Toast.makeText(activity, R.string.has_no_ir_device, Toast.LENGTH_SHORT).show();
    }
}
