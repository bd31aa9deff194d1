/*
 * Lists the current box's common apps by name. A tap sends that app's package name to the box on a
 * worker thread. refreshAppList calls startServer on a worker thread, reports to the box page's
 * handler with 111 or 110, then rebuilds the list on the main thread from whatever apps the device
 * now holds. The apps list and the adapter rows are filled in the same order, so a clicked
 * position indexes apps directly.
 */
package com.elnotra.ott;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.IControlBaseActivity;
import com.ixtetro.icontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The "apps" tab of the box page: the apps the box's helper lists; tapping one opens it on the TV.
 * refreshAppList asks the box again. The box page's handler gets 111 (hide the connect help) when
 * the box answered and 110 (show it) when it did not.
 */
public class WifiMainActivity extends IControlBaseActivity {

    /**
     * These two values must match what the box page's handler, passed in through setHandler,
     * switches on.
     */
    private static final int MSG_SHOW_HELP = 110;
    private static final int MSG_HIDE_HELP = 111;

    private Handler handler;
    /**
     * Bound to the main looper so the worker thread in refreshAppList can hand UI work back to it.
     * It also stands in for handler when none has been set.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private ListView listView;
    private TextView emptyText;
    private ArrayAdapter<String> adapter;
    /**
     * Replaced as a whole by showApps, never edited in place. This keeps it in step with the
     * adapter's rows.
     */
    private List<AppItem> apps = new ArrayList<AppItem>();

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ott_app_list);
        listView = (ListView) findViewById(R.id.listview_apps);
        emptyText = (TextView) findViewById(R.id.text_empty);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openApp(apps.get(position));
            }
        });
        showApps();
    }

    private void openApp(final AppItem app) {
        // The box is read at tap time. With no current box, the tap does nothing, not even the
        // toast.
        final OttDevice device = IControlApplication.getCurrentDevice();
        if (device == null) {
            return;
        }
        Toast.makeText(this, getString(R.string.click) + app.getName(), Toast.LENGTH_SHORT).show();
        // openApp runs on a fresh thread, off the main thread. Its result is not looked at, so the
        // toast is the only feedback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                device.openApp(app.getPackageName());
            }
        }).start();
    }

    /**
     * Shows the apps the current box listed last.
     */
    private void showApps() {
        OttDevice device = IControlApplication.getCurrentDevice();
        // Copied into a new list, so later changes to the device's list cannot move the rows that
        // click positions point to.
        apps = device == null ? new ArrayList<AppItem>() : new ArrayList<AppItem>(device.getCommonAppList());
        List<String> names = new ArrayList<String>();
        for (AppItem app : apps) {
            // An app with no name is shown by its package name instead.
            names.add(app.getName() == null ? app.getPackageName() : app.getName());
        }
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
        emptyText.setText(R.string.get_data_fail);
        emptyText.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks the box for its app list on a worker thread, then shows it.
     */
    public void refreshAppList() {
        // The box is fixed when the call starts, so a box chosen while the request runs is not
        // used for this refresh.
        final OttDevice device = IControlApplication.getCurrentDevice();
        if (device == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // startServer always gets a non-null handler, falling back to the main-thread one.
                // A null reply is taken to mean the box did not answer.
                final String reply = device.startServer(handler != null ? handler : uiHandler);
                if (handler != null) {
                    // With no handler set, no help message is sent, but the list below is still
                    // rebuilt.
                    handler.sendEmptyMessage(reply != null ? MSG_HIDE_HELP : MSG_SHOW_HELP);
                }
                // The rebuild runs on the main thread because it touches the adapter and views. It
                // runs whether or not the box answered. It is skipped once the activity is
                // finishing.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && adapter != null) {
                            showApps();
                        }
                    }
                });
            }
        }).start();
    }
}
