package com.elnotra.widget.material;

import android.content.res.Resources;
import android.util.TypedValue;

public class MaterialUtils {

    /**
     * Scaled pixels to pixels on this screen (font scale included).
     */
    public static float sp2px(float sp, Resources resources) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }
}
