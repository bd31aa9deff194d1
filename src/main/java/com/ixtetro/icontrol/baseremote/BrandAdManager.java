/*
 * Enum singleton that holds brand ads per brand id, finds a remote's brand in the local database
 * and reads app assets. loadBrandAds answers from brandAdMap when it can. Otherwise it asks
 * AdTipsClient, stores a successful non-empty answer and then passes the answer on to the caller.
 */
package com.ixtetro.icontrol.baseremote;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnotra.app.IControlApplication;
import com.ixtetro.client.impl.AdTipsClient;
import com.ixtetro.database.DatabaseManager;
import com.ixtetro.icontrol.entity.Brand;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.support.entity.BrandAd;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.callback.SupportCallback;

public enum BrandAdManager {
    INSTANCE;

    /**
     * Keyed by brand id; only non-empty lists from result type 0 are stored, so empty or failed
     * answers are requested again on each call.
     */
    public Map<Long, List<BrandAd>> brandAdMap = new HashMap<>();

    public static void init(Context context) {
    }

    private void warmUp() {

    }

    /**
     * Returns an open stream that the caller must close, or null when the asset is missing or
     * cannot be opened.
     */
    @Nullable
    public InputStream openAsset(@NonNull String fileName, Context context) {
        try {
            return context.getAssets().open(fileName);
        } catch (Exception e) {
            return null;
        }
    }


    public void loadBrandAds(final long brandId, final SupportCallback.BrandAdListener callback) {
        // A cached hit calls back at once, on the caller's thread, with result type 0.
        if (brandAdMap.get(brandId) != null) {
            callback.onResult(0, brandAdMap.get(brandId));
            return;
        }
        new AdTipsClient(IControlApplication.getAppContext()).loadAds(brandId, new SupportCallback.BrandAdListener() {
            @Override
            public void onResult(int resultType, List<BrandAd> ads) {
                if (resultType == 0) {
                    if (ads != null && ads.size() > 0) {
                        brandAdMap.put(brandId, ads);
                    }
                }
                callback.onResult(resultType, ads);
            }
        });
    }

    @Nullable
    public Brand findBrand(@NonNull Remote remote) {
        // A remote without a model gets null with no database lookup.
        if (remote == null || remote.getModel() == null) {
            return null;
        }
        warmUp();

        long brandNumber = remote.getBrand_id();
        Logger.log("BRAND", "search brandNumber:" + brandNumber);

        return DatabaseManager.getInstance().findBrandById(brandNumber);
    }

    /**
     * The brand's service page shown beside the remote: the remote's brand with its service
     * contacts, or null when the brand has none stored.
     */
    @Nullable
    public Brand getAd(Remote remote) {
        return findBrand(remote);
    }

    public String readAssetText(String fileName, Context context) {
        // try-with-resources closes the stream; the buffer is sized from available() and decoded
        // as UTF-8, and any exception returns an empty string.
        try (InputStream is = context.getAssets().open(fileName)) {
            byte[] bytes = new byte[is.available()];
            is.read(bytes);
            String content = new String(bytes, "UTF-8");
            return content;
        } catch (Exception e) {

            return "";
        }
    }
}
