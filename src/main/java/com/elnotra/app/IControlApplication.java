package com.elnotra.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.elnotra.db.DbManager;
import com.elnotra.entity.AppFlavor;
import com.elnotra.ott.OttDevice;
import com.elnotra.util.PackageUtil;
import com.elnotra.util.RemoteManager;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The application: the state every screen shares (the scene and remote on display, the TV box in
 * use, the app's activity lists, a few switches kept in preferences).
 */
public class IControlApplication extends Application {

	private static final String LOG_TAG = "IControlApplication";
	private static final String PREFS_NAME = "icontrol_app";

	/** Which build this is; the code shows or hides parts by it. */
	public static AppFlavor appOwner = AppFlavor.IXTETRO;
	public static boolean isChineseLocale;
	public static boolean welcomeStarted;
	public static boolean welcomeFinished;
	public static boolean updateChecked;
	/** The status bar height, measured on the welcome screen. */
	public static int displayedCount;
	/** Whether the voice-control tip may still be shown in this run; cleared once it was shown. */
	public static boolean flagT2 = true;
	/** Screens of a multi-step flow, finished together by finishActivities(). */
	public static final List<Activity> flowActivities = new ArrayList<>();
	/** Screens finished together by finishResumedActivities(). */
	public static final List<Activity> resumedActivities = new ArrayList<>();

	private static IControlApplication instance;
	private static OttDevice currentDevice;
	private static final List<OttDevice> deviceList = new ArrayList<>();
	private static boolean bluetoothEnabled;
	private static int appStatus;
	private static int selectedTab;

	private final List<Activity> stoppedActivities = new ArrayList<>();
	private boolean initialized;
	private boolean dataDirty;
	private int currentPage;
	/** The remotes held while a DIY remote is made, and the remote being learned. */
	private Map<String, Remote> remoteMap;
	private Remote diyInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityLifecycleCallbacks(ActivityStackManager.getInstance());
		isChineseLocale = Language.getCurrent() == Language.SIMPLIFIED_CHINESE
				|| Language.getCurrent() == Language.TRADITIONAL_CHINESE;
	}

	/**
	 * Loads the scenes and remotes once; the welcome screen calls it before anything reads them.
	 */
	public void initApplication() {
		if (initialized) {
			return;
		}
		initialized = true;
		RemoteManager.getInstance().reload();
		Logger.basic(LOG_TAG, "initApplication: " + RemoteManager.getInstance().getScenes().size() + " scenes");
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public static IControlApplication getInstance() {
		return instance;
	}

	public static IControlApplication peekInstance() {
		return instance;
	}

	public static IControlApplication getApp() {
		return instance;
	}

	public static IControlApplication getAppInstance() {
		return instance;
	}

	public static String getPackageNameCached() {
		return instance.getPackageName();
	}

	public static String getAppPackageName() {
		return instance.getPackageName();
	}

	public static String getProcessNameCache() {
		return Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : instance.getPackageName();
	}

	public static boolean isInForeground() {
		return ActivityStackManager.getInstance().isForeground();
	}

	public static int getSelectedTab() {
		return selectedTab;
	}

	// ------------------------------------------------------------------ TV box

	public static OttDevice getCurrentDevice() {
		return currentDevice;
	}

	public static void setCurrentDevice(OttDevice device) {
		currentDevice = device;
		if (device != null && !deviceList.contains(device)) {
			deviceList.add(device);
		}
	}

	/** The TV boxes found or used since the start. */
	public static List<OttDevice> getDeviceList() {
		return deviceList;
	}

	// ------------------------------------------------------------------ switches

	private static SharedPreferences prefs() {
		return instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Whether the IR output device is chosen automatically. */
	public static boolean isAutoSelectDev() {
		return prefs().getBoolean("auto_select_dev", true);
	}

	public static void saveAutoSelectDev(boolean auto) {
		prefs().edit().putBoolean("auto_select_dev", auto).apply();
	}

	/** The key style (skin) of the remotes, as KeyStyle values. */
	/** The screen's height in pixels. */
	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public static int getRemoteCount() {
		return prefs().getInt("remote_key_style", 0);
	}

	public static void setBluetoothEnabled(boolean enabled) {
		bluetoothEnabled = enabled;
	}

	/** The firmware version of the connected accessory. */
	public static void setAppStatus(int status) {
		appStatus = status;
	}

	/** Share and social sign-in start here; the service is a stand-in (see README). */
	public static void initUmeng(Context context) {
		Logger.basic(LOG_TAG, "share service ready");
	}

	// ------------------------------------------------------------------ scene and remote on display

	public int getDisplayedSceneId() {
		Scene scene = RemoteManager.getInstance().getCurrentScene();
		return scene == null ? 0 : scene.getNo();
	}

	public void saveDisplayedSceneId(int sceneNo) {
		Scene scene = RemoteManager.getInstance().getScene(sceneNo);
		if (scene != null) {
			RemoteManager.getInstance().setCurrentScene(scene);
		}
	}

	/**
	 * Makes the scene with this number the one on display; a scene just stored in the database
	 * and not yet in RemoteManager's list is taken from the database.
	 */
	public void setCurrentSceneNo(int sceneNo) {
		Scene scene = RemoteManager.getInstance().getScene(sceneNo);
		if (scene == null) {
			for (Scene stored : DbManager.getInstance().getScenes()) {
				if (stored.getNo() == sceneNo) {
					scene = stored;
				}
			}
		}
		if (scene != null) {
			RemoteManager.getInstance().setCurrentScene(scene);
		}
	}

	/** The id of the remote shown last in the scene, or null. */
	public String getRoomRemoteIdByIndex(int sceneNo) {
		return RemoteManager.getInstance().getSceneRemoteId(sceneNo);
	}

	public void saveRoomRemoteId(int sceneNo, String remoteId) {
		RemoteManager.getInstance().saveSceneRemoteId(sceneNo, remoteId);
	}

	/** 0 while an IR remote is on display, 1 while an RF device is. */
	public int getDisplayedRemoteType() {
		return prefs().getInt("displayed_remote_type", 0);
	}

	public void saveDisplayedRemoteType(int type) {
		prefs().edit().putInt("displayed_remote_type", type).apply();
	}

	/** Forgets the remote shown in each scene, so each shows its first remote again. */
	public void resetRoomRemotes() {
		for (Scene scene : RemoteManager.getInstance().getScenes()) {
			String shown = getRoomRemoteIdByIndex(scene.getNo());
			if (shown != null && !RemoteManager.getInstance().containsRemote(shown)) {
				saveRoomRemoteId(scene.getNo(), null);
			}
		}
	}

	public void refreshRemoteData() {
		RemoteManager.getInstance().reload();
		dataDirty = false;
	}

	public void loadRemoteStates() {
		RemoteManager.getInstance().refreshAirStates();
	}

	public boolean isDataLoaded() {
		return RemoteManager.getInstance().isDataLoaded();
	}

	public boolean isDataDirty() {
		return dataDirty;
	}

	public void reloadData() {
		refreshRemoteData();
	}

	/** The remotes changed elsewhere: the next isDataDirty() check reloads them. */
	public void notifyRemoteChanged() {
		dataDirty = true;
	}

	public void notifyDeviceAdded() {
		dataDirty = true;
	}

	public void saveUserRemoteSerial(String remoteId, String serial) {
		prefs().edit().putString("remote_serial_" + remoteId, serial).apply();
	}

	public void setCurrentPage(int page) {
		currentPage = page;
	}

	public void setUserEmail(String account) {
		prefs().edit().putString("user_email", account).apply();
	}

	/** The account typed last on the login screen, null before the first one. */
	public String getUserEmail() {
		return prefs().getString("user_email", null);
	}

	/** This build's version code, as the server's feedback form takes it. */
	public int getAppVersion() {
		return PackageUtil.getPackageInfo(this).versionCode;
	}

	public void saveLoginAccount(String account) {
		prefs().edit().putString("login_account", account).apply();
	}

	// ------------------------------------------------------------------ first remote

	/** A first remote is being added: the Remote tab opens its drawer once for it. */
	public void markFirstAddRemote() {
		prefs().edit().putBoolean("first_add_remote", true).apply();
	}

	/** True once after markFirstAddRemote(). */
	public boolean checkFirstAddRemote() {
		boolean first = prefs().getBoolean("first_add_remote", false);
		if (first) {
			setFirstAddRemoteDone();
		}
		return first;
	}

	public void setFirstAddRemoteDone() {
		prefs().edit().putBoolean("first_add_remote", false).apply();
	}

	public void markFirstAddRemoteDone() {
		setFirstAddRemoteDone();
	}

	// ------------------------------------------------------------------ DIY learning

	/** Whether HTC phones show the notice before learning; off once the user ticks "don't show". */
	public boolean shouldShowHtcDiyNotice() {
		return prefs().getBoolean("show_htc_diy_notice", true);
	}

	public void setShowHtcDiyNotice(boolean show) {
		prefs().edit().putBoolean("show_htc_diy_notice", show).apply();
	}

	/** The remote being learned; null once its keys are saved. */
	public void setDiyInfo(Remote diyInfo) {
		this.diyInfo = diyInfo;
	}

	/** The remotes held while a DIY remote is made; null drops them once it is finished. */
	public void setRemoteMap(Map<String, Remote> remoteMap) {
		this.remoteMap = remoteMap;
	}

	// ------------------------------------------------------------------ activity lists

	public void addStoppedActivity(Activity activity) {
		stoppedActivities.add(activity);
	}

	public void removeStoppedActivity(Activity activity) {
		stoppedActivities.remove(activity);
	}

	public void finishStoppedActivities() {
		finishAll(stoppedActivities);
	}

	public void addResumedActivity(Activity activity) {
		resumedActivities.add(activity);
	}

	public void removeResumedActivity(Activity activity) {
		resumedActivities.remove(activity);
	}

	public void finishResumedActivities() {
		finishAll(resumedActivities);
	}

	public void finishActivities() {
		finishAll(flowActivities);
	}

	public void clearActivityStack() {
		finishAll(stoppedActivities);
		finishAll(resumedActivities);
		finishAll(flowActivities);
	}

	/** Whether a screen is there to show a dialog on. */
	public boolean hasActiveHelper() {
		return ActivityStackManager.getInstance().isForeground();
	}

	private static void finishAll(List<Activity> activities) {
		List<Activity> copy = new ArrayList<>(activities);
		activities.clear();
		for (Activity activity : copy) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
