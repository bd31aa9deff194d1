package com.elnotra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.elnotra.app.IControlApplication;

/**
 * Screen facts from DisplayMetrics and the sizes the remote layouts are built from, plus the
 * remote screen's orientation setting.
 * <p>
 * The layouts are grids: the shorter screen side holds CELL_COUNT cells, and a cell (also called
 * unit or grid unit) is that side divided by CELL_COUNT. For example a 1080 x 1920 screen gives
 * 54 px cells. The static sizes are filled from the system display at start and refreshed
 * whenever an instance is asked for with a context.
 * <p>
 * Orientation values are ActivityInfo.SCREEN_ORIENTATION_* values: 0 landscape, 1 portrait,
 * 8 reverse landscape, 9 reverse portrait, 10 full sensor.
 */
public class ScreenUtil {

    /** Cells across the shorter screen side. */
    private static final int CELL_COUNT = 20;

    /** Smallest width, in dp, from which a screen counts as a tablet. */
    private static final int TABLET_MIN_WIDTH_DP = 600;

    private static final String ORIENTATION_KEY = "vaiable_remote_orientation";
    private static final String LAST_ORIENTATION_KEY = "vaiable_remote_last_orientation";
    /** The voice prompt setting, stored under the key VariableManager uses for it. */
    private static final String VOICE_PROMPT_KEY = "vaiable_voice_prompt";

    public enum LayoutOrientation {
        vertical(0), horizontal(1);

        private final int value;

        LayoutOrientation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DisplayStyle {
        _default
    }

    public enum LayoutStyle {
        _default
    }

    public static int screenWidth;
    public static int screenHeight;
    public static int unitHeight;
    public static int unitSize;
    public static int gridUnit;

    /*
     * The screen size sent with remote downloads, so the server can scale a layout to it: the
     * first of each pair is the width, the second the height.
     */
    public static int sourceCode;
    public static int sourceType;
    public static int appParamP;
    public static int appParamQ;
    public static int PAGE_INDEX;
    public static int PAGE_SIZE;

    /** Top of the window's visible frame as measured at start; -1 when none was measured. */
    private static int titleTop = -1;

    private static ScreenUtil instance;

    public int width;

    private DisplayMetrics metrics;
    private Configuration configuration;
    private Object uiConfig;

    static {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        updateSizes(dm.widthPixels, dm.heightPixels);
    }

    private ScreenUtil() {
    }

    public static synchronized ScreenUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenUtil();
        }
        instance.init(context);
        return instance;
    }

    public static ScreenUtil from(Context context) {
        return getInstance(context);
    }

    public static ScreenUtil getDisplayHelper(Context context) {
        return getInstance(context);
    }

    /**
     * Reads the display of context (an activity's display when an activity is given).
     */
    public void init(Context context) {
        Resources resources = context.getResources();
        metrics = resources.getDisplayMetrics();
        configuration = resources.getConfiguration();
        width = metrics.widthPixels;
        updateSizes(metrics.widthPixels, metrics.heightPixels);
    }

    public void bind(Context context) {
        init(context);
    }

    /**
     * Keeps the UI configuration built at start.
     */
    public void setUiConfig(Object uiConfig) {
        this.uiConfig = uiConfig;
    }

    private static void updateSizes(int widthPixels, int heightPixels) {
        screenWidth = widthPixels;
        screenHeight = heightPixels;
        int cell = Math.min(widthPixels, heightPixels) / CELL_COUNT;
        unitHeight = cell;
        unitSize = cell;
        gridUnit = cell;
        sourceCode = widthPixels;
        sourceType = heightPixels;
        appParamP = widthPixels;
        appParamQ = heightPixels;
        PAGE_INDEX = widthPixels;
        PAGE_SIZE = heightPixels;
    }

    public int getCellCount() {
        return CELL_COUNT;
    }

    public int getCellHeight() {
        return gridUnit;
    }

    public int getGridUnit() {
        return gridUnit;
    }

    public int getUnitSize() {
        return unitSize;
    }

    /**
     * Height of a bar on the remote screen: a tenth of the longer screen side.
     */
    public int getHeight() {
        return Math.max(metrics.widthPixels, metrics.heightPixels) / 10;
    }

    public int getDpi() {
        return metrics.densityDpi;
    }

    public int getStatusBarHeight() {
        return getStatusBarHeight(IControlApplication.getAppContext());
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * A tablet has a smallest screen width of 600 dp or more.
     */
    public static boolean isTablet() {
        Configuration config = Resources.getSystem().getConfiguration();
        return config.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    public boolean isPad() {
        return configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    public boolean isPadLayout() {
        return isPad();
    }

    /**
     * Screens of the "large" size class or bigger.
     */
    public static boolean isLargeScreen() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Screens taller than 16:9 (18:9 and longer).
     */
    public boolean isTallScreen() {
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return shortSide > 0 && (float) longSide / shortSide > 16f / 9f + 0.01f;
    }

    public boolean isLandscape() {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isHorizontalLayout() {
        return isLandscape();
    }

    /**
     * A large screen held sideways gives its remote the whole long side, in place of a keyboard.
     */
    public boolean isInsteadKeyboard() {
        return isLandscape();
    }

    /**
     * The title is hidden when the window starts at the very top of the screen (no status bar).
     */
    public boolean isTitleHidden() {
        return titleTop == 0;
    }

    public boolean supportsSensorRotation() {
        return IControlApplication.getAppContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
    }

    /**
     * Remote layouts are drawn sideways only on tablets.
     */
    public static boolean supportsHorizontal() {
        return isTablet();
    }

    /**
     * True when the remote orientation setting is one of the landscape values.
     */
    public static boolean isHorizontalEnabled() {
        int orientation = getOrientation();
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

    /**
     * True once the window's top has been measured at start.
     */
    public static boolean isEnabled() {
        return titleTop != -1;
    }

    public static void setTitleTop(int top) {
        titleTop = top;
    }

    /**
     * The current orientation of the app's configuration (Configuration.ORIENTATION_*).
     */
    public static int getScreenOrientation() {
        return IControlApplication.getAppContext().getResources().getConfiguration().orientation;
    }

    /**
     * The orientation chosen for the remote screen; portrait until one is chosen.
     */
    public static int getOrientation() {
        return getPrefs().getInt(ORIENTATION_KEY, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void setOrientation(int orientation) {
        getPrefs().edit().putInt(ORIENTATION_KEY, orientation).apply();
    }

    public static int getScreenMode() {
        return getOrientation();
    }

    public static int getScreenSize() {
        return getOrientation();
    }

    public static int getVoiceType() {
        return getOrientation();
    }

    /**
     * The last orientation applied by the external-device rotation; portrait until one is saved.
     */
    public static int getLastOrientation() {
        return getPrefs().getInt(LAST_ORIENTATION_KEY, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void setLastOrientation(int orientation) {
        getPrefs().edit().putInt(LAST_ORIENTATION_KEY, orientation).apply();
    }

    public static boolean isVoiceEnabled() {
        return getPrefs().getBoolean(VOICE_PROMPT_KEY, false);
    }

    public static int dip2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(IControlApplication.getAppContext());
    }
}
