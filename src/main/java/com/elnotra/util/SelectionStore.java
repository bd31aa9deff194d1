package com.elnotra.util;

import com.ixtetro.tv.entity.City;
import com.ixtetro.tv.entity.Province;

/**
 * Keeps the province and city picked for the TV operator as the saved location.
 */
public class SelectionStore {

    public static void saveProvinceCity(Province province, City city) {
        VariableManager.saveCityLocation(province, city);
    }
}
