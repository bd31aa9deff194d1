package com.ixtetro.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.db.DbManager;
import com.elnotra.util.SharedPrefsHelper;
import com.ixtetro.remote.entity.Brand;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.tv.entity.EpgProvider2;

import java.util.Locale;

/**
 * Look-ups of brands, TV operators and remotes in the app's database, and the shop's special
 * goods switch.
 */
public class DatabaseManager {

    /**
     * The app parameters the server sends, as VariableManager keeps them (its appParams
     * preference), and the one of them that turns the special goods on.
     */
    private static final String APP_PARAMS_KEY = "appParams";
    private static final String SPECIAL_GOODS_PARAM = "special_goods";

    private static DatabaseManager instance;

    private DatabaseManager() {
    }

    public synchronized static DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public Brand getBrand(long brandId) {
        return DbManager.getInstance().getBrandById(brandId);
    }

    public Brand getBrandById(long brandId) {
        return DbManager.getInstance().getBrandById(brandId);
    }

    public Brand getBrandName(long brandId) {
        return DbManager.getInstance().getBrandById(brandId);
    }

    /**
     * The brand as the brand screens show it: its name in the phone's language. Null when the
     * brand is not stored.
     */
    public com.ixtetro.icontrol.entity.Brand findBrandById(long brandId) {
        Brand brand = DbManager.getInstance().getBrandById(brandId);
        if (brand == null) {
            return null;
        }
        com.ixtetro.icontrol.entity.Brand info = new com.ixtetro.icontrol.entity.Brand();
        Locale locale = Locale.getDefault();
        String name;
        if ("zh".equals(locale.getLanguage())) {
            name = "CN".equals(locale.getCountry()) ? brand.getBrand_cn() : brand.getBrand_tw();
        } else {
            name = brand.getBrand_en();
        }
        if (TextUtils.isEmpty(name)) {
            name = !TextUtils.isEmpty(brand.getBrand_cn()) ? brand.getBrand_cn() : brand.getBrand_other();
        }
        info.setBrand_name(name);
        info.setPhone_number(brand.getPhone_number());
        info.setEmail(brand.getEmail());
        info.setWebsite(brand.getWebsite());
        return info;
    }

    /**
     * The stored TV operator, or null.
     */
    public EpgProvider2 getProvider(int providerId) {
        Cursor c = DbManager.getInstance().getReadableDatabase().rawQuery("SELECT id, name, custom FROM "
                + DbManager.T_PROVIDERS + " WHERE id = ?", new String[]{String.valueOf(providerId)});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            EpgProvider2 provider = new EpgProvider2();
            provider.setId(c.getInt(0));
            provider.setName(c.getString(1));
            provider.setCustom(c.getInt(2) != 0);
            return provider;
        } finally {
            c.close();
        }
    }

    public Remote getRemote(String remoteId) {
        return DbManager.getInstance().getRemote(remoteId);
    }

    public boolean isSpecialGoodsEnabled() {
        String json = SharedPrefsHelper.getInstance().getPrefs().getString(APP_PARAMS_KEY, "");
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        JSONObject params = JSON.parseObject(json);
        return params != null && params.getBooleanValue(SPECIAL_GOODS_PARAM);
    }
}
