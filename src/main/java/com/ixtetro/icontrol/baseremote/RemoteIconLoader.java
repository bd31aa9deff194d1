package com.ixtetro.icontrol.baseremote;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.ixtetro.icontrol.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The icons of the machine types (1 TV to 13 air purifier, see RemoteNameUtil); any other type
 * gets the "other" icon. Each type has a large icon for headers and a small one for list rows.
 */
public class RemoteIconLoader {

    private static final int MAX_TYPE = 13;

    private static final int[] ICONS = {
            R.drawable.img_machine_type_0, R.drawable.img_machine_type_1, R.drawable.img_machine_type_2,
            R.drawable.img_machine_type_3, R.drawable.img_machine_type_4, R.drawable.img_machine_type_5,
            R.drawable.img_machine_type_6, R.drawable.img_machine_type_7, R.drawable.img_machine_type_8,
            R.drawable.img_machine_type_9, R.drawable.img_machine_type_10, R.drawable.img_machine_type_11,
            R.drawable.img_machine_type_12, R.drawable.img_machine_type_13};

    private static final int[] SMALL_ICONS = {
            R.drawable.img_machine_type_0_small, R.drawable.img_machine_type_1_small, R.drawable.img_machine_type_2_small,
            R.drawable.img_machine_type_3_small, R.drawable.img_machine_type_4_small, R.drawable.img_machine_type_5_small,
            R.drawable.img_machine_type_6_small, R.drawable.img_machine_type_7_small, R.drawable.img_machine_type_8_small,
            R.drawable.img_machine_type_9_small, R.drawable.img_machine_type_10_small, R.drawable.img_machine_type_11_small,
            R.drawable.img_machine_type_12_small, R.drawable.img_machine_type_13_small};

    /**
     * The icon of the machine type: the small one for list rows when small is true.
     */
    public static int getMachineTypeIcon(int machineType, boolean small) {
        int index = machineType >= 1 && machineType <= MAX_TYPE ? machineType : 0;
        return small ? SMALL_ICONS[index] : ICONS[index];
    }

    public static int getIcon(int machineType, boolean small) {
        return getMachineTypeIcon(machineType, small);
    }

    public static int getIconResId(int machineType, boolean small) {
        return getMachineTypeIcon(machineType, small);
    }

    /**
     * The large icon of the machine type.
     */
    public static int getIconResId(int machineType) {
        return getMachineTypeIcon(machineType, false);
    }

    public static int getIconRes(int machineType) {
        return getMachineTypeIcon(machineType, false);
    }

    public static int getResId(int machineType) {
        return getMachineTypeIcon(machineType, false);
    }

    /**
     * The small icons of all machine types, by type (0 is "other"), for lists that draw many rows.
     */
    public static Map<Integer, Drawable> loadIconCache(Context context) {
        Map<Integer, Drawable> cache = new HashMap<Integer, Drawable>();
        for (int type = 0; type <= MAX_TYPE; type++) {
            cache.put(type, ContextCompat.getDrawable(context, SMALL_ICONS[type]));
        }
        return cache;
    }
}
