/*
 * Serves as the app's launch screen. onCreate sets up the application, registers a receiver for
 * the data-moving broadcast, starts background fetches that store their results through
 * VariableManager or DbManager, and begins connecting saved Wi-Fi plugs. onStart reloads remote
 * data on a worker thread and then calls gotoNextPage, which picks the next screen and posts a
 * message to MessageHandler. On the main thread the handler starts the target activity and
 * finishes this one, or reposts itself every 200 ms while it must wait. The flags isFirstLaunch,
 * isResumed and isPaused are shared between the lifecycle callbacks and the handler to decide
 * whether navigation may go ahead.
 */
package com.ixtetro.icontrol;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.autoscrollviewpager.AutoScrollBanner;
import com.huawei.hms.ads.ExSplashServiceConnection;
import com.elnotra.app.AppStartup;
import com.elnotra.app.AppUiConfig;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.app.SyncManager;
import com.elnotra.db.DbManager;
import com.elnotra.db.OppoUpgrader;
import com.elnotra.db.helper.RemoteDbHelper;
import com.elnotra.dev.DeviceManager;
import com.elnotra.dev.DeviceType;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.entity.AppFlavor;
import com.elnotra.entity.PlugCurrentData;
import com.elnotra.entity.PlugUpgradeInfo;
import com.elnotra.entity.UserType;
import com.elnotra.entity.remote.ControlSuccessInfo;
import com.elnotra.tv.TvManager;
import com.elnotra.util.AppExecutors;
import com.elnotra.util.EventBus;
import com.elnotra.util.RedPacketClipboard;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.welcome.WelcomePageFragment;
import com.tiaqiaa.plug.PlugCallbacks;
import com.ixtetro.client.bean.Advertisement;
import com.ixtetro.client.impl.AdTipsClient;
import com.ixtetro.client.impl.AreaClient;
import com.ixtetro.client.impl.OrderClient;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.freeblocks.FreeBlockManager;
import com.ixtetro.icontrol.baseremote.DriveSettings;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.entity.remote.UploadSettings;
import com.ixtetro.icontrol.util.AnalyticsHelper;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.mall.entity.RedPacketPwd;
import com.ixtetro.mall.model.RedPacketInfo;
import com.ixtetro.mall.model.RedPacketItem;
import com.ixtetro.mall.model.UserInfo;
import com.ixtetro.network.service.PlugNetworkCallbacks;
import com.ixtetro.network.service.PlugNetworkService;
import com.ixtetro.plug.bean.PlugDeviceInfo;
import com.ixtetro.plug.bean.PlugFirmwareInfo;
import com.ixtetro.plug.bean.PlugInfo;
import com.ixtetro.plug.impl.PlugClient;
import com.ixtetro.plug.impl.PlugSyncClient;
import com.ixtetro.remote.data.RemoteDataManager;
import com.ixtetro.remote.entity.Brand;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.support.entity.AdEntity;
import com.ixtetro.wifi.WifiUtils;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;
import com.ixtetro.zoreorder.data.FreeOrder;
import app.callback.DeviceCallback;
import app.callback.DeviceListener;
import app.callback.RemoteCallback;
import app.callback.SupportCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WelcomeActivity extends FragmentActivity {
	private static final String LOG_TAG = "WelcomeActivity";
	/**
	 * Intent extra read by dispatchLaunchTarget. Any value other than LAUNCH_TYPE_NORMAL sends the
	 * user to the room-matching screen. LAUNCH_TYPE_ROOM is also passed on to
	 * MachineTypeSelectActivity under the same key.
	 */
	public static final String LAUNCH_TYPE_KEY = "intent_bundle_key_lounch_type";
	public static final int LAUNCH_TYPE_NORMAL = 0;
	public static final int LAUNCH_TYPE_ROOM = 1;
	public static final String FROM_DESKTOP_EPG_WIDGET_EXTRA = "come_from_desktop_epg_ewidget";

	public static int startCode = 0x0c9;

	/**
	 * Set to true in onCreate. Other classes can read it because it is public and static.
	 */
	public static boolean isRunning;
	private UpdateReceiver updateReceiver;
	/**
	 * Message codes for MessageHandler. They must all differ, because handleMessage branches on
	 * msg.what with plain equality tests.
	 */
	private static int MSG_SHOW_UPDATE = 1;
	private static int MSG_GOTO_MAIN = 1222;
	private static int MSG_AUTO_MATCH_ROOM = 1223;
	private static int MSG_BASE_REMOTE = 1224;
	private static int MSG_REMOTE_GUIDE = 1225;

	/**
	 * Wall-clock milliseconds taken near the end of onCreate. It is sent as the "startTime" extra
	 * to BaseRemoteActivity.
	 */
	private long startTime;
	/**
	 * Guards showWelcomeAdOnce so the privacy dialog is shown at most once for each activity
	 * instance, even if onStart runs again.
	 */
	private boolean welcomeAdShown = false;

	/**
	 * Binds the ad SDK's splash service only when the welcome page is no longer needed and the
	 * brand or manufacturer contains one of the listed vendor names. Both fields are lowercased
	 * first, so the match ignores case. Any Throwable from the binding is caught and printed, so
	 * onCreate carries on.
	 */
	private static void bindExSplashService(Context context) {
		boolean isFirstShow = VariableManager.getInstance().isNeedShowWelcomePage();
		try {
			if (!isFirstShow) {
				String brand = Build.BRAND.toLowerCase();
				String manufacturer = Build.MANUFACTURER.toLowerCase();
				Log.e("ExSplash", "brand=" + brand + ", manufacturer=" + manufacturer);
				if (brand.contains("huawei") || manufacturer.contains("huawei") || brand.contains("honor") || manufacturer.contains("honor")) {
					ExSplashServiceConnection connection = new ExSplashServiceConnection(context);
					Intent intent = new Intent("com.huawei.hms.ads.EXSPLASH_SERVICE");
					intent.setPackage("com.huawei.hwid");
					// BIND_AUTO_CREATE makes the system create the service if it is not running.
					// The returned flag only tells whether the bind was accepted, and it is only
					// logged.
					boolean result = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
					Log.e("ExSplash", "bindService result: " + result);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread when the data-moving broadcast arrives and forwards it to the
	 * handler as MSG_SHOW_UPDATE, which shows the updating note. The isDestroyed check keeps
	 * messages from being posted once the activity is gone.
	 */
	private class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("action_intent_moving_data_for_update")) {
				Logger.basic(LOG_TAG, "UpdateBroadcastRecevier................uploding......");
				if (!isDestroyed()) {
					Logger.basic(LOG_TAG, "UpdateBroadcastRecevier.......#######.........显示升级提示......");
					handler.sendMessage(handler.obtainMessage(MSG_SHOW_UPDATE));
				}
			}
		}
	}

	/**
	 * Static, so it runs without an activity instance. It starts independent fetches, each of
	 * which persists its own result. Brands come on a new thread, and the other loaders check
	 * their own expiry first. App params are fetched again only when the last fetch time is not
	 * today. That time is stored after any reply, successful or not, so a failed fetch is not
	 * retried until the next day.
	 */
	public static void loadStartupData() {
		new Thread(new Runnable() {
					@Override
					public void run() {
						RemoteClient mUserClient = new RemoteClient(IControlApplication.getAppContext());
						mUserClient.fetchBrands(new RemoteCallback.BrandCallback() {
							@Override
							public void onBrands(int resultCode, List<Brand> brands) {
								Log.e("WelcomeActivity", "load brands");
								// Brands are saved only on result code 0 with a non-null list.
								// Otherwise the database keeps the brands it already has.
								if (resultCode == 0 && brands != null) {
									DbManager.getInstance().saveBrands(brands);
								}
							}
						});
					}
				}
		).start();
		loadRedPacketIfNeeded();
		loadAdTips();
		loadOrderInfo();
		loadUpgradeInfo();
		FreeBlockManager.INSTANCE.refreshFromServer(false);
		loadUserPromotion();
		loadBoughtInfo();
		if(!DateUtils.isToday(VariableManager.getInstance().getAppParamsTime())){
			new AreaClient(IControlApplication.getAppContext())
					.fetchAppParams(new DeviceListener.JsonResultListener() {
						@Override
						public void onJsonResult(int code, JSONObject result) {
							if (code == 0){
								// Each known key is copied into its own setting only when present,
								// so a missing key leaves the earlier value. show_wx_login also
								// stamps the time it was read.
								if(result!=null){
									if(result.containsKey("show_wx_login")){
										boolean showWxLogin = result.getBoolean("show_wx_login");
										VariableManager.getInstance().setShowWxLogin(showWxLogin);
										VariableManager.getInstance().setWxLoginTime(new Date().getTime());
									}
									if(result.containsKey("join_shop")){
										boolean	join_shop = result.getBoolean("join_shop");
										VariableManager.getInstance().setJoinShop(join_shop);
									}
									if(result.containsKey("info_config")){
										String	infoConfig = result.getString("info_config");
										VariableManager.getInstance().saveNewsConfig(infoConfig);
									}
								}
								// On code 0 the whole result is saved, even when it is null.
								VariableManager.getInstance().saveAppParams(result);
							}
							VariableManager.getInstance().setAppParamsTime(new Date().getTime());
						}
					});
		}
	}

	/**
	 * Stores the given plug as the current socket data and drive setting, then broadcasts the
	 * user-select action for the IR socket device type. With force false, nothing happens if
	 * DeviceManager already has a socket device. connectWifiPlugs passes true for the remembered
	 * plug, and the ordered connectors pass false.
	 */
	private static void broadcastSelectedPlug(WifiPlug current, boolean force) {
			if (!force && DeviceManager.getInstance().hasSocketDevice()) {
				return;
			}
			PlugCurrentData currentData = new PlugCurrentData();
			currentData.setWifiPlug(current);
			WifiPlugManager.getInstance().saveCurrentData(currentData);
			DriveSettings.setSocketDriveSetting(current);
			Intent intent = new Intent("intent_action_check_devices_user_select");
			// Restricting the broadcast to this package keeps it inside the app.
			intent.setPackage(IControlApplication.getPackageNameCached());
			intent.putExtra("intent_action_params_user_select_dev", DeviceType.TQ_IR_SOCKET_OUTLET.getValue());
			IControlApplication.getAppContext().sendBroadcast(intent);
	}

	/**
	 * If today's saved red-packet list exists, the password is copied right away. If the info is
	 * missing, dated another day, or has no list, fresh passwords are fetched, and that callback
	 * does the copy.
	 */
	private static void loadRedPacketIfNeeded() {
		RedPacketInfo redPacketInfo = VariableManager.getInstance().getRedPacketInfo();
		if (redPacketInfo != null && DateUtils.isToday(redPacketInfo.getGotTime())
				&& redPacketInfo.getRedPacketList() != null) {
			RedPacketClipboard.getInstance().copyRedPacketPassword();
		} else {
			loadRedPacketPwd();
		}
	}

	/**
	 * Skips the request while the cached tips are still valid. A failed or empty reply leaves the
	 * cache untouched and still expired, so the next launch tries again.
	 */
	private static void loadAdTips() {
		if (!VariableManager.getInstance().isAdTipsExpired()) {
			Log.e("WelcomeActivity", "adtips data valid,no need to reload!");
			return;
		}
		new AdTipsClient(IControlApplication.getAppContext()).fetchAdTips(new SupportCallback.AdTipsListener() {
			@Override
			public void onAdTips(int resultCode, List<AdEntity> adtips) {
				if (resultCode == 0 && adtips != null && adtips.size() > 0) {
					VariableManager.getInstance().saveAdTips(adtips);
				}
			}
		});
	}

	/**
	 * Checks the free-order status only when the cache has expired and the current language is
	 * simplified Chinese. Any result code except 1 is stored with its product type and the current
	 * date, and the tip flag is reset to false. Code 1 stores nothing.
	 */
	private static void loadOrderInfo() {
		if (VariableManager.getInstance().isFreeOrderInfoExpired()) {
			if(Language.getCurrent() == Language.SIMPLIFIED_CHINESE){
				OrderClient orderClient = new OrderClient(IControlApplication.getAppContext());
				orderClient.checkFreeOrder(new DeviceCallback.FreeOrderCallback() {
					@Override
					public void onFreeOrder(int resultCode, long type) {
						if (resultCode != 1) {
							FreeOrder freeOrder = new FreeOrder();
							freeOrder.setErrcode(resultCode);
							freeOrder.setProduct_type(type);
							freeOrder.setUpdateDate(new Date());
							VariableManager.getInstance().saveFreeOrderInfo(freeOrder);
							VariableManager.getInstance().setFreeOrderTipShown(false);
						}
					}
				});
			}
		}
	}

	/**
	 * Fetches the app params only to refresh the show_wx_login flag, under the same expiry and
	 * language checks as loadOrderInfo. Unlike loadStartupData, it does not save the whole params
	 * or their fetch time.
	 */
	private static void loadRemoteSettingsFlag() {
			if (VariableManager.getInstance().isWxLoginConfigExpired()) {
				if(Language.getCurrent() == Language.SIMPLIFIED_CHINESE){
					AreaClient deviceDao = new AreaClient(IControlApplication.getAppContext());
					deviceDao.fetchAppParams(new DeviceListener.JsonResultListener() {
						@Override
						public void onJsonResult(int code, JSONObject result) {
							if (code == 0){
								if(result!=null){
									if(result.containsKey("show_wx_login")){
										boolean showWxLogin = result.getBoolean("show_wx_login");
										VariableManager.getInstance().setShowWxLogin(showWxLogin);
										VariableManager.getInstance().setWxLoginTime(new Date().getTime());
									}
								}
							}
						}
					});
				}
			}
	}

	private static void loadUserPromotion() {
		// When called from onCreate the run count has already been increased, so this check passes
		// on the very first launch. The user id falls back to 0 when the app is not ready or no
		// user is signed in.
		if (VariableManager.getInstance().getAppRunTimes() >= 1) {
			if (VariableManager.getInstance().isNeedShowGoMarkets() && SystemUtils.isSupported()) {
				OrderClient client = new OrderClient(IControlApplication.getAppContext());
				long userId = VariableManager.getInstance().isAppReady()
						&&VariableManager.getInstance().getCurrentUser()!=null
						? VariableManager.getInstance().getCurrentUser().getId() : 0L;
				client.checkOrderStatus(userId,new DeviceCallback.OrderCheckCallback() {
					@Override
					public void onOrderChecked(int resultCode, boolean hasOrder) {
						// Only a successful reply that reports an order rewrites the market show
						// time. The constant date below is what the existing comment relies on to
						// make the display count as expired.
						if (resultCode == 0 && hasOrder) {
							// 更新时间使显示到期
							Date date = new Date(1111111111L);
							VariableManager.getInstance().saveMarketShowTime(date);
						}
					}
				});
			}
		}
	}

	/**
	 * Needs a signed-in user and fetches bought info again at most once a day, going by the stored
	 * fetch time. The callback updates the same UserInfo object read before the request, and it
	 * stamps the time even on failure.
	 */
	private static void loadBoughtInfo() {
		if(VariableManager.getInstance().getCurrentUser()==null){
			return;
		}
			UserInfo userInfo = VariableManager.getInstance().getUserBoughtInfo();
			if (!DateUtils.isToday(userInfo.getGetBoughtInfoTime())) {
				OrderClient orderClient = new OrderClient(IControlApplication.getAppContext());
				orderClient.fetchBoughtInfo(VariableManager.getInstance().getCurrentUser().getId(),
						new DeviceCallback.BoughtInfoCallback() {
							@Override
							public void onBoughtInfo(int resultCode, boolean hasBought, int from) {
								userInfo.setGetBoughtInfoTime(new Date().getTime());
								userInfo.setUserBought(hasBought);
								// A source of 4 or 12 is saved as from 1, and any other source as
								// 0. For example, 12 gives 1 and 5 gives 0.
								if (from == 4
										|| from == 12) {
									userInfo.setFrom(1);
								} else {
									userInfo.setFrom(0);
								}
								VariableManager.getInstance().saveUserBoughtInfo(userInfo);
							}
						});

		}
	}

	/**
	 * Builds a RedPacketInfo only when the result code is 10000 and the list is non-empty. It is
	 * stamped with the current time so that loadRedPacketIfNeeded treats it as today's. Items are
	 * sorted in RedPacketItem's natural order before saving. Both branches record a statistics
	 * event, and both end by calling copyRedPacketPassword.
	 */
	private static void loadRedPacketPwd() {
		OrderClient orderClient = new OrderClient(IControlApplication.getAppContext());
		orderClient.fetchMallOrders(new DeviceCallback.MallOrderCallback() {
			@Override
			public void onMallOrders(int resultCode, int copyCount, List<RedPacketPwd> list) {
				if (resultCode == 10000 && list.size() > 0) {
					StatisticsUtil.recordEvent("红包口令", "获取口令", "成功");
					RedPacketInfo redPacketInfo = new RedPacketInfo();
					redPacketInfo.setCopyCount(copyCount);
					List<RedPacketItem> rList = new ArrayList<>();
					redPacketInfo.setRedPacketList(rList);
					redPacketInfo.setGotTime(new Date().getTime());
					for (RedPacketPwd ms : list) {
						RedPacketItem item = new RedPacketItem();
						item.setRedPacketPwd(ms);
						rList.add(item);
					}
					Collections.sort(rList);
					VariableManager.getInstance().saveRedPacketInfo(redPacketInfo);
				} else {
					StatisticsUtil.recordEvent("红包口令", "获取口令", "失败");
				}
				RedPacketClipboard.getInstance().copyRedPacketPassword();
			}
		});
	}

	/**
	 * Set in onCreate for the OPPO flavor when OppoUpgrader says an upgrade is needed.
	 * dispatchLaunchTarget then runs the upgrade instead of posting MSG_GOTO_MAIN itself.
	 */
	boolean needOppoUpgrade;

	/**
	 * Note view that starts hidden and is made visible by MSG_SHOW_UPDATE.
	 */
	private TextView updatingNoteView;

	/**
	 * Created in onCreate with no Looper argument, so it binds to the main thread's looper.
	 * Messages sent from worker threads are therefore handled on the UI thread.
	 */
	private Handler handler;
	private SharedPreferences prefs;

	protected int retryCount = 0;
	protected int retryLimit = 0;
	/**
	 * Created in onCreate. loadBannerImages adds image URLs to it and skips each add while it is
	 * null.
	 */
	private AutoScrollBanner adPager;
	/**
	 * While true, dispatchLaunchTarget delays MSG_GOTO_MAIN and the handler keeps reposting its
	 * waiting messages.
	 */
	private boolean isFirstLaunch = false;
	private boolean hasLoadedData = false;
	private long createTime;

	/**
	 * Returns whether catId equals the number of one of the user's scenes and stops at the first
	 * match. When none matches, the preferences are cleared before false is returned.
	 */
	protected boolean isDefaultScene(Integer catId) {
		Logger.info(LOG_TAG, "mCtrStateManager.getUserScenes().size=" + RemoteManager.getInstance().getUserScenes().size());

		boolean isDefault = false;
		for (Scene scene : RemoteManager.getInstance().getUserScenes()) {
			Logger.trace(LOG_TAG, "scene.name=" + scene.getName() + ",id=" + scene.getNo() + ",ctrs.size=" + scene.getRemotes().size());
			if (scene.getNo() == catId) {
				Logger.debug(LOG_TAG,
						"WelcomeActivity......find scene -> " + scene.getName() + ",id=" + scene.getNo() + " is default scene.....");
				isDefault = true;
				break;
			}
		}

		if (!isDefault) {
			prefs.edit().clear().apply();
		}

		return isDefault;
	}

	/**
	 * Runs on its own thread and returns early if there are no saved plugs, the app is not ready,
	 * no user is signed in, or the user has no token. When the IR drive is off and the last socket
	 * token maps to known plug info, it binds that plug directly. If that token has no info, or
	 * the bind returns none, it falls back to connectPlugsInOrder. With the IR drive on, it goes
	 * straight to that fallback.
	 */
	private void connectWifiPlugs() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<WifiPlug> plugs = WifiPlugManager.getInstance().getWifiPlugs();
				if (plugs == null || plugs.size() <= 0) {
					return;
				}
				if (!VariableManager.getInstance().isAppReady() || VariableManager.getInstance().getCurrentUser() == null) {
					return;
				}
				String token = VariableManager.getInstance().getCurrentUser().getToken();
				if (token == null) {
					return;
				}
				if (!DriveSettings.isIrDriveEnabled()) {
						String last = DriveSettings.getSocketDriveToken();
						final PlugInfo info = DeviceManager.getInstance().getPlugInfo(last);
						if (info == null) {
							connectPlugsInOrder(filterReachablePlugs(plugs), 0);
							return;
						}
						final WifiPlug wifiPlug = WifiPlugManager.getInstance().findWifiPlug(info.getToken());
						WifiPlugApi.bindPlug(token, wifiPlug, IControlApplication.getAppContext())
								.enqueue(new PlugCallbacks.OnPlugInfoListener() {
									@Override
									public void onResult(int code, PlugDeviceInfo plugInfo) {
										if (plugInfo == null) {
											connectPlugsInOrder(filterReachablePlugs(plugs), 0);
											return;
										}
										// Only network plugs take name, MAC, IP, serial, sub-type
										// and version from the server reply. Every plug that
										// answers is marked state 1, saved, made current, updated
										// in the manager and broadcast.
										if (wifiPlug.isNet()) {
											wifiPlug.setName(plugInfo.getName());
											wifiPlug.setMac(plugInfo.getMac());
											wifiPlug.setIp(plugInfo.getIp());
											wifiPlug.setSn(plugInfo.getSn());
											wifiPlug.setSub_type(plugInfo.getSub_type());
											wifiPlug.setVersion(plugInfo.getVersion());
										}
										wifiPlug.setState(1);
										WifiPlugManager.saveWifiPlug(wifiPlug, IControlApplication.getAppContext());
										WifiPlugManager.getInstance().getCurrentData().setWifiPlug(wifiPlug);
										WifiPlugManager.getInstance().updateWifiPlug(wifiPlug);
										// Passing true broadcasts this plug even when a socket
										// device already exists.
										broadcastSelectedPlug(wifiPlug, true);
									}
								});
						return;

				}

				connectPlugsInOrder(filterReachablePlugs(plugs), 0);
			}
		}).start();
	}

	/**
	 * On the shared executor, fetches the user's scene settings from the server and compares them
	 * with the local scenes in both directions using containsAll, which relies on Scene.equals.
	 * For example, local {A, B} against server {A} differs. A difference, or a null server list
	 * while local scenes exist, sets the change state to 1 and posts EVENT_SYNC_STATE_CHANGED. A
	 * non-zero result code does nothing.
	 */
	private void syncRemoteSettings() {

		AppExecutors.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				RemoteClient remoteClient = new RemoteClient(IControlApplication.getAppInstance());
				remoteClient.fetchSettings(VariableManager.getInstance().getCurrentUser().getId(), new RemoteCallback.SettingsCallback() {
					@Override
					public void onSettings(int resultCode, List<Scene> scenes) {
						if (resultCode == 0) {
							List<Scene> mSceneList = DbManager.getInstance().getSceneList();
							if (scenes == null) {
								if (mSceneList != null) {
									RemoteDataManager rdm = RemoteDataManager.INSTANCE;
									rdm.getChangeStateHolder().setChangeState(1);
									Event event = new Event(RemoteDataManager.EVENT_SYNC_STATE_CHANGED);
									event.post();
								}

							} else if (!mSceneList.containsAll(scenes) || !scenes.containsAll(mSceneList)) {
								RemoteDataManager rdm = RemoteDataManager.INSTANCE;
								rdm.getChangeStateHolder().setChangeState(1);
								Event event = new Event(RemoteDataManager.EVENT_SYNC_STATE_CHANGED);
								event.post();
							}
						}
					}
				});
			}
		});

	}

	/**
	 * Second stage of plug connection. It tries the plugs that are not locally reachable one at a
	 * time through PlugClient and moves to index + 1 only after a reply without info, so only one
	 * request is pending at a time. It stops at the end of the list, on a null or empty list, or
	 * when the user is gone. The first success is broadcast without force.
	 */
	private void tryConnectPlugAt(final List<WifiPlug> plugs, final int index) {
		if (plugs == null || plugs.isEmpty() || index >= plugs.size()) {
			return;
		}
		final WifiPlug plug = plugs.get(index);
		if (!VariableManager.getInstance().isAppReady() || VariableManager.getInstance().getCurrentUser() == null) {
			return;
		}
		String token = VariableManager.getInstance().getCurrentUser().getToken();
		PlugClient.connectPlug(token, plug, IControlApplication.getAppInstance())
				.enqueue(new PlugCallbacks.OnPlugInfoListener() {
					@Override
					public void onResult(int code, PlugDeviceInfo plugInfo) {
						if (plugInfo != null) {
							if (plug.isNet()) {
								plug.setName(plugInfo.getName());
								plug.setMac(plugInfo.getMac());
								plug.setIp(plugInfo.getIp());
								plug.setSn(plugInfo.getSn());
								plug.setSub_type(plugInfo.getSub_type());
								plug.setVersion(plugInfo.getVersion());
							}
							plug.setState(1);
							WifiPlugManager.saveWifiPlug(plug, IControlApplication.getAppContext());
							WifiPlugManager.getInstance().getCurrentData().setWifiPlug(plug);
							WifiPlugManager.getInstance().updateWifiPlug(plug);
							broadcastSelectedPlug(plug, false);
							return;
						}

						tryConnectPlugAt(plugs, index + 1);
					}
				});
	}

	/**
	 * First stage of plug connection. It walks the reachable plugs with PlugSyncClient and moves
	 * on after each reply without info. Once the list is used up, null or empty, it takes the
	 * unreachable plugs from the full saved list and hands them to tryConnectPlugAt from index 0.
	 * For example, with A local and B remote, B is tried only if A fails. A success at any point
	 * ends both stages.
	 */
	private void connectPlugsInOrder(final List<WifiPlug> plugs, final int index) {
		if (plugs == null || plugs.isEmpty() || index >= plugs.size()) {
			final List<WifiPlug> other = filterUnreachablePlugs(WifiPlugManager.getInstance().getWifiPlugs());
			tryConnectPlugAt(other, 0);
			return;
		}
		final WifiPlug plug = plugs.get(index);
		if (!VariableManager.getInstance().isAppReady() || VariableManager.getInstance().getCurrentUser() == null) {
			return;
		}
		String token = VariableManager.getInstance().getCurrentUser().getToken();
		new PlugSyncClient(token, plug, IControlApplication.getAppInstance())
				.enqueue(new PlugCallbacks.OnPlugInfoListener() {
					@Override
					public void onResult(int code, PlugDeviceInfo plugInfo) {
						if (plugInfo != null) {
							if (plug.isNet()) {
								plug.setName(plugInfo.getName());
								plug.setMac(plugInfo.getMac());
								plug.setIp(plugInfo.getIp());
								plug.setSn(plugInfo.getSn());
								plug.setSub_type(plugInfo.getSub_type());
								plug.setVersion(plugInfo.getVersion());
							}
							plug.setState(1);
							WifiPlugManager.saveWifiPlug(plug, IControlApplication.getAppContext());
							WifiPlugManager.getInstance().getCurrentData().setWifiPlug(plug);
							WifiPlugManager.getInstance().updateWifiPlug(plug);
							broadcastSelectedPlug(plug, false);
							return;
						}

						connectPlugsInOrder(plugs, index + 1);
					}
				});
	}

	/**
	 * Seeds ControlSuccessInfo with the current success count and time only when the count is
	 * positive and no record exists yet. An existing record and its time are kept.
	 */
	private void saveRemoteCount() {
		int count = VariableManager.getInstance().getRemoteSuccessCount();
		ControlSuccessInfo info = VariableManager.getInstance().getControlSuccessInfo();
		if (count > 0 && info == null) {
			info = new ControlSuccessInfo();
			info.setCount(count);
			info.setTime(new Date().getTime());
			VariableManager.getInstance().saveControlSuccessInfo(info);
		}
	}

	/**
	 * Keeps plugs whose SSID is the current local one and whose IP is known. Null or empty input
	 * returns null, while input with no matches returns an empty list. connectPlugsInOrder treats
	 * both as an exhausted list.
	 */
	private List<WifiPlug> filterReachablePlugs(final List<WifiPlug> plugs) {
		if (plugs == null || plugs.isEmpty()) {
			return null;
		}
		List<WifiPlug> result = new ArrayList<>();
		for (WifiPlug plug : plugs) {
			if (WifiUtils.isLocalSsid(plug.getWifissid()) && plug.getIp() != null) {
				result.add(plug);
			}
		}
		return result;
	}

	/**
	 * Uses the same test as filterReachablePlugs but inverted. Computed at the same moment, the
	 * two lists split the saved plugs between them with no plug in both. Null or empty input
	 * returns null, which tryConnectPlugAt treats as nothing to try.
	 */
	private List<WifiPlug> filterUnreachablePlugs(final List<WifiPlug> plugs) {
		if (plugs == null || plugs.isEmpty()) {
			return null;
		}
		List<WifiPlug> result = new ArrayList<>();
		for (WifiPlug plug : plugs) {
			if (WifiUtils.isLocalSsid(plug.getWifissid()) && plug.getIp() != null) {
				continue;
			}
			result.add(plug);
		}
		return result;
	}

	/**
	 * Chooses the screen after the welcome page and posts the matching message. A non-normal
	 * launch type sends MSG_AUTO_MATCH_ROOM with the room number. Otherwise, with no pending OPPO
	 * upgrade, it sends MSG_GOTO_MAIN, with arg1 = 1 on the first run. On later runs that message
	 * goes at once if remotes are loaded and this is not a first launch, and after 200 ms
	 * otherwise.
	 */
	private void dispatchLaunchTarget() {
		// getIntExtra is reached only when extras exist, and it returns LAUNCH_TYPE_NORMAL when
		// the key is absent.
		int type = getIntent().getExtras() != null ? getIntent().getIntExtra(LAUNCH_TYPE_KEY, LAUNCH_TYPE_NORMAL) : LAUNCH_TYPE_NORMAL;

		if (type != LAUNCH_TYPE_NORMAL) {
			Logger.info(LOG_TAG, "WelcomeActivity..........timerTask......跳转..AutoMatchRemoteActivity..");
			Message msg = handler.obtainMessage(MSG_AUTO_MATCH_ROOM);
			// Bundle.getInt returns 0 when the room number key is absent.
			msg.arg1 = getIntent().getExtras().getInt("com.ixtetro.icontrol.bundle_data_room_number");
			Logger.info(LOG_TAG, "WelcomeActivity......timerTask.......TCL_FP.....room_number = " + msg.arg1);
			handler.sendMessage(msg);

		} else if (!needOppoUpgrade) {
			if (VariableManager.getInstance().isAppFirstRun()) {
				Logger.info(LOG_TAG, "WelcomeActivity..........timerTask......跳转..Main activity..");
				Message msg = handler.obtainMessage(MSG_GOTO_MAIN);
				msg.arg1 = 1;
				handler.sendMessage(msg);
			} else {
				Logger.info(LOG_TAG, "startLoad.......................................跳转到主页");

				Message msg = handler.obtainMessage(MSG_GOTO_MAIN);
				if (RemoteManager.getInstance().isLoaded() && !isFirstLaunch) {
					handler.sendMessage(msg);
				} else {
					handler.sendMessageDelayed(msg, 200);
				}
			}
		} else {
			startOppoUpgrade();
		}
	}

	/**
	 * Returns without navigating if there is no application context. When the upgrade completes,
	 * it posts MSG_GOTO_MAIN with arg1 set to 1 on the first run and 0 otherwise. The handler may
	 * still defer that message.
	 */
	protected void startOppoUpgrade() {
		Context context = getApplicationContext();
		if (context == null) {
			return;
		}

		OppoUpgrader.startUpgrade(context, new OppoUpgrader.UpgradeCallback() {
			@Override
			public void onComplete() {
				boolean isFirstRun = VariableManager.getInstance().isAppFirstRun();

				Logger.info(LOG_TAG, "oppoUpgrade.............Oppo遥控器下载完成..跳转页面..");
				Message msg = handler.obtainMessage(MSG_GOTO_MAIN);
				msg.arg1 = isFirstRun ? 1 : 0;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Caches the update note view, runs handleUserMode, and posts the title-top measurement to the
	 * layout. Posting defers the measurement until the view is attached and laid out, when the
	 * window's visible frame is available.
	 */
	protected void initViews() {
		RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);
		updatingNoteView = (TextView) findViewById(R.id.txtView_welcome_updating_note);

		handleUserMode();

		main_layout.post(new Runnable() {
			@Override
			public void run() {
				SharedPreferences prefs = getSharedPreferences("users_ctr", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// -1 means nothing has been stored yet. In that case -1 goes to ScreenUtil
				// unchanged and no preference is written. With a stored value, say 48, the current
				// frame top replaces it and isrota is reset to 0.
				int titletop = prefs.getInt("titletop", -1);
				// a stored value is refreshed from the current window frame
				if (titletop != -1) {
					Rect r = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
					titletop = r.top;
					editor.putInt("isrota", 0);
					editor.putInt("titletop", titletop);
					editor.apply();
				}

				ScreenUtil.setTitleTop(titletop);
				ScreenUtil.getInstance(WelcomeActivity.this)
						.setUiConfig(new AppUiConfig(WelcomeActivity.this).build().create());
			}
		});
	}

	/**
	 * Adds banner images from two sorted message groups, type 2 and then type 4, so type 2 images
	 * come first. Simplified and traditional Chinese use img_url, and every other language uses
	 * img_url_en. A message is skipped if it is null, has no id, or has a null or empty URL for
	 * the chosen language.
	 */
	void loadBannerImages() {
		List<Advertisement> msgs = VariableManager.getInstance().getSortedMessages(2);
		if (msgs != null && msgs.size() > 0) {
			Language lang = Language.getCurrent();
			for (int i = 0; i < msgs.size(); i++) {
				Advertisement msg = msgs.get(i);
				if (lang == Language.SIMPLIFIED_CHINESE || lang == Language.TRADITIONAL_CHINESE) {
					if (msg != null && msg.getId() != null && msg.getImg_url() != null && msg.getImg_url().length() > 0) {
						if (adPager != null) {
							adPager.addImage(msg.getImg_url());
						}
					}
				} else {
					if (msg != null && msg.getId() != null && msg.getImg_url_en() != null
							&& msg.getImg_url_en().length() > 0) {
						if (adPager != null) {
							adPager.addImage(msg.getImg_url_en());
						}
					}
				}
			}
		}

		msgs = VariableManager.getInstance().getSortedMessages(4);
		if (msgs != null && msgs.size() > 0) {
			Language lang = Language.getCurrent();
			for (int i = 0; i < msgs.size(); i++) {
				Advertisement msg = msgs.get(i);
				if (lang == Language.SIMPLIFIED_CHINESE || lang == Language.TRADITIONAL_CHINESE) {
					if (msg != null && msg.getId() != null && msg.getImg_url() != null && msg.getImg_url().length() > 0) {
						if (adPager != null) {
							adPager.addImage(msg.getImg_url());
						}
					}
				} else {
					if (msg != null && msg.getId() != null && msg.getImg_url_en() != null
							&& msg.getImg_url_en().length() > 0) {
						if (adPager != null) {
							adPager.addImage(msg.getImg_url_en());
						}
					}
				}
			}
		}
	}

	/**
	 * Uses the cached messages while they are fresh. Otherwise it fetches them, and only a
	 * non-empty reply is saved with a load time and turned into banner images. An empty or failed
	 * fetch adds no images and records no load time.
	 */
	void loadMessages() {
		Logger.info(LOG_TAG, "onMessageLoaded...######....msgs.size =  begin");
		if (VariableManager.getInstance().isIxtetroMessageExpired()) {
			AreaClient areaDao = new AreaClient(getApplicationContext());
			areaDao.fetchMessages(null, EventBus.INSTANCE.getMessageType(), new DeviceListener.RemoteListListener() {
				@Override
				public void onMessages(List<Advertisement> msgs, int code) {
					Logger.info(LOG_TAG,
							"onMessageLoaded...######....msgs.size = " + (msgs == null ? 0 : msgs.size()));
					if (msgs != null && msgs.size() > 0) {
						VariableManager.getInstance().saveIxtetroMessages(msgs);
						VariableManager.getInstance().saveIxtetroMessageLoadTime();
						loadBannerImages();
					}
				}
			});
		} else {
			loadBannerImages();
		}
	}

	/**
	 * Runs only when a plug is available and the system is supported. It checks three firmware
	 * kinds keyed by the pairs (0, 0), (1, 0) and (1, 200), each fetched only if WifiPlugManager
	 * says it needs refreshing. A reply with code 10000 and info is stored under the same pair
	 * with the current date, so the save key must match the fetch key.
	 */
	static private void loadUpgradeInfo() {
		if (WifiPlugManager.getInstance().isPlugAvailable() && SystemUtils.isSupported()) {
			PlugNetworkService plugOpService = new PlugNetworkService(IControlApplication.getAppContext());
			if (WifiPlugManager.getInstance().needUpgradeInfo(0, 0)) {
				plugOpService.fetchFirmwareInfo(0, 0, new PlugNetworkCallbacks.FirmwareCallback() {
					@Override
					public void onFirmwareInfo(int code, PlugFirmwareInfo info) {
						Log.e("WelcomeActivity", "needLoadUpgradeInfo errcode :" + code);
						if (code == 10000 && info != null) {
							Log.e("WelcomeActivity", "needLoadUpgradeInfo" + JSON.toJSONString(info));
							PlugUpgradeInfo upgradeInfo = new PlugUpgradeInfo(new Date(), info.getVersion(), info.getUrl(), info.getLog());
							WifiPlugManager.getInstance().saveUpgradeInfo(0, 0, upgradeInfo);
						}
					}
				});
			}
			if (WifiPlugManager.getInstance().needUpgradeInfo(1, 0)) {
				plugOpService.fetchFirmwareInfo(1, 0, new PlugNetworkCallbacks.FirmwareCallback() {
					@Override
					public void onFirmwareInfo(int code, PlugFirmwareInfo info) {
						Log.e("WelcomeActivity", "needLoadUpgradeInfo errcode :" + code);
						if (code == 10000 && info != null) {
							Log.e("WelcomeActivity", "needLoadUpgradeInfo" + JSON.toJSONString(info));
							PlugUpgradeInfo upgradeInfo = new PlugUpgradeInfo(new Date(), info.getVersion(), info.getUrl(), info.getLog());
							WifiPlugManager.getInstance().saveUpgradeInfo(1, 0, upgradeInfo);
						}
					}
				});
			}
			if (WifiPlugManager.getInstance().needUpgradeInfo(1, 200)) {
				plugOpService.fetchFirmwareInfo(1, 200, new PlugNetworkCallbacks.FirmwareCallback() {
					@Override
					public void onFirmwareInfo(int code, PlugFirmwareInfo info) {
						Log.e("WelcomeActivity", "needLoadUpgradeInfo errcode :" + code);
						if (code == 10000 && info != null) {
							Log.e("WelcomeActivity", "needLoadUpgradeInfo" + JSON.toJSONString(info));
							PlugUpgradeInfo upgradeInfo = new PlugUpgradeInfo(new Date(), info.getVersion(), info.getUrl(), info.getLog());
							WifiPlugManager.getInstance().saveUpgradeInfo(1, 200, upgradeInfo);
						}
					}
				});
			}
		}
	}

	/**
	 * Drops every message once the activity is destroyed, so a late post from a worker thread
	 * starts nothing. MSG_REMOTE_GUIDE and MSG_GOTO_MAIN repost themselves every 200 ms until
	 * their waiting condition clears. MSG_BASE_REMOTE and MSG_AUTO_MATCH_ROOM act at once.
	 */
	protected class MessageHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			if (isDestroyed()) {
				return;
			}

			if (msg.what == MSG_SHOW_UPDATE) {
				updatingNoteView.setVisibility(View.VISIBLE);
			} else if (msg.what == MSG_REMOTE_GUIDE) {
				if (RemoteManager.getInstance().isLoaded() && !isFirstLaunch && !isResumed) {
					Intent intent = new Intent(WelcomeActivity.this, RemoteGuidActivity.class);
					intent.putExtra("intent_params_launch", true);
					startActivity(intent);
					finish();
					overridePendingTransition(0, R.anim.anim_fade_and_zoom_out);
				} else {
					Message mMsg = handler.obtainMessage(MSG_REMOTE_GUIDE);
					handler.sendMessageDelayed(mMsg, 200);
				}
			} else if (msg.what == MSG_GOTO_MAIN && !AppStartup.isLaunchReady()) {
				if (isFirstLaunch || isResumed || isPaused) {
					Message mainMsg = handler.obtainMessage(MSG_GOTO_MAIN);
					// The repost copies arg1 = 1 so the first-run flag survives each 200 ms retry.
					// Any other value falls back to the obtained message's default of 0.
					if (msg.arg1 == 1) {
						mainMsg.arg1 = 1;
					}
					handler.sendMessageDelayed(mainMsg, 200);
					return;
				}
				Intent intent = new Intent(WelcomeActivity.this, BaseRemoteActivity.class);
				// CLEAR_TOP reuses an existing BaseRemoteActivity in the task and closes the
				// activities above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("startTime", startTime);
				overridePendingTransition(R.anim.activity_anim_enter, R.anim.activity_anim_exit);
				if (msg.arg1 == 1) {
					intent.putExtra("intent_params_first_run", true);
				}
				startActivity(intent);
				finish();
				overridePendingTransition(0, R.anim.anim_fade_and_zoom_out);
			} else if (msg.what == MSG_BASE_REMOTE) {
				Intent intent = new Intent(WelcomeActivity.this, BaseRemoteActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("startTime", startTime);
				overridePendingTransition(R.anim.activity_anim_enter, R.anim.activity_anim_exit);
				if (msg.arg1 == 1) {
					intent.putExtra("intent_params_first_run", true);
				}
				startActivity(intent);
				finish();
				overridePendingTransition(0, R.anim.anim_fade_and_zoom_out);
			} else if (msg.what == MSG_AUTO_MATCH_ROOM) {
				Intent intent = new Intent(WelcomeActivity.this, MachineTypeSelectActivity.class);

				intent.putExtra(LAUNCH_TYPE_KEY, LAUNCH_TYPE_ROOM);
				intent.putExtra("com.ixtetro.icontrol.bundle_data_room_number", msg.arg1);
				intent.putExtra("intent_params_scene_id", RemoteManager.getInstance().getCurrentScene().getNo());
				VariableManager.getInstance().setDeviceIndex(1);
				startActivity(intent);
				finish();
				overridePendingTransition(0, R.anim.anim_fade_and_zoom_out);
			}
		}
	}

	/**
	 * Any result from a launched activity closes the welcome screen, whatever the request or
	 * result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug(LOG_TAG, "WelcomeActivity..#####....onActivityResult");
		finish();
	}

	/**
	 * Back closes the screen only while the welcome page is still needed. Otherwise the press is
	 * consumed without calling super, so nothing happens.
	 */
	@Override
	public void onBackPressed() {
		if (VariableManager.getInstance().isNeedShowWelcomePage()) {
			finish();
		}
	}

	/**
	 * Application setup, receiver registration and one-time table creation run before
	 * super.onCreate. The handler is created before anything in this method posts to it.
	 * setContentView comes before initViews, which looks up views. Data loads and plug connection
	 * start only after the views and handler exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		final Bundle extras = getIntent().getExtras();
		int sdkVersion = Build.VERSION.SDK_INT;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		AppStartup.prepareLaunch(extras);
		VariableManager.getInstance().increaseAppRunTimes();

		// getDefaultAdapter returns null on a device without Bluetooth, so the enabled state is
		// recorded only when an adapter exists.
		if (BluetoothAdapter.getDefaultAdapter() != null) {
			IControlApplication.setBluetoothEnabled(BluetoothAdapter.getDefaultAdapter().isEnabled());
		}

		ScreenUtil.getInstance(this).bind(this);

		IControlApplication application = (IControlApplication) getApplication();
		application.initApplication();

		Logger.verbose(LOG_TAG, "********************初始化数据库升级广播接收................................");
		updateReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_intent_moving_data_for_update");
		DeviceUtils.registerReceiver(this, updateReceiver, filter, false);

		AnalyticsHelper.init(getApplicationContext());

		Logger.basic(LOG_TAG, "IxtetroService initialize!");

		// Tables are created only while the flag is unset. Setting the flag afterwards skips this
		// step on later launches.
		if (!VariableManager.getInstance().isCleanOfficalPosition()) {
			RemoteDbHelper.createTables();
			VariableManager.getInstance().setCleanOfficalPosition();
		}

		// This local Date only times the steps logged below. It shadows the startTime field, which
		// is set later and passed to the next screen.
		Date startTime = new Date();
		Logger.debug(LOG_TAG,
				"WelcomeActivity..#######....onCreate.......开始......1....usedTine = " + (new Date().getTime() - startTime.getTime()));

		super.onCreate(savedInstanceState);

		Logger.debug(LOG_TAG, "WelcomeActivity...#######....onCreate...super.onCreate.....2....usedTine = "
				+ (new Date().getTime() - startTime.getTime()));

		handler = new MessageHandler();

		adPager = AutoScrollBanner.create(getApplicationContext());

		DeviceManager.getInstance().registerActivity(WelcomeActivity.class);

		Logger.debug(LOG_TAG, "WelcomeActivity..#####....onCreate....MobclickAgent...3....usedTine = "
				+ (new Date().getTime() - startTime.getTime()));

		isRunning = true;

		// Window features must be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_welcome);
		ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
		// On API 35 and later the content view is padded left, right and bottom by the system bar
		// insets, and the top gets 0 so the layout stays under the translucent status bar.
		// Returning CONSUMED stops child views from applying the same insets again.
		if (sdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			ViewCompat.setOnApplyWindowInsetsListener(contentView, new OnApplyWindowInsetsListener() {
				@Override
				public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
					Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
					v.setPadding(bars.left, 0, bars.right, bars.bottom);
					return WindowInsetsCompat.CONSUMED;
				}
			});
		}

		initViews();

		Logger.debug(LOG_TAG, "WelcomeActivity.#####....onCreate....setContentView...4....usedTine = "
				+ (new Date().getTime() - startTime.getTime()));

		VariableManager.getInstance().setFlagEnabled(false);

		Logger.debug(LOG_TAG, "WelcomeActivity..####....onCreate....VariableManager.setPopupAds...5....usedTine = "
				+ (new Date().getTime() - startTime.getTime()));

		Logger.debug(LOG_TAG, "WelcomeActivity.#####....onCreate..initViews..6....usedTine = "
				+ (new Date().getTime() - startTime.getTime()));

		if (IControlApplication.appOwner == AppFlavor.OPPO) {
			Context context = getApplicationContext();
			if (OppoUpgrader.isUpgradeNeeded(context)) {
				Logger.basic(LOG_TAG, "WelcomeActivity.####....onCreate......可进行Oppo升级");
				needOppoUpgrade = true;
			}
		}

		Logger.debug(LOG_TAG, "WelcomeActivity.######....onCreate...mHandler...9....usedTine = "
				+ (new Date().getTime() - startTime.getTime()));
		IControlApplication.displayedCount = ScreenUtil.getInstance(getApplicationContext()).getStatusBarHeight();
		Logger.basic(LOG_TAG, "TimerTask -----start");
		this.startTime = new Date().getTime();

		Logger.debug(LOG_TAG, "WelcomeActivity..#####....onCreate.standWidth..10....usedTine = "
				+ (new Date().getTime() - startTime.getTime()));

		// Startup data is fetched only once the welcome page is no longer needed. Plug connection
		// runs in either case.
		if (!VariableManager.getInstance().isNeedShowWelcomePage()) {
			loadStartupData();
		}
		connectWifiPlugs();

		Logger.debug(LOG_TAG, "WelcomeActivity..#####....onCreate......new Thread.......11....usedTine = "
				+ (new Date().getTime() - startTime.getTime()));

		IControlApplication.welcomeStarted = true;
		IControlApplication.welcomeFinished = false;

		saveRemoteCount();
		RemoteDataManager.INSTANCE.init();

		// Gets the application context, so the service binding is held by the application rather
		// than by this activity.
		bindExSplashService(getApplicationContext());

	}

	/**
	 * Unregisters the receiver once and ignores the IllegalArgumentException thrown when it is not
	 * registered. The field is cleared so a second call does nothing.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();

		if (updateReceiver != null) {
			try {
				unregisterReceiver(updateReceiver);
			} catch (IllegalArgumentException e) {

			}
			updateReceiver = null;
		}
	}

	/**
	 * Set by onPause and cleared by onRestart and onResume. While it is set, MSG_GOTO_MAIN keeps
	 * rescheduling instead of navigating.
	 */
	private boolean isPaused = false;

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
	}

	@Override
	public void onRestart() {
		super.onRestart();
		isPaused = false;
	}

	/**
	 * Read by the handler's waiting checks for MSG_REMOTE_GUIDE and MSG_GOTO_MAIN. onResume writes
	 * false here.
	 */
	private boolean isResumed = false;
	List<Integer> pendingPlugIds = null;

	@Override
	protected void onResume() {
		super.onResume();

		isResumed = false;

		Logger.debug(LOG_TAG, "onResume......................this = " + this);



		// The settings comparison runs on every resume while no sync tip is stored, provided the
		// app is ready and a user is signed in.
		if (VariableManager.getInstance().isAppReady() && VariableManager.getInstance().getCurrentUser() != null) {
			if (VariableManager.getInstance().getSyncConfigTip() == null) {
				syncRemoteSettings();
			}
		}

		isPaused = false;
	}

	/**
	 * Shows the privacy dialog from WelcomePageFragment. The flag is set before the dialog is
	 * shown, so any later call returns early.
	 */
	private void showWelcomeAdOnce() {
		if (isDestroyed()||welcomeAdShown) {
			return;
		}
		welcomeAdShown = true;
		WelcomePageFragment.showPrivacyDialog(this);
	}

	/**
	 * Remote data and states are loaded on a worker thread before gotoNextPage, so the next page
	 * sees them. The welcome ad is scheduled 3 s later only for IXTETRO builds that still need the
	 * welcome page.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.basic(LOG_TAG, "loadNecesaryData...");
				((IControlApplication) getApplication()).refreshRemoteData();
				Logger.basic(LOG_TAG, "loadInfo...");
				((IControlApplication) getApplication()).loadRemoteStates();

				// The displayed scene id picks a remote in that room. When no remote id exists at
				// that index, "0" is used as the device id.
				int showRemoteId = IControlApplication.peekInstance().getDisplayedSceneId();
				String remoteIdInRoom = IControlApplication.peekInstance().getRoomRemoteIdByIndex(showRemoteId);
				String currentDeviceId = remoteIdInRoom == null ? "0" : remoteIdInRoom;
				DeviceManager.getInstance().updateDevice(showRemoteId, currentDeviceId, true);
				Logger.basic(LOG_TAG, "startLoad...");
				// Runs only after the refresh and state loading above have finished, and it runs
				// on this worker thread.
				gotoNextPage();
			}
		}).start();
		Logger.verbose(LOG_TAG, "onStart......................this = " + this);


		// welcomeAdShown is checked here too so that a restart after the dialog has shown
		// schedules nothing. showWelcomeAdOnce checks both the flag and isDestroyed again when the
		// 3 s timer fires.
		if (VariableManager.getInstance().isNeedShowWelcomePage()&&!welcomeAdShown && IControlApplication.appOwner == AppFlavor.IXTETRO) {
			handler.postDelayed(new Runnable() {
					                    @Override
					                    public void run() {
						                    showWelcomeAdOnce();
					                    }
				                    },
					3000);
		}
	}

	/**
	 * In the IXTETRO welcome-page flow this only resets room remotes and stops TV, leaving
	 * navigation to the welcome page. Otherwise a second thread waits 1 s once if launch is not
	 * ready. It sends MSG_BASE_REMOTE only if launch is ready after that wait.
	 */
	private void gotoNextPage() {
		if (VariableManager.getInstance().isNeedShowWelcomePage() && IControlApplication.appOwner == AppFlavor.IXTETRO) {
			((IControlApplication) getApplication()).resetRoomRemotes();
			TvManager.getInstance().stop();
			return;
		}
		// Goes to StbProviderSelectActivity only when the intent names that class and no
		// set-top-box remote exists yet. Otherwise dispatchLaunchTarget chooses the next screen.
		if (StbProviderSelectActivity.class.getName()
				.equals(getIntent().getStringExtra("intent_params_goto_activity"))
				&& !VariableManager.getInstance().isHasSbtRemote()) {
			Intent intent = new Intent(this, StbProviderSelectActivity.class);
			intent.putExtra("intent_params_scene_id", RemoteManager.getInstance().getCurrentScene().getNo());
			startActivity(intent);
			finish();
			overridePendingTransition(0, R.anim.anim_fade_and_zoom_out);
		} else {
			dispatchLaunchTarget();
		}
		// The TV manager is stopped after either branch, and again in the worker below.
		TvManager.getInstance().stop();

		// 加载数据
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (!AppStartup.isLaunchReady()) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Logger.debug(LOG_TAG, "startLoad.........................异步加载所有场景、遥控器数据；执行一些额外的上传统计数据等东西  -----》 loadAllData");
					((IControlApplication) getApplication()).resetRoomRemotes();
					Logger.debug(LOG_TAG,
							"startLoad.........................异步加载所有场景、遥控器数据；执行一些额外的上传统计数据等东西  -----》 uploadWatchRecs");

					TvManager.getInstance().stop();
					// When launch is ready, this message can follow a MSG_GOTO_MAIN from
					// dispatchLaunchTarget. The handler drops MSG_GOTO_MAIN in that state, so only
					// this one navigates, with arg1 = 1 on the first run.
					if (AppStartup.isLaunchReady()) {
						Message msg = handler.obtainMessage(MSG_BASE_REMOTE);
						if (VariableManager.getInstance().isAppFirstRun()) {
							msg.arg1 = 1;
						}
						handler.sendMessage(msg);
					}
				}
			}).start();
	}

	@SuppressWarnings("unused")
	private void uploadLocalSettings() {
		Logger.verbose(LOG_TAG, "uploadLocalSettings........................");
		if (VariableManager.getInstance().isAppReady() && VariableManager.getInstance().getCurrentUser() != null
				&& VariableManager.getInstance().getCurrentUser().getId() != 0L) {
			final RemoteClient remoteClient = new RemoteClient(getApplicationContext());
			new Thread(new Runnable() {
				@Override
				public void run() {
					DbManager.getInstance().deleteUserSettings(VariableManager.getInstance().getCurrentUser().getId());

					final List<Scene> scenes = DbManager.getInstance().getSceneList();
					if (scenes == null) {
						return;
					}

					UploadSettings settings = new UploadSettings();
					settings.setApp_version(IControlApplication.peekInstance().getScreenHeight());
					settings.setUser_id(VariableManager.getInstance().getCurrentUser().getId());
					settings.setSettings(scenes);

					Logger.verbose(LOG_TAG, "uploadLocalSettings........................上传场景遥控器映射");
					remoteClient.uploadSettings(
							VariableManager.getInstance().getCurrentUser().getId(), scenes, new RemoteCallback.UploadCallback()
							{
								@Override
								public void onUploaded(int resultCode) {
									if (resultCode == 0) {
										List<Remote> remotes = DbManager.getInstance().getAllRemotes();
										for (final Remote rc : remotes) {
											// Remotes without keys are skipped and never uploaded.
											if (rc.getKeys() == null) {
												continue;
											}
											new RemoteClient(WelcomeActivity.this).uploadRemote(rc, new RemoteCallback.RemoteResult() {
												@Override
												public void onRemoteResult(int resultCode, Remote uploaded) {
													if (resultCode == 0) {
														DbManager.getInstance().updateRemote(rc);
													}
													notify();
												}
											});
											try {
												wait();
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}
								}
							}
					);
				}
			}).start();
		}
	}

	/**
	 * A first run tags the user as NEW_USER and records the first-run time. Later runs drop the
	 * tag. Messages and full sync run only for official IXTETRO builds past the welcome page.
	 */
	void handleUserMode() {
		if (VariableManager.getInstance().isAppFirstRun()) {
			EventBus.INSTANCE.addUserType(UserType.NEW_USER.getValue());
			VariableManager.getInstance().setUserFirstTime(new Date().getTime());
		} else {
			EventBus.INSTANCE.removeUserType(UserType.NEW_USER.getValue());
			// For returning users who must log in, the active-day count is updated. The retention
			// event, with the day count as its value, is recorded only when updateActiveDays
			// returns true.
			if (VariableManager.getInstance().isNeedLogin()) {
				boolean active = VariableManager.getInstance().updateActiveDays();
				if (active) {
					StatisticsUtil.recordEvent("微信强制登录成功", "留存", Integer.toString(VariableManager.getInstance().getActiveDays()));
				}
			}
		}
		if (VariableManager.getInstance().isOfficialBuild() && IControlApplication.appOwner == AppFlavor.IXTETRO
				&& !VariableManager.getInstance().isNeedShowWelcomePage()) {
			loadMessages();
			SyncManager.getInstance().syncAll();
		}
	}

}
