package com.elnotra.ott;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.net.StreamFetcher;
import com.elnotra.util.SharedPrefsHelper;
import com.ixtetro.icontrol.IControlBaseActivity;
import com.ixtetro.icontrol.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The "store" tab of the box page: the TV apps of the app store host (queryapp.php), each with a
 * button that opens it on the box or installs it there (AppListAdapter). The host is the
 * preference "ott_store_host", by default the store's fixed address. The list can be narrowed to
 * one category; ALL shows every app.
 */
public class AppStoreActivity extends IControlBaseActivity {
    private static final String TAG = "AppStoreActivity";

    public static final String STORE_HOST_KEY = "ott_store_host";
    public static final String DEFAULT_STORE_HOST = "203.0.113.10";

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private List<AppItem> allApps = new ArrayList<AppItem>();
    private final List<AppItem> shownApps = new ArrayList<AppItem>();
    private AppItem.Category category = AppItem.Category.ALL;
    private boolean loading;

    private AppListAdapter adapter;
    private TextView emptyText;

    public static String getStoreHost() {
        return SharedPrefsHelper.getInstance().getPreferences().getString(STORE_HOST_KEY, DEFAULT_STORE_HOST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ott_app_list);
        ListView listView = (ListView) findViewById(R.id.listview_apps);
        emptyText = (TextView) findViewById(R.id.text_empty);
        adapter = new AppListAdapter(this, shownApps);
        listView.setAdapter(adapter);
        loadApps();
    }

    /**
     * Shows the apps of one category (ALL: every app).
     */
    public void filterByCategory(AppItem.Category category) {
        this.category = category;
        showApps();
    }

    /**
     * Rebinds the rows, so that each shows whether the box has the app now; loads the store list
     * when it has not been loaded yet.
     */
    public void refreshAppList() {
        if (allApps.isEmpty()) {
            loadApps();
        } else {
            showApps();
        }
    }

    private void showApps() {
        shownApps.clear();
        for (AppItem app : allApps) {
            if (category == AppItem.Category.ALL || app.getCategory() == category) {
                shownApps.add(app);
            }
        }
        adapter.notifyDataSetChanged();
        emptyText.setText(R.string.get_data_fail);
        emptyText.setVisibility(shownApps.isEmpty() && allApps.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadApps() {
        if (loading) {
            return;
        }
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AppItem> apps = fetchApps();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (apps != null) {
                            allApps = apps;
                        }
                        if (!isFinishing()) {
                            showApps();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The store's app list, or null when the store did not answer.
     */
    private static List<AppItem> fetchApps() {
        try {
            InputStream in = StreamFetcher.openStream("http://" + getStoreHost() + "/queryapp.php");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            try {
                while ((n = in.read(buf)) > 0) {
                    bos.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            JSONArray rows = JSON.parseArray(new String(bos.toByteArray(), "UTF-8"));
            List<AppItem> apps = new ArrayList<AppItem>();
            for (int i = 0; i < rows.size(); i++) {
                JSONObject row = rows.getJSONObject(i);
                AppItem app = new AppItem(row.getString("pkg"));
                app.setRank(row.getIntValue("rank"));
                app.setName(row.getString("name"));
                app.setVersion(row.getString("version"));
                app.setSize(row.getString("size"));
                app.setDescription(row.getString("description"));
                app.setCategory(AppItem.Category.fromCode(row.getIntValue("category")));
                app.setDownloadUrl(row.getString("url"));
                app.setIconUrl(row.getString("icon"));
                app.setDownloadCount(row.getString("count"));
                apps.add(app);
            }
            return apps;
        } catch (Exception e) {
            Log.e(TAG, "store list failed: " + e);
            return null;
        }
    }
}
