package com.elnotra.util;

import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.remote.entity.Brand;

/**
 * Brand names in the user's language and the made-up brands of the brand lists. Id 0 stands for
 * no particular brand (the default brand and the "all brands" entry), id -1 for a brand the user
 * types in (the "other brand" entry and brands made with createBrand).
 */
public class BrandUtil {

    private static final int NO_BRAND_ID = 0;
    private static final int TYPED_BRAND_ID = -1;

    /**
     * Simplified Chinese takes brand_cn, traditional Chinese brand_tw, every other language
     * brand_en; an empty name falls back to brand_en, brand_other and brand_cn in that order.
     * A null brand gives "".
     */
    public static String getBrandName(Brand brand, Language language) {
        if (brand == null) {
            return "";
        }
        String name;
        if (language == Language.SIMPLIFIED_CHINESE) {
            name = brand.getBrand_cn();
        } else if (language == Language.TRADITIONAL_CHINESE) {
            name = brand.getBrand_tw();
        } else {
            name = brand.getBrand_en();
        }
        if (isEmpty(name)) name = brand.getBrand_en();
        if (isEmpty(name)) name = brand.getBrand_other();
        if (isEmpty(name)) name = brand.getBrand_cn();
        return name == null ? "" : name;
    }

    /**
     * The brand used when none was chosen.
     */
    public static Brand getDefaultBrand() {
        return newBrand(NO_BRAND_ID, IControlApplication.getAppContext().getString(R.string.util_brand_default));
    }

    /**
     * The "all brands" entry at the top of a brand list.
     */
    public static Brand getAllBrand() {
        return newBrand(NO_BRAND_ID, IControlApplication.getAppContext().getString(R.string.util_brand_all));
    }

    /**
     * The "other brand" entry at the end of a brand list; choosing it lets the user type a brand.
     */
    public static Brand getCustomBrand() {
        return newBrand(TYPED_BRAND_ID, IControlApplication.getAppContext().getString(R.string.util_brand_custom));
    }

    /**
     * A brand the user typed, with the name in every language. The machine type is not part of
     * a brand.
     */
    public static Brand createBrand(String name, int machineType) {
        return newBrand(TYPED_BRAND_ID, name);
    }

    private static Brand newBrand(int id, String name) {
        Brand brand = new Brand();
        brand.setId(id);
        brand.setBrand_cn(name);
        brand.setBrand_tw(name);
        brand.setBrand_en(name);
        brand.setBrand_other(name);
        return brand;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
