package com.elnotra.util;

import android.app.Activity;
import android.content.Intent;

import com.ixtetro.icontrol.HelpActivity;

/**
 * Opens the app's help for a screen.
 */
public class HelpUtil {

    /**
     * The help for learning keys (DIY remotes) is part of the app's help screen.
     */
    public static void showDiyHelp(Activity activity) {
        activity.startActivity(new Intent(activity, HelpActivity.class));
    }
}
