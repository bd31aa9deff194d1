package com.ixtetro.client.impl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtetro.support.entity.AdEntity;
import com.ixtetro.support.entity.BrandAd;

import java.util.List;

import app.callback.SupportCallback;

/**
 * The app's own ads: the tips that run now and the ads of a brand shown on its remotes' pages.
 *
 * Every request goes to "support/&lt;route&gt;"; success is code 0.
 */
public class AdTipsClient extends BaseClient {

    public AdTipsClient(Context context) {
        super(context);
    }

    public void fetchAdTips(final SupportCallback.AdTipsListener listener) {
        post("support/fetchAdTips", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onAdTips(code, list(reply, AdEntity.class));
            }
        });
    }

    public void loadAds(long brandId, final SupportCallback.BrandAdListener listener) {
        post("support/loadBrandAds", body("brand_id", brandId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onResult(code, list(reply, BrandAd.class));
            }
        });
    }
}
