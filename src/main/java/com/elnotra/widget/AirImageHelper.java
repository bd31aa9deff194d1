package com.elnotra.widget;

import com.ixtetro.icontrol.R;

/**
 * The pictures of an air conditioner's state on the floating remote: one per temperature (16 to
 * 30 degrees) and one per mode (AirMode values 0 auto, 1 cool, 2 hot, 3 dry, 4 wind).
 */
public class AirImageHelper {

    private static final int[] TEMP_IMAGES = {
            R.drawable.img_air_temp_16, R.drawable.img_air_temp_17, R.drawable.img_air_temp_18,
            R.drawable.img_air_temp_19, R.drawable.img_air_temp_20, R.drawable.img_air_temp_21,
            R.drawable.img_air_temp_22, R.drawable.img_air_temp_23, R.drawable.img_air_temp_24,
            R.drawable.img_air_temp_25, R.drawable.img_air_temp_26, R.drawable.img_air_temp_27,
            R.drawable.img_air_temp_28, R.drawable.img_air_temp_29, R.drawable.img_air_temp_30};

    private static final int[] MODE_IMAGES = {
            R.drawable.img_air_mode_auto, R.drawable.img_air_mode_cool, R.drawable.img_air_mode_hot,
            R.drawable.img_air_mode_dry, R.drawable.img_air_mode_wind};

    /**
     * The picture of the temperature in degrees; out-of-range values get the nearest end.
     */
    public static int getTempImage(int temp) {
        int index = Math.max(0, Math.min(TEMP_IMAGES.length - 1, temp - 16));
        return TEMP_IMAGES[index];
    }

    /**
     * The picture of the mode value; an unknown value gets auto.
     */
    public static int getModeImage(int mode) {
        if (mode < 0 || mode >= MODE_IMAGES.length) {
            return MODE_IMAGES[0];
        }
        return MODE_IMAGES[mode];
    }
}
