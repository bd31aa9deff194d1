/*
 * Lets the user choose which apps to tie to the Bluetooth device whose MAC arrives in the intent,
 * within a limit of four selected apps. onCreate builds the candidate list, counts apps already
 * assigned elsewhere for the adapter, and starts a background load of this device's saved
 * selection. The OK button's worker thread checks the limit, records statistics, saves and posts
 * an event. Results from both worker threads return through EventBus to onEventMainThread, which
 * runs on the main thread between register in onCreate and unregister in onDestroy.
 */
package com.ixtetro.icontrol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.SingleClickListener;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.StatisticsUtil;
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

public class SelectAppForBtActivity extends BaseActivity {
	public static final String TAG = "SelectAppForBtActivity";
	public final static String AUDIO_MIME_TYPE = "audio/*";
	public final static String EXTRA_PARAM_TYPE = "intent_param_type";
	public final static String EXTRA_PARAM_MAC = "intent_param_mac";
	public final static String EXTRA_PARAM_FROM = "intent_param_from";

	@BindView(R.id.btn_ok)
	Button btnOk;

	/**
	 * Candidate apps shown by the adapter; the checked flag on each item is the selection that the
	 * OK handler reads and that event 6003 restores.
	 */
	List<BluetoothAppInfo> appInfoList;
	AppListAdapter adapter;

	private String macAddress;

	@BindView(R.id.list_app)
	ListView listApp;

	@BindView(R.id.rlayout_left_btn)
	RelativeLayout rlayoutLeftBtn;

	@BindView(R.id.txtview_title)
	TextView txtviewTitle;

	/**
	 * Sum of the apps stored for every other device (a device with none counts as one) plus the
	 * currently selected apps. Example: two other devices holding 2 apps and none, plus 1
	 * selected, gives 2 + 1 + 1 = 4.
	 */
	int totalAppCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_app_for_bt);
		StatusBarUtil.setStatusBar(this);
		ButterKnife.bind(this);
		EventBus.getDefault().register(this);

		txtviewTitle.setText(R.string.ixtetro_select_app);
		String code_type = getIntent().getStringExtra(EXTRA_PARAM_TYPE);
		macAddress = getIntent().getStringExtra(EXTRA_PARAM_MAC);
		// A missing or empty type extra lists all installed apps; otherwise only apps matching
		// that type are offered.
		if (TextUtils.isEmpty(code_type)) {
			appInfoList = AppLauncher.toAppInfoList(this, AppLauncher.getInstalledApps(this));
		} else {
			appInfoList = AppLauncher.toTypedAppInfoList(this, AppLauncher.getAppsForType(this, code_type));
		}
		List<BluetoothDeviceInfo> deviceInfoList = BluetoothAppStore.getDevices();
		if (deviceInfoList != null) {
			for (BluetoothDeviceInfo deviceInfo : deviceInfoList) {
				List<BluetoothAppInfo> list = deviceInfo.getAppInfoList();
				if (list != null && list.size() > 0) {
					// Entries for this device's own address are skipped, so its stored apps do not
					// count against it.
					if (!deviceInfo.getAddress().equals(macAddress)) {
						totalAppCount += list.size();
					}
				} else {
					if (!deviceInfo.getAddress().equals(macAddress)) {
						totalAppCount++;
					}
				}
			}
		}
		List<BluetoothAppInfo> selectApps = BluetoothAppSelection.getSelectedApps();
		if (selectApps != null) {
			totalAppCount += selectApps.size();
		}
        adapter = new AppListAdapter(this, appInfoList, totalAppCount);
        listApp.setAdapter(adapter);
        // Stored apps are read off the main thread, and the result comes back as event 6003 so the
        // list and adapter are only changed on the main thread.
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				List<BluetoothAppInfo> appInfoList = BluetoothAppStore.getApps(macAddress);
				if (appInfoList != null && appInfoList.size() > 0) {
					// restore the saved selection of this device
					new Event(6003, appInfoList).send();
				}
			}
		}).start();
        rlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        btnOk.setOnClickListener(new SingleClickListener() {
			
			@Override
			public void onSingleClick(View view) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
						List<BluetoothAppInfo> checkedApps = new ArrayList<>();
                        if (appInfoList == null || appInfoList.size() < 0) {
							return;
						}
                        for (BluetoothAppInfo appInfo : appInfoList) {
							if (appInfo.isChecked()) {
								checkedApps.add(appInfo);
							}
						}
                        List<BluetoothAppInfo> selectApps = BluetoothAppSelection.getSelectedApps();
						int selectedCnt = selectApps != null ? selectApps.size() : 0;
						// Example: 3 already selected plus 2 checked gives 5 > 4, so event 6103 is
						// posted and nothing is saved.
						if (selectedCnt + checkedApps.size() > 4) {
							new Event(6103).send();
							return;
						}
						// Must run before saveApps, because updateBluetoothApps reads the stored
						// list for macAddress as the previous state; saving first would compare
						// the new list with itself.
						updateBluetoothApps(checkedApps);
						BluetoothAppStore.saveApps(macAddress, checkedApps);
						new Event(6002, macAddress, checkedApps).send();
						
					}
				}).start();
			}
		});
	}
	
	/**
	 * Compares the stored apps with the new ones using List.contains, so matching follows
	 * BluetoothAppInfo equality. When either list is empty, it records an addition if the target
	 * has apps and a removal if the stored list had apps. Otherwise each new app is tracked
	 * singly, with one added and one removed record at most. Example: stored [A, B], target [B, C]
	 * tracks C as added, records both, then reports a count of 2.
	 */
	private void updateBluetoothApps(List<BluetoothAppInfo> targetAppList) {
		List<BluetoothAppInfo> currentAppList = BluetoothAppStore.getApps(macAddress);
		if (currentAppList == null || currentAppList.size() == 0 || targetAppList == null || targetAppList.size() == 0) {
			if (targetAppList != null && targetAppList.size() > 0) {
				recordAddedApps();
			}
			if (currentAppList != null && currentAppList.size() > 0) {
				recordRemovedApps();
			}
		} else {
			boolean addApps = false;
			for (BluetoothAppInfo appInfo : targetAppList) {
				if (!currentAppList.contains(appInfo)) {
					addApps = true;
					StatisticsUtil.trackAppAdded(appInfo.getPackageName());
				}
			}
			if (addApps) {
				recordAddedApps();
			}
			boolean removedApps = false;
			for (BluetoothAppInfo appInfo : currentAppList) {
				if (!targetAppList.contains(appInfo)) {
					removedApps = true;
					break;
				}
			}
			if (removedApps) {
				recordRemovedApps();
			}
		}
		StatisticsUtil.trackSelectedAppCount(targetAppList != null ? targetAppList.size() : 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Event event) {
		if (event.getId() == 6002) {
			Context context = IControlApplication.getAppContext();
			// Uses the application context, so the service start does not depend on this activity,
			// which finishes right after.
			context.startService(new Intent(context, NotificationRemoteService.class));
			Intent intent = new Intent();
			intent.putExtra(EXTRA_PARAM_MAC, macAddress);
			setResult(RESULT_OK, intent);
			finish();
		} else if (event.getId() == 6003) {
			// Copies each saved checked flag onto the matching instance in this activity's list;
			// saved apps not offered here are ignored.
			List<BluetoothAppInfo> appInfoList = (List<BluetoothAppInfo>) event.getObject();
			for (BluetoothAppInfo appInfo : appInfoList) {
				if (this.appInfoList.contains(appInfo)) {
					this.appInfoList.get(this.appInfoList.indexOf(appInfo)).setChecked(appInfo.isChecked());
				}
			}
			adapter.notifyDataSetChanged();
		} else if (event.getId() == 6103) {
			StatisticsUtil.trackAppLimitReached();
			Toast.makeText(this, getString(R.string.ixtetro_app_max_num), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The "Ability" value of the from extra selects the ability-specific counter; any other value,
	 * including none, uses the general one.
	 */
	private void recordAddedApps() {
		String param = getIntent().getStringExtra(EXTRA_PARAM_FROM);
		if ("Ability".equals(param)) {
			StatisticsUtil.trackAbilityAppsAdded();
		} else {
			StatisticsUtil.trackAppsAdded();
		}
	}

	private void recordRemovedApps() {
		String param = getIntent().getStringExtra(EXTRA_PARAM_FROM);
		if ("Ability".equals(param)) {
			StatisticsUtil.trackAbilityAppsRemoved();
		} else {
			StatisticsUtil.trackAppsRemoved();
		}
	}
	
}
