/*
 * Lets the user choose which installed apps make up the Bluetooth app selection, with chosen apps
 * in one list and the remaining installed apps in another. Loading and saving run on
 * background-priority threads that report back through EventBus events, which onEventMainThread
 * handles on the main thread. Event 6105 delivers installed apps, 6101 the saved selection, and
 * 6102 confirms that the save finished. Both adapters hold checkedApps and uncheckedApps, so those
 * lists are cleared and refilled in place rather than reassigned. Confirming logs statistics,
 * saves checkedApps, starts NotificationRemoteService and finishes with RESULT_OK.
 */
package com.ixtetro.icontrol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.SingleClickListener;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.NotificationRemoteService;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.bluetooth.entity.BluetoothAppInfo;
import com.ixtetro.bluetooth.entity.BluetoothDeviceInfo;
import com.ixtetro.bluetooth.utils.BluetoothAppSelection;
import com.ixtetro.bluetooth.utils.BluetoothAppStore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectAppDirectActivity
        extends BaseActivity {
    public static final String EXTRA_APP_DIRECT = "intent_patam_app_direct";
    public static final int MAX_APP_COUNT = 8;
    public static final String TAG = "SelectAppDirectActivity";
    /**
     * Built over checkedApps and also given uncheckedApps.
     */
    DirectAppListAdapter checkedAdapter;
    /**
     * Built over uncheckedApps, with checkedApps and the pre-selected count; the count is pushed
     * again later through setPreSelectedCount.
     */
    LimitedAppListAdapter uncheckedAdapter;
    LoadingDialog loadingDialog;
    @BindView(R.id.imgbtn_right)
    ImageButton imgbtnRight;
    @BindView(R.id.list_app)
    ListView listApp;
    @BindView(R.id.list_app_unchecked)
    ListView listAppUnchecked;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout rlayoutRightBtn;
    @BindView(R.id.text_divider)
    TextView text_divider;
    @BindView(R.id.txtbtn_right)
    TextView txtQuit;
    @BindView(R.id.txtview_title)
    TextView txtviewTitle;
    /**
     * Reassigned by the 6105 handler rather than edited. It starts empty, so filtering before 6105
     * arrives yields nothing.
     */
    List<BluetoothAppInfo> installedApps = new ArrayList();
    /**
     * Always rebuilt as installedApps minus checkedApps, in place, because uncheckedAdapter holds
     * this list object.
     */
    List<BluetoothAppInfo> uncheckedApps = new ArrayList();
    /**
     * The current selection, shared with both adapters and saved as it stands when the user
     * confirms.
     */
    List<BluetoothAppInfo> checkedApps = new ArrayList();
    List<BluetoothAppInfo> pendingApps = new ArrayList();
    /**
     * Written by the Bluetooth loader thread and read on the main thread; volatile makes the
     * loader's writes visible there. It is never reset, so it relies on loadBluetoothApps running
     * once per activity.
     */
    volatile int appCount = 0;

    /**
     * Shows the loading dialog, then reads the installed apps off the main thread. The list
     * returns as event 6105, whose handler dismisses the dialog.
     */
    private void loadInstalledApps() {
        if (!this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(10);
                List list = AppLauncher.getInstalledApps(SelectAppDirectActivity.this);
                new Event(6105, list).send();
            }
        }).start();
    }

    /**
     * Sums the apps of all stored Bluetooth devices into appCount, posts any saved selection as
     * event 6101, and then gives the count to uncheckedAdapter on the UI thread. Example: devices
     * holding 3 apps, no apps and 2 apps give 3 + 1 + 2 = 6.
     */
    private void loadBluetoothApps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(10);
                List<BluetoothDeviceInfo> list = BluetoothAppStore.getDevices();
                if (list != null) {
                    for (BluetoothDeviceInfo bluetoothDeviceInfo : list) {
                        List<BluetoothAppInfo> appInfoList = bluetoothDeviceInfo.getAppInfoList();
                        if (appInfoList != null && appInfoList.size() > 0) {
                            SelectAppDirectActivity.this.appCount += appInfoList.size();
                            continue;
                        }
                        // A device with a null or empty app list still adds 1.
                        SelectAppDirectActivity.this.appCount += 1;
                    }
                }
                List<BluetoothAppInfo> selectedApps = BluetoothAppSelection.getSelectedApps();
                // With no saved selection, no 6101 event is posted, so checkedApps stays empty and
                // the lists come only from the 6105 path.
                if (selectedApps != null && !selectedApps.isEmpty()) {
                    new Event(6101, selectedApps).send();
                }
                SelectAppDirectActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SelectAppDirectActivity.this.uncheckedAdapter.setPreSelectedCount(SelectAppDirectActivity.this.appCount);
                    }
                });
            }
        }).start();
    }

    /**
     * Builds a new list of the source items that do not appear in excluded, keeping source order
     * and matching by equals through contains. For example, source [A, B, C] with excluded [B]
     * gives [A, C]. Each item scans excluded, so the cost grows with the product of the two sizes.
     */
    private List<BluetoothAppInfo> excludeApps(List<BluetoothAppInfo> excluded, List<BluetoothAppInfo> source) {
        ArrayList<BluetoothAppInfo> arrayList = new ArrayList<BluetoothAppInfo>();
        for (BluetoothAppInfo bluetoothAppInfo : source) {
            if (excluded.contains(bluetoothAppInfo)) continue;
            arrayList.add(bluetoothAppInfo);
        }
        return arrayList;
    }

    /**
     * Sets the title and replaces the right image button with a text OK button. The left area
     * navigates back.
     */
    private void initTitleBar() {
        this.txtviewTitle.setText(this.getString(R.string.ixtetro_select_app));
        // 8 is View.GONE and 0 is View.VISIBLE, so the image button is hidden and the text button
        // and its container are shown.
        this.imgbtnRight.setVisibility(8);
        this.txtQuit.setVisibility(0);
        this.rlayoutRightBtn.setVisibility(0);
        this.txtQuit.setText(this.getString(R.string.public_ok));
        this.rlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectAppDirectActivity.this.onBackPressed();
            }
        });
        // The save runs on a background thread, and its completion returns as event 6102, whose
        // handler closes the screen.
        this.rlayoutRightBtn.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View view) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(10);
                        ArrayList<BluetoothAppInfo> list = new ArrayList<BluetoothAppInfo>();
                        // Statistics are computed before saving because they compare checkedApps
                        // against the selection that is still stored.
                        SelectAppDirectActivity.syncNotifications(SelectAppDirectActivity.this);
                        BluetoothAppSelection.saveSelectedApps(SelectAppDirectActivity.this.checkedApps);
                        // The empty list only fills the event payload; the 6102 handler does not
                        // read it.
                        new Event(6102, list).send();
                    }
                }).start();
            }
        });
    }

    /**
     * Static entry point that the confirm thread uses to call updateNotificationState on the given
     * activity.
     */
    static void syncNotifications(SelectAppDirectActivity selectAppDirectActivity) {
        selectAppDirectActivity.updateNotificationState();
    }

    /**
     * Compares checkedApps with the stored selection to log statistics: per-package additions, at
     * most one added event, at most one removed event, and then the selected count.
     */
    private void updateNotificationState() {
        List<BluetoothAppInfo> checked;
        List<BluetoothAppInfo> selectedApps = BluetoothAppSelection.getSelectedApps();
        // If either list is null or empty, only aggregate events are logged: a non-empty
        // checkedApps counts as added, and a non-empty stored selection counts as removed. For
        // example, an empty stored selection with three checked apps logs only an added event.
        if (selectedApps == null || selectedApps.size() == 0 || (checked = this.checkedApps) == null || checked.size() == 0) {
            checked = this.checkedApps;
            if (checked != null && checked.size() > 0) {
                StatisticsUtil.logAppsAdded();
            }
            if (selectedApps != null && selectedApps.size() > 0) {
                StatisticsUtil.logAppsRemoved();
            }
        } else {
            // Both lists are non-empty here. Each checked app missing from the stored selection is
            // logged by package, and one added event follows if any were found.
            boolean added = false;
            for (BluetoothAppInfo bluetoothAppInfo : this.checkedApps) {
                if (selectedApps.contains(bluetoothAppInfo)) continue;
                StatisticsUtil.logAppAdded(bluetoothAppInfo.getPackageName());
                added = true;
            }
            if (added) {
                StatisticsUtil.logAppsAdded();
            }
            // a single removal event, however many apps were removed
            for (BluetoothAppInfo bluetoothAppInfo : selectedApps) {
                if (this.checkedApps.contains(bluetoothAppInfo)) continue;
                StatisticsUtil.logAppsRemoved();
                break;
            }
        }
        // Read from the field again so the logged count matches checkedApps on every path; null
        // gives 0.
        checked = this.checkedApps;
        int count = checked != null ? checked.size() : 0;
        StatisticsUtil.logSelectedCount(count);
    }

    /**
     * Binds the views, builds the non-cancelable loading dialog and the adapters, and then starts
     * both loaders. Registering with EventBus before the loaders start lets their events reach
     * onEventMainThread. The adapters exist before any event can arrive, and appCount is still 0
     * when uncheckedAdapter is built.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_select_app_direct);
        StatusBarUtil.setup(this);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        this.loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setMessage(R.string.public_loading);
        this.initTitleBar();
        this.checkedAdapter = new DirectAppListAdapter(this, this.checkedApps, this.uncheckedApps);
        this.uncheckedAdapter = new LimitedAppListAdapter(this, this.uncheckedApps, this.checkedApps, this.appCount);
        this.listApp.setAdapter(this.checkedAdapter);
        this.listAppUnchecked.setAdapter(this.uncheckedAdapter);
        this.loadInstalledApps();
        this.loadBluetoothApps();
    }

    @Override
    protected void onDestroy() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for every Event and branches on its id; ids not listed here are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        List list;
        // Saved selection: refills checkedApps in place and shows the divider only when something
        // is selected. It then recomputes uncheckedApps from installedApps, which stays empty
        // until event 6105 has arrived.
        if (event.getId() == 6101) {
            list = (List) event.getObject();
            this.checkedApps.clear();
            this.checkedApps.addAll(list);
            if (this.checkedApps.size() > 0) {
                this.text_divider.setVisibility(0);
            } else {
                this.text_divider.setVisibility(8);
            }
            this.uncheckedApps.clear();
            this.uncheckedApps.addAll(this.excludeApps(this.checkedApps, this.installedApps));
            this.checkedAdapter.notifyDataSetChanged();
            this.uncheckedAdapter.setPreSelectedCount(this.appCount);
            return;
        }
        // Starts NotificationRemoteService through the application context, then finishes with -1,
        // which is RESULT_OK.
        if (event.getId() == 6102) {
            Context context = IControlApplication.getAppContext();
            context.startService(new Intent(context, NotificationRemoteService.class));
            this.setResult(-1);
            this.finish();
            return;
        }
        if (event.getId() == 6103) {
            // 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this, this.getString(R.string.ixtetro_app_max_num), 0).show();
            return;
        }
        // Refreshes both adapters and sets the divider to match whether checkedApps has entries.
        if (event.getId() == 6104) {
            this.checkedAdapter.notifyDataSetChanged();
            this.uncheckedAdapter.notifyDataSetChanged();
            if (this.checkedApps.size() > 0) {
                this.text_divider.setVisibility(0);
                return;
            }
            this.text_divider.setVisibility(8);
            return;
        }
        // Installed apps: dismisses the dialog, keeps the new list and filters out anything
        // already checked, so a 6101 selection that came first still applies.
        if (event.getId() == 6105) {
            list = (List) event.getObject();
            if (this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
            this.installedApps = list;
            this.uncheckedApps.clear();
            this.uncheckedApps.addAll(this.excludeApps(this.checkedApps, this.installedApps));
            this.checkedAdapter.notifyDataSetChanged();
            this.uncheckedAdapter.setPreSelectedCount(this.appCount);
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
