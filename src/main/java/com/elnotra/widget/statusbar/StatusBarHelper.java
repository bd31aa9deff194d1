package com.elnotra.widget.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Sets up an activity's status bar: a colour, or translucent with the content drawn under it and
 * a "fake" status bar view in the layout taking its place.
 */
public class StatusBarHelper {

    /**
     * The app's usual status bar: white with dark icons.
     */
    public static void apply(Activity activity) {
        setColor(activity, Color.WHITE);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * A status bar of the given colour.
     */
    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * A transparent status bar with the content drawn under it. fakeStatusBar, when given, is the
     * layout's view that stands in for the bar; it is sized to the bar's height.
     */
    public static void setTranslucent(Activity activity, View fakeStatusBar) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (fakeStatusBar != null) {
            ViewGroup.LayoutParams params = fakeStatusBar.getLayoutParams();
            if (params != null) {
                params.height = StatusBarHeightUtil.getStatusBarHeight(activity);
                fakeStatusBar.setLayoutParams(params);
            }
        }
    }

    /**
     * Same as setTranslucent.
     */
    public static void setupStatusBar(Activity activity, View fakeStatusBar) {
        setTranslucent(activity, fakeStatusBar);
    }
}
