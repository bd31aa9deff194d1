package com.elnotra.app;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.util.SharedPrefsHelper;
import com.ixtetro.client.impl.BaseClient;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.mall.entity.MallItem;

/**
 * Keeps the shop entries that the server places on the app's pages (a MallItem per page
 * position: a link, or none) in step with the server. syncAll runs at start; the pages read the
 * stored entries with getMallItem.
 */
public class SyncManager {

    private static final String TAG = "SyncManager";
    private static final String KEY_MALL_ITEM = "sync_mall_item_";

    private static SyncManager instance;

    private final Client client;

    private SyncManager() {
        client = new Client(IControlApplication.getAppContext());
    }

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    /**
     * Loads the entries of every position; a position the server no longer sends is cleared.
     */
    public void syncAll() {
        client.post("sync/fetchMallItems", new JSONObject(), new BaseClient.Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                if (code != 0) {
                    Logger.w(TAG, "syncAll......code = " + code);
                    return;
                }
                JSONArray items = reply.getJSONArray("data");
                android.content.SharedPreferences.Editor editor = SharedPrefsHelper.getInstance().getPrefs().edit();
                for (String key : SharedPrefsHelper.getInstance().getPrefs().getAll().keySet()) {
                    if (key.startsWith(KEY_MALL_ITEM)) {
                        editor.remove(key);
                    }
                }
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        editor.putString(KEY_MALL_ITEM + item.getIntValue("position"), item.toJSONString());
                    }
                }
                editor.apply();
            }
        });
    }

    /**
     * The entry stored for a page position, or null.
     */
    public MallItem getMallItem(int position) {
        String json = SharedPrefsHelper.getInstance().getPrefs().getString(KEY_MALL_ITEM + position, null);
        if (json == null) {
            return null;
        }
        try {
            return JSON.parseObject(json, MallItem.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The request of the shop entries to the app's server.
     */
    static class Client extends BaseClient {

        Client(Context context) {
            super(context);
        }

        @Override
        protected void post(String route, Object body, Answer answer) {
            super.post(route, body, answer);
        }
    }
}
