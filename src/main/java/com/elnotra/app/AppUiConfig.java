package com.elnotra.app;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen the UI is laid out for: width and height in pixels and the density, read from the
 * display of the given context by build().
 */
public class AppUiConfig {

    private final Context context;
    private int screenWidth;
    private int screenHeight;
    private float density;

    public AppUiConfig(Context context) {
        this.context = context;
    }

    /**
     * Reads the current display metrics. Width is always the shorter side, so the config is the
     * same in portrait and landscape.
     */
    public AppUiConfig build() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        density = dm.density;
        return this;
    }

    public AppUiConfig create() {
        return this;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public float getDensity() {
        return density;
    }
}
