/*
 * Builds a Province tree from DbManager's tables. One query reads the province row, one reads its
 * cities ordered by id, and DbManager.getProviders then fills each city's operators.
 */
package com.elnotra.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtetro.tv.entity.City;
import com.ixtetro.tv.entity.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the provinces and cities of the TV guide from the app's database.
 */
public class DbHelper {

    private static DbHelper instance;

    private DbHelper() {
    }

    public synchronized static DbHelper getInstance() {
        if (instance == null) {
            instance = new DbHelper();
        }
        return instance;
    }

    /**
     * The province with its cities (each with its operators), or null when it is not stored.
     */
    public Province getProvince(int provinceId) {
        DbManager dbManager = DbManager.getInstance();
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Province province = null;
        Cursor c = db.rawQuery("SELECT province_id, province_name FROM " + DbManager.T_PROVINCES + " WHERE province_id = ?",
                new String[]{String.valueOf(provinceId)});
        try {
            if (c.moveToFirst()) {
                province = new Province();
                province.setProvince_id(c.getInt(0));
                province.setProvince_name(c.getString(1));
            }
        } finally {
            c.close();
        }
        // A missing province returns before the cities are read, so callers get null, never an
        // empty Province.
        if (province == null) {
            return null;
        }
        List<City> cities = new ArrayList<>();
        Cursor cc = db.rawQuery("SELECT city_id, city_name FROM " + DbManager.T_CITIES + " WHERE province_id = ? ORDER BY city_id",
                new String[]{String.valueOf(provinceId)});
        try {
            while (cc.moveToNext()) {
                City city = new City();
                city.setCity_id(cc.getInt(0));
                city.setCity_name(cc.getString(1));
                // The city query doesn't select province_id, so it is set from the argument, which
                // the WHERE clause guarantees it equals.
                city.setProvince_id(provinceId);
                cities.add(city);
            }
        } finally {
            cc.close();
        }
        // Operators are read after the city cursor is closed, one query per city; a city without
        // stored operators gets null from getProviders, not an empty list.
        for (City city : cities) {
            city.setProviders(dbManager.getProviders(city.getCity_id()));
        }
        province.setCities(cities);
        return province;
    }
}
