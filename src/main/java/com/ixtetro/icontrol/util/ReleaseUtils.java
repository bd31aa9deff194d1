package com.ixtetro.icontrol.util;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

/**
 * Lets go of what a screen holds when it is destroyed: dialogs are dismissed, handlers lose their
 * pending messages, views their listeners. Anything else needs nothing.
 */
public class ReleaseUtils {

    public static void release(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof Dialog) {
            Dialog dialog = (Dialog) object;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (object instanceof Handler) {
            ((Handler) object).removeCallbacksAndMessages(null);
        } else if (object instanceof AdapterView) {
            ((AdapterView<?>) object).setOnItemClickListener(null);
        } else if (object instanceof View) {
            ((View) object).setOnClickListener(null);
        }
    }
}
