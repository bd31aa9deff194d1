/*
 * Hosts a device's tabbed remote screen. Each tab is an activity started through a
 * LocalActivityManager and shown as a page of a NewViewPager, and the tab labels and cursor views
 * follow the selected page. onCreateView inflates the layout, wires the tabs and starts
 * OttConnectTask, which later builds the pager. Status codes from the OTT device arrive on
 * ottHandler and drive the progress dialog, the help banner and the saved connected state of the
 * shared static currentDevice. For the ABOV flavor, onCreate rewrites the TAB_ indices and the
 * video and store tabs are dropped.
 */
package com.ixtetro.icontrol;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnotra.SingleClickListener;
import com.elnotra.app.IControlApplication;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.entity.AppFlavor;
import com.elnotra.entity.CommonDialog;
import com.elnotra.ott.AppItem;
import com.elnotra.ott.AppStoreActivity;
import com.elnotra.ott.DeviceMenuItem;
import com.elnotra.ott.DragGridView;
import com.elnotra.ott.HelpMenuItem;
import com.elnotra.ott.MenuItem;
import com.elnotra.ott.MenuOptionAdapter;
import com.elnotra.ott.ModeMenuItem;
import com.elnotra.ott.NewViewPager;
import com.elnotra.ott.OttDevice;
import com.elnotra.ott.ReceiveServerPushMessage;
import com.elnotra.ott.RefreshMenuItem;
import com.elnotra.ott.TabMenuAdapter;
import com.elnotra.ott.TuziVideoCategoryListActivity;
import com.elnotra.ott.WifiMainActivity;
import com.elnotra.ott.WifiRemoteControlActivity;
import com.elnotra.ott.WifiRemoteControlPadActivity;
import com.elnotra.tuzi.entity.TuziVideosCacherManager;
import com.elnotra.tuzi.entity.VideoSource;
import com.elnotra.util.HelpPageUtil;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.view.LoadingDialog;
import com.ixtetro.icontrol.baseremote.BaseRemote;
import com.ixtetro.icontrol.baseremote.BaseRemoteHelper;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.icontrol.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiManageFragment extends SyncStatusBaseFragment implements NewViewPager.ViewPagerInterceptListener
{

	protected static final String TAG = "WifiManageActivity";

	/**
	 * These tab indices are mutable statics shared by every instance. onCreate rewrites them for
	 * ABOV, so they only match page positions after onCreate has run.
	 */
	public static int TAB_CONTROL = 0;
	public static int TAB_VIDEO = 1;
	public static int TAB_APP = 2;

	public static int TAB_STORE = 3;

	public static final int MSG_SHOW_HELP = 110;

	public static final int MSG_HIDE_HELP = 111;

	public static final int MSG_CONNECT_RETRY = 112;

	public static final String FROM_WIFI_TAG = "From Wifi";

	/**
	 * Static, so OttConnectTask and every instance see the same device. Each call to the
	 * one-argument constructor replaces it.
	 */
	public static BaseRemote currentDevice;

	/**
	 * Sent to the inherited handler when the OTT device reports code 800.
	 */
	public static final int MSG_TAB_READY = 113;

	private static final String CONTROL_TAG = "control";

	private static final String VIDEO_TAG = "video";

	private static final String APP_TAG = "app";

	private static final String STORE_TAG = "store";

	TextView remoteTab;

	TextView tuziVideoTab;

	TextView appManageTab;

	TextView appStoreTab;

	Context appContext = null;

	LocalActivityManager localActivityManager = null;

	NewViewPager viewPager = null;

	/**
	 * Filled by initTabViews in the order control, video, app, store, whatever the flavor.
	 */
	List<TextView> tabTextViews = new ArrayList<TextView>();

	TextView cursorControl;

	TextView cursorMovie;

	TextView cursorApp;

	TextView cursorStore;

	TextView separatorVideo;

	TextView separatorStore;

	private LoadingDialog progressDialog;

	private ImageButton helpButton;

	private TextView noIrText;

	private PopupWindow controllerMenuPopup;

	private PopupWindow tabMenuPopup;

	private PopupWindow classifyPopup;

	/**
	 * Index of the last selected page. initContentView uses it to choose which popup to show, and
	 * it decides which cursor starts visible. It starts at 0 on first open.
	 */
	private int currentTab = TAB_CONTROL;

	/**
	 * ClassifyAdapter reads this to highlight a cell and ClassifyClickListener writes it.
	 */
	AppItem.Category selectedClassify = AppItem.Category.ALL;

	private Messenger serviceMessenger;

	/**
	 * Registered in onCreate through registerTabReceiver and unregistered in onDestroy. It handles
	 * two actions: renaming the video tab and switching pages.
	 */
	private BroadcastReceiver tabReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{

			if ("UPDATE_TAB_NAME".equals(intent.getAction()))
			{
				if (tuziVideoTab != null)
				{
					String tabName = intent.getStringExtra("tab_name");
					tuziVideoTab.setText(tabName);
				}

			}
			else if ("TAB_CHANGE".equals(intent.getAction()))
			{
				// Defaults to 0, the control page, when the extra is missing.
				int index = intent.getIntExtra("tab_index", 0);

				// An index is applied only when it is below the number of page views attached to
				// the pager; any other index is ignored.
				if (index < viewPager.getChildCount() && index >= 0)
					viewPager.setCurrentItem(index);
			}
		}

	};

	/**
	 * Moves the pager to a fixed index. onPageSelected then updates the cursors, currentTab and
	 * the connection state.
	 */
	private class TabClickListener extends SingleClickListener
	{
		int tabIndex;

		TabClickListener(int tabIndex)
		{
			this.tabIndex = tabIndex;
		}

		@Override
		public void onClick2(View v)
		{
			// The pager only exists once InitTabsTask has run, so a tap before that does nothing.
			if (viewPager != null)
				viewPager.setCurrentItem(tabIndex);
		}
	}

	/**
	 * While this is true, ottHandler drops every message. OttConnectTask, the reconnect button and
	 * startOttServer each clear it before their status codes arrive.
	 */
	private boolean ottConnectPending = false;

	/**
	 * Receives the OTT device's numeric status codes. A message is handled only when no connect is
	 * pending and the fragment is visible.
	 */
	private Handler ottHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (ottConnectPending || !isVisible())
				return;
			// status codes posted by the OTT device while connecting
			switch (msg.what)
			{

				// Code 200 means the connection is fully up. It shows a success toast while
				// dismissing a showing progress dialog, hides the help banner, marks the device
				// connected and saves it to the displayed scene. startOttServer also posts this
				// code once the server starts.
				case 200:

				{

					try
					{
						if (progressDialog != null && progressDialog.isShowing())
						{
							Toast.makeText(IControlApplication.getAppContext(), IControlApplication.getAppContext().getString(R.string.init_success), Toast.LENGTH_LONG)
									.show();
							progressDialog.dismiss();
						}
						hideConnectHelp();
						currentDevice.setConnected(true);
						BaseRemoteHelper.updateRemote(currentDevice);
						BaseRemoteHelper.saveRemote(IControlApplication.peekInstance().getDisplayedSceneId(), currentDevice);

						Toast.makeText(getActivity(), R.string.mi_install_ok, Toast.LENGTH_SHORT).show();
						StatisticsUtil.recordEvent(currentDevice.getName());

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
				// Code 300 means the server is not running normally. It is also posted when the
				// progress dialog or the verification-code dialog is cancelled.
				case 300:
				{
					try
					{
						if (progressDialog != null && progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					// The device still counts as connected when it supports any of remote, app or
					// video and the control page is shown. For example, on the app page (index 2)
					// with supportsRemote true, currentTab is not TAB_CONTROL, so onConnectFailed
					// runs.
					if ((currentDevice.getOtt().supportsRemote() || currentDevice.getOtt().supportsApp() || currentDevice.getOtt().supportsVideo()) && currentTab == TAB_CONTROL)
					{
						Logger.info(TAG, "Server 没有正常运行，但支持遥控的情况");
						hideConnectHelp();
						currentDevice.setConnected(true);
						BaseRemoteHelper.updateRemote(currentDevice);
						BaseRemoteHelper.saveRemote(IControlApplication.peekInstance().getDisplayedSceneId(), currentDevice);
					}
					else
					{
						onConnectFailed();
					}
				}
					break;

				// Code 600 shows an update toast, starts an install, and keeps the device marked
				// connected.
				case 600:
				{
					try
					{
						if (progressDialog != null && progressDialog.isShowing())
						{
							Toast.makeText(getActivity(), R.string.need_update_hand, Toast.LENGTH_LONG).show();
							progressDialog.dismiss();
						}

						// The install runs on its own thread so that this handler does not wait
						// for it.
						new Thread(new Runnable()
						{

							@Override
							public void run()
							{
								currentDevice.getOtt().installApk("https://downloads.example/ykjltv.apk", "遥控精灵TV");
							}

						}).start();
						hideConnectHelp();
						currentDevice.setConnected(true);
						BaseRemoteHelper.updateRemote(currentDevice);
						BaseRemoteHelper.saveRemote(IControlApplication.peekInstance().getDisplayedSceneId(), currentDevice);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
					break;

				// Code 700 shows a different update toast but otherwise marks the device connected
				// like code 200.
				case 700:

				{
					try
					{
						if (progressDialog != null && progressDialog.isShowing())
						{
							Toast.makeText(getActivity(), R.string.need_update_app, Toast.LENGTH_LONG).show();
							progressDialog.dismiss();
						}
						hideConnectHelp();
						currentDevice.setConnected(true);
						BaseRemoteHelper.updateRemote(currentDevice);
						BaseRemoteHelper.saveRemote(IControlApplication.peekInstance().getDisplayedSceneId(), currentDevice);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
					break;

				// Codes 400, 500 and 100 only show the progress dialog, or reuse it, each with its
				// own message.
				case 400:
				{
					showProgressDialog(R.string.connect_ott);
				}
					break;

				case 500:
					showProgressDialog(R.string.update_ott);
					break;

				case 100:
					showProgressDialog(R.string.ott_init);
					break;

				// Code 800 forwards MSG_TAB_READY when the inherited handler is set.
				case 800:
				{
					if (handler != null)
						handler.sendEmptyMessage(MSG_TAB_READY);
				}
					break;

				// Code 900 carries a VeriCodeCallback in obj, which is handed to the code entry
				// dialog.
				case 900:
				{
					showVeriCodeDialog((OttDevice.VeriCodeCallback) msg.obj);

				}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * The dialog is built once, with a cancel listener, and later calls only swap its message and
	 * show it again.
	 */
	protected void showProgressDialog(int message)
	{
		if (progressDialog == null)
		{
			progressDialog = new LoadingDialog(getActivity(), R.style.CustomProgressDialog);
			progressDialog.setMessage(message);
			progressDialog.show();
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					// Cancelling while no device is registered, or while the device is not
					// connecting, is treated as code 300. Cancelling while the device is still
					// connecting only closes the dialog.
					if (IControlApplication.getCurrentDevice() == null || !IControlApplication.getCurrentDevice().isConnecting())
					{
						ottHandler.sendEmptyMessage(300);
						Log.e(TAG, "cancel progress dialog!");
					}
					else
					{
						return;
					}
				}
			});
		}
		else
		{
			progressDialog.setMessage(message);
			progressDialog.show();
		}

	}

	/**
	 * Builds the overflow menu for the given tab. On the control tab it adds a refresh item, and
	 * in the phone layout it also adds a keyboard mode item and, when no device is registered or
	 * the device is open, a mouse mode item. On the app tab it adds device and help items. Any
	 * other tab gets no items and no popup.
	 */
	private void showControllerMenu(int currentTab, View anchorView)
	{
		if (isDetached())
			return;
		ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
		if (currentTab == TAB_CONTROL)
		{
			if (ScreenUtil.getDisplayHelper(IControlApplication.getAppContext()).isPadLayout() && ScreenUtil.isTablet())
			{
				WifiRemoteControlPadActivity remoteActivity = ((WifiRemoteControlPadActivity) localActivityManager.getActivity(CONTROL_TAG));
			}
			else
			{
				WifiRemoteControlActivity remoteActivity = ((WifiRemoteControlActivity) localActivityManager.getActivity(CONTROL_TAG));
				// Items are built against the previous popup, which may be null. bindToPopup below
				// rebinds each item to the popup created further down.
				ModeMenuItem keyboardItem = new ModeMenuItem(controllerMenuPopup, getActivity(), 0);
				keyboardItem.setActivity(remoteActivity);
				menuItems.add(keyboardItem);
				// This condition reduces to: no current device, or a current device that is open.
				if (IControlApplication.getCurrentDevice() == null
						|| (IControlApplication.getCurrentDevice() != null && IControlApplication.getCurrentDevice().isOpen()))
				{
					ModeMenuItem mouseItem = new ModeMenuItem(controllerMenuPopup, getActivity(), 1);
					mouseItem.setActivity(remoteActivity);
					menuItems.add(mouseItem);
				}
			}
			menuItems.add(new RefreshMenuItem(controllerMenuPopup, handler));
		}
		else if (currentTab == TAB_APP)
		{
			menuItems.add(new DeviceMenuItem(controllerMenuPopup, getActivity(), handler, currentDevice));
			menuItems.add(new HelpMenuItem(controllerMenuPopup, getActivity()));
		}

		// A menu that is still showing is closed before the new one replaces it.
		if (controllerMenuPopup != null && controllerMenuPopup.isShowing())
		{
			controllerMenuPopup.dismiss();
		}
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_controller_menu, null);
		ListView listView = (ListView) layout.findViewById(R.id.listview_contoller_menu_opts);
		if (SystemUtils.getSdkVersion() >= 11)
			listView.setSelector(R.drawable.selector_list_item);
		listView.setAdapter(new MenuOptionAdapter(menuItems, getActivity()));
		// The width is half the shorter screen side. For a 1080×1920 screen that gives 540.
		int width = ScreenUtil.screenWidth < ScreenUtil.screenHeight ? ScreenUtil.screenWidth / 2 : ScreenUtil.screenHeight / 2;
		controllerMenuPopup = new PopupWindow(layout, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// An empty item list ends here, so no menu is shown.
		if (menuItems.size() == 0)
		{
			controllerMenuPopup.dismiss();
			return;
		}
		else
		{
			for (MenuItem item : menuItems)
			{
				item.bindToPopup(controllerMenuPopup);
			}

		}
		// The background drawable, together with outside-touchable and focusable, lets a tap
		// outside or the back key close the popup.
		controllerMenuPopup.setBackgroundDrawable(new BitmapDrawable());
		controllerMenuPopup.setOutsideTouchable(true);
		controllerMenuPopup.setFocusable(true);

		// Drops the menu 7 pixels below the anchor.
		controllerMenuPopup.showAsDropDown(anchorView, 0, 7);
	}

	/**
	 * The pager may take swipes on any page except the control page. On the control page it may
	 * take them only when the grid is not being edited and the mouse tab or mode is not active.
	 * For example, on the control page while the grid is being edited this returns false, so
	 * dragging never flips pages.
	 */
	@Override
	public boolean shouldInterceptTouch()
	{
		boolean editing = false;
		boolean tabChannel = false;

		if (ScreenUtil.isTablet() && ScreenUtil.getDisplayHelper(IControlApplication.getAppContext()).isPadLayout())
			tabChannel = WifiRemoteControlPadActivity.isMouseModeReady();
		else
			tabChannel = WifiRemoteControlActivity.isMouseTabActive();

		editing = DragGridView.isEditing();

		return (!editing && !tabChannel) || getCurrentTab() != TAB_CONTROL;
	}

	/**
	 * Routes a tap on the anchor to the current tab's popup: store gets the classify popup, video
	 * gets the tab menu, and every other tab gets the controller menu. Under ABOV, TAB_STORE and
	 * TAB_VIDEO are -1, so only the controller menu can appear.
	 */
	@Override
	public void initContentView(View anchor)
	{
		if (currentTab == TAB_STORE)
		{
			showClassifyPopup(anchor);
		}
		else if (currentTab == TAB_VIDEO)
		{
			showTabMenuPopup(anchor);
		}
		else
		{
			showControllerMenu(currentTab, anchor);
		}

	}

	/**
	 * Starts the embedded activity under the given id and returns its window's decor view, which
	 * becomes a pager page.
	 */
	private View startTabActivity(String name, Intent intent)
	{
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Window window = localActivityManager.startActivity(name, intent);
		return window.getDecorView();
	}

	/**
	 * Builds the pages in tab order, and that order has to match the TAB_ indices. The default
	 * order is control, video, app, store; ABOV uses control then app, matching the remap in
	 * onCreate. Nothing is built once the fragment has lost its activity.
	 */
	private void setupViewPager(View contentView)
	{
		if (getActivity() == null)
			return;
		viewPager = (NewViewPager) contentView.findViewById(R.id.viewpage);
		viewPager.setViewPageInterceptTouchEvent(this);
		List<View> views = new ArrayList<View>();

		if (ScreenUtil.isTablet() && ScreenUtil.getDisplayHelper(IControlApplication.getAppContext()).isPadLayout())
			views.add(startTabActivity(CONTROL_TAG, new Intent(appContext, WifiRemoteControlPadActivity.class)));
		else
			views.add(startTabActivity(CONTROL_TAG, new Intent(appContext, WifiRemoteControlActivity.class)));

		// The video and store pages are added only outside ABOV, which keeps positions aligned
		// with TAB_VIDEO and TAB_STORE.
		if (IControlApplication.appOwner != AppFlavor.ABOV)
			views.add(startTabActivity(VIDEO_TAG, new Intent(appContext, TuziVideoCategoryListActivity.class)));

		views.add(startTabActivity(APP_TAG, new Intent(appContext, WifiMainActivity.class)));

		if (IControlApplication.appOwner != AppFlavor.ABOV)
			views.add(startTabActivity(STORE_TAG, new Intent(appContext, AppStoreActivity.class)));

		TabPagerAdapter pagerAdapter = new TabPagerAdapter((ArrayList<View>) views);
		viewPager.setAdapter(pagerAdapter);
		// A limit of 4 keeps every page's view alive, so the tab activities are not detached while
		// swiping.
		viewPager.setOffscreenPageLimit(4);
		// Restores the page held in currentTab, which is 0 on first open.
		viewPager.setCurrentItem(currentTab);

		TabPageChangeListener pageChangeListener = new TabPageChangeListener();
		// The listener drives the cursors, list refreshes and connection state. After it is set,
		// the app tab activity receives the inherited handler.
		viewPager.setOnPageChangeListener(pageChangeListener);
		((WifiMainActivity) localActivityManager.getActivity(APP_TAG)).setHandler(handler);
	}

	// accessors used by the connect task and the classify adapter
	static void setOttConnectPending(WifiManageFragment fragment, boolean pending)
	{
		fragment.ottConnectPending = pending;
	}

	static Handler getOttHandler(WifiManageFragment fragment)
	{
		return fragment.ottHandler;
	}

	/**
	 * InitTabsTask calls this on the handler created in onCreateView.
	 */
	static void runSetupViewPager(WifiManageFragment fragment, View contentView)
	{
		fragment.setupViewPager(contentView);
	}

	static PopupWindow getClassifyPopup(WifiManageFragment fragment)
	{
		return fragment.classifyPopup;
	}

	public class TabPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state)
		{

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		/**
		 * Refreshes the list of the selected tab's activity. Then, if the OTT side is not ready
		 * but supports remote, app or video, it marks the device connected and hides the banner on
		 * the control page, or marks it disconnected and shows the banner on other pages, saving
		 * the device either way. Finally it starts the server whenever the device is not ready.
		 */
		private void handleTabChange(int index)
		{
			if (index == TAB_APP)
			{
				((WifiMainActivity) localActivityManager.getActivity(APP_TAG)).refreshAppList();
			}
			else if (index == TAB_CONTROL)
			{
				if (ScreenUtil.isTablet() && ScreenUtil.getDisplayHelper(IControlApplication.getAppContext()).isPadLayout())
					((WifiRemoteControlPadActivity) localActivityManager.getActivity(CONTROL_TAG)).refreshRemoteList();
				else
					((WifiRemoteControlActivity) localActivityManager.getActivity(CONTROL_TAG)).refreshRemoteList();
			}
			else if (index == TAB_VIDEO)
			{
				((TuziVideoCategoryListActivity) localActivityManager.getActivity(VIDEO_TAG)).refreshVideoList();
			}
			else if (index == TAB_STORE)
			{
				((AppStoreActivity) localActivityManager.getActivity(STORE_TAG)).refreshAppList();
			}

			// Example: the device is not ready, supportsApp is true and index is 1, the video
			// page. The else branch runs, so the device is saved as disconnected and the help
			// banner appears.
			if (!currentDevice.getOtt().isReady() && (currentDevice.getOtt().supportsRemote() || currentDevice.getOtt().supportsApp() || currentDevice.getOtt().supportsVideo()))
			{

				if (index == TAB_CONTROL)
				{
					currentDevice.setConnected(true);
					BaseRemoteHelper.updateRemote(currentDevice);
					BaseRemoteHelper.saveRemote(IControlApplication.peekInstance().getDisplayedSceneId(), currentDevice);
					hideConnectHelp();
				}
				else
				{
					currentDevice.setConnected(false);
					BaseRemoteHelper.updateRemote(currentDevice);
					BaseRemoteHelper.saveRemote(IControlApplication.peekInstance().getDisplayedSceneId(), currentDevice);
					showConnectHelp();
				}
			}
			// When the server comes up, startOttServer posts 200, which marks the device connected
			// again.
			if (!currentDevice.getOtt().isReady())
				startOttServer();
		}

		@Override
		public void onPageSelected(int index)
		{
			// currentTab is set before the cursor update, and handleTabChange receives the same
			// index.
			currentTab = index;
			// All four cursors are hidden first, so at most the one matching the index becomes
			// visible.
			cursorControl.setVisibility(View.INVISIBLE);
			cursorApp.setVisibility(View.INVISIBLE);
			cursorStore.setVisibility(View.INVISIBLE);
			cursorMovie.setVisibility(View.INVISIBLE);
			if (index == TAB_APP)
			{
				cursorApp.setVisibility(View.VISIBLE);
			}
			else if (index == TAB_CONTROL)
			{
				cursorControl.setVisibility(View.VISIBLE);
			}
			else if (index == TAB_STORE)
			{
				cursorStore.setVisibility(View.VISIBLE);
			}
			else if (index == TAB_VIDEO)
			{
				cursorMovie.setVisibility(View.VISIBLE);
			}
			currentTab = index;
			handleTabChange(currentTab);

		}
	}

	/**
	 * Binds the tab labels and cursors, makes each label switch the pager to its tab, hides the
	 * video and store controls for ABOV, and shows the cursor for currentTab.
	 */
	private void initTabViews(View contentview)
	{
		remoteTab = (TextView) contentview.findViewById(R.id.remote);
		tuziVideoTab = (TextView) contentview.findViewById(R.id.tuzi_video);
		appManageTab = (TextView) contentview.findViewById(R.id.app_manage);
		appStoreTab = (TextView) contentview.findViewById(R.id.app_stroe);

		cursorApp = (TextView) contentview.findViewById(R.id.cursor_app);
		cursorControl = (TextView) contentview.findViewById(R.id.cursor_control);
		cursorMovie = (TextView) contentview.findViewById(R.id.cursor_movie);
		cursorStore = (TextView) contentview.findViewById(R.id.cursor_store);

		// The TAB_ values read here are the ones onCreate set, because onCreate runs before
		// onCreateView.
		appManageTab.setOnClickListener(new TabClickListener(TAB_APP));
		remoteTab.setOnClickListener(new TabClickListener(TAB_CONTROL));
		appStoreTab.setOnClickListener(new TabClickListener(TAB_STORE));
		tuziVideoTab.setOnClickListener(new TabClickListener(TAB_VIDEO));
		separatorVideo = (TextView) contentview.findViewById(R.id.seperator_video);
		separatorStore = (TextView) contentview.findViewById(R.id.seperator_store);
		if (IControlApplication.appOwner == AppFlavor.ABOV)
		{
			tuziVideoTab.setVisibility(View.GONE);
			appStoreTab.setVisibility(View.GONE);
			separatorVideo.setVisibility(View.GONE);
			separatorStore.setVisibility(View.GONE);
			cursorStore.setVisibility(View.GONE);
			cursorMovie.setVisibility(View.GONE);
		}
		cursorControl.setVisibility(View.INVISIBLE);
		cursorApp.setVisibility(View.INVISIBLE);
		cursorStore.setVisibility(View.INVISIBLE);
		cursorMovie.setVisibility(View.INVISIBLE);
		if (currentTab == TAB_APP)
		{
			cursorApp.setVisibility(View.VISIBLE);
		}
		else if (currentTab == TAB_CONTROL)
		{
			cursorControl.setVisibility(View.VISIBLE);
		}
		else if (currentTab == TAB_STORE)
		{
			cursorStore.setVisibility(View.VISIBLE);
		}
		else if (currentTab == TAB_VIDEO)
		{
			cursorMovie.setVisibility(View.VISIBLE);
		}
		tabTextViews.add(remoteTab);
		tabTextViews.add(tuziVideoTab);
		tabTextViews.add(appManageTab);
		tabTextViews.add(appStoreTab);
	}

	/**
	 * Serves a fixed list of activity decor views. A page is added to the pager on instantiate and
	 * removed on destroy only if it is still attached.
	 */
	public class TabPagerAdapter extends PagerAdapter
	{
		List<View> pageViews = new ArrayList<View>();

		public TabPagerAdapter(ArrayList<View> list)
		{
			pageViews = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			ViewPager pViewPager = ((ViewPager) container);
			View view = pageViews.get(position);
			if (view.isAttachedToWindow())
			{
				pViewPager.removeView(pageViews.get(position));
			}

		}

		@Override
		public int getCount()
		{
			return pageViews.size();
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes every page be rebuilt whenever the adapter reports a data
			// change.
			return POSITION_NONE;

		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Each page view is its own key object, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable parcelable, ClassLoader classLoader)
		{

		}

		/**
		 * Nothing is saved, so the pager restores no page state.
		 */
		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate(View container)
		{

		}
	}

	/**
	 * The order of steps matters. The application context and the activity manager come first,
	 * because startTabActivity needs both. The tab views come next. The connect task starts last,
	 * and it builds the pager 400 ms later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View contentView = inflater.inflate(R.layout.wifi_manage_layout, null);
		appContext = getActivity().getApplicationContext();
		// true selects single mode, so only one embedded activity is resumed at a time.
		localActivityManager = new LocalActivityManager(getActivity(), true);
		localActivityManager.dispatchCreate(savedInstanceState);

		initTabViews(contentView);

		// This handler is created on the thread running onCreateView, so InitTabsTask runs on that
		// thread.
		Handler handler = new Handler();
		new Thread(new OttConnectTask(this, handler, contentView)).start();

		// This is the inherited banner that showConnectHelp and hideConnectHelp toggle.
		syncBannerLayout = (RelativeLayout) contentView.findViewById(R.id.rlayout_connect_help);

		helpButton = (ImageButton) contentView.findViewById(R.id.imgbtn_help);
		noIrText = ((TextView) contentView.findViewById(R.id.text_no_ir));

		// When no device is set, the message starts without a name.
		noIrText.setText((currentDevice != null ? currentDevice.getName() : "") + getString(R.string.connect_failed));
		helpButton.setOnClickListener(new SingleClickListener()
		{
			@Override
			public void onClick2(View v)
			{
				showConnectFailDialog();
			}
		});

		return contentView;
	}

	/**
	 * The no-argument constructor leaves the static currentDevice as it is.
	 */
	public WifiManageFragment()
	{
	}

	/**
	 * Shares the device through the static field. Its OTT side is registered app-wide unless the
	 * app already holds a device with the same id.
	 */
	public WifiManageFragment(BaseRemote tv)
    {
		currentDevice = tv;
		if (IControlApplication.getCurrentDevice() == null || !IControlApplication.getCurrentDevice().getId().equals(tv.getId()))
			IControlApplication.setCurrentDevice(tv.getOtt());
    }

	/**
	 * Works as a toggle: tapping while the popup is showing closes it. The popup and its grid are
	 * built once, listing every AppItem.Category in declaration order, and are reused on later
	 * taps.
	 */
	private void showClassifyPopup(View anchor)
	{
		if (isDetached())
			return;
		if (classifyPopup != null && classifyPopup.isShowing())
		{
			classifyPopup.dismiss();
			return;
		}
		else
		{
			// 加载popupWindow的布局文件
			if (classifyPopup == null)
			{
				View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.app_classify_popup, null);
				GridView gridView = (GridView) contentView.findViewById(R.id.gridView1);
				List<AppItem.Category> classifies = new ArrayList<AppItem.Category>();
				for (int i = 0; i < AppItem.Category.values().length; i++)
				{
					classifies.add(AppItem.Category.values()[i]);
				}
				gridView.setAdapter(new ClassifyAdapter(this, classifies));

				classifyPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			classifyPopup.setBackgroundDrawable(new BitmapDrawable());
			classifyPopup.setOutsideTouchable(true);
			classifyPopup.setFocusable(true);

			classifyPopup.showAsDropDown(anchor);
		}

	}

	/**
	 * The reconnect button clears the pending flag and connects again on a new thread, reporting
	 * to ottHandler. The help button opens a web page in BaseWebActivity.
	 */
	public void showConnectFailDialog()
	{
		if (isDetached())
			return;
		final CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
		builder.setTitle(R.string.connect_ott_failed);
		builder.setMessage(R.string.get_data_fail);
		builder.setPositiveButton(getString(R.string.re_connect), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				builder.dismiss();
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// Cleared so that ottHandler acts on the status codes this connect
						// produces.
						ottConnectPending = false;
						currentDevice.getOtt().connect(ottHandler);
					}
				}).start();
			}
		});
		builder.setNegativeButton(getString(R.string.help), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				builder.dismiss();
				Intent intent = new Intent(getContext(), BaseWebActivity.class);
				HelpPageUtil.prepareHelpPage();
				intent.putExtra("intent_param_url", "https://help.example/h5/ott_box_help/otthelp.html");
				startActivity(intent);
			}
		});
		builder.create().show();
	}

	/**
	 * Registers for EventBus, binds the push message service with freshHandler as its reply
	 * target, and registers the tab receiver. For ABOV it remaps the indices to control 0 and app
	 * 1; video and store become -1, which matches no page.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		Intent intent = new Intent(getActivity(), ReceiveServerPushMessage.class);
		getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		registerTabReceiver();

		if (IControlApplication.appOwner == AppFlavor.ABOV)
		{
			TAB_CONTROL = 0;
			TAB_APP = 1;

			TAB_VIDEO = -1;
			TAB_STORE = -1;

		}

	}

	/**
	 * Undoes each registration made in onCreate, then destroys the embedded tab activities.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		getActivity().unregisterReceiver(tabReceiver);
		getActivity().unbindService(serviceConnection);
		if (localActivityManager != null)
			localActivityManager.dispatchDestroy(true);
		appContext = null;
	}

	/**
	 * Records a failure event, shows a failure toast and the help banner, and saves the device as
	 * disconnected.
	 */
	private void onConnectFailed()
	{
		StatisticsUtil.recordEvent("失败");
		Toast.makeText(IControlApplication.getAppContext(), IControlApplication.getAppContext().getString(R.string.init_fail), Toast.LENGTH_LONG).show();
		showConnectHelp();
		currentDevice.setConnected(false);
		BaseRemoteHelper.updateRemote(currentDevice);
		BaseRemoteHelper.saveRemote(IControlApplication.peekInstance().getDisplayedSceneId(), currentDevice);

	}

	/**
	 * Receives replies from the bound service. Message 0 refreshes the app and store lists. Any
	 * exception from either refresh is only logged.
	 */
	private Handler freshHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			Log.e("WifiMainActivity", "receive fresh message!");
			switch (msg.what)
			{

				case 0:
					try
					{
						((WifiMainActivity) localActivityManager.getActivity(APP_TAG)).refreshAppList();
						((AppStoreActivity) localActivityManager.getActivity(STORE_TAG)).refreshAppList();
					}
					catch (Exception e)
					{
						Log.e("WifiMainActivity", "refresh failed");
					}

					break;

				default:
					break;
			}
		}

	};

	/**
	 * Starts the device's server on a new thread. A non-null result marks the server started,
	 * clears the pending flag and posts 200 to ottHandler. A null result posts nothing.
	 */
	public void startOttServer()
	{

		Thread mThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				if (currentDevice.getOtt().startServer(ottHandler) != null)
				{
					Logger.info(TAG, "Server 正常启动！");
					currentDevice.getOtt().setServerStarted(true);
					ottConnectPending = false;
					ottHandler.sendEmptyMessage(200);
				}

			}

		});
		mThread.start();
	}

	/**
	 * On connect, sends a message with what 0 whose replyTo is a Messenger on freshHandler, so the
	 * service can send refresh requests back.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection()
	{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			try
			{
				serviceMessenger = new Messenger(service);
				Messenger msgFromService = new Messenger(freshHandler);
				Message msg = Message.obtain(null, 0);
				msg.replyTo = msgFromService;

				// A failed send is only logged, and serviceMessenger stays set.
				serviceMessenger.send(msg);
			}
			catch (Exception e)
			{
				Log.e(TAG, "register service error!");
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			serviceMessenger = null;
		}
	};

	/**
	 * EventBus delivers this on the main thread. Any open tab menu is closed first. SEARCH opens
	 * the search activity. TUZI and YOUKU set the shared current source, show it in the video tab
	 * and cache it.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(VideoSource videoSource)
	{
		Intent intent;
		if (tabMenuPopup != null && tabMenuPopup.isShowing())
			tabMenuPopup.dismiss();
		switch (videoSource)
		{
			case SEARCH:
				intent = new Intent(getActivity(), TuziVideoSearchActivity.class);
				getActivity().startActivity(intent);
				break;
			case TUZI:
				BaseRemoteActivity.sCurrentVideoSource = VideoSource.TUZI;
				((TuziVideoCategoryListActivity) localActivityManager.getActivity(VIDEO_TAG)).showVideoSource(videoSource);
				TuziVideosCacherManager.cacheVideoSource(videoSource);
				break;
			case YOUKU:
				BaseRemoteActivity.sCurrentVideoSource = VideoSource.YOUKU;
				((TuziVideoCategoryListActivity) localActivityManager.getActivity(VIDEO_TAG)).showVideoSource(videoSource);
				TuziVideosCacherManager.cacheVideoSource(videoSource);
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	public int getCurrentTab()
	{
		return currentTab;
	}

	/**
	 * Uses the same bounds check as the TAB_CHANGE broadcast, and ignores indices outside the
	 * attached pages.
	 */
	public void selectTabItem(int index)
	{
		if (index < viewPager.getChildCount() && index >= 0)
			viewPager.setCurrentItem(index);
	}

	public void registerTabReceiver()
	{
		IntentFilter tabIntentFilter = new IntentFilter();
		tabIntentFilter.addAction("TAB_CHANGE");
		tabIntentFilter.addAction("UPDATE_TAB_NAME");
		DeviceUtils.registerReceiver(getActivity(), tabReceiver, tabIntentFilter, false);

	}

	/**
	 * The broadcast is limited to the app's own package. tabReceiver copies its tab_name extra
	 * onto the video tab label.
	 */
	public static void sendTabNameBroadcast(Context context, String tabName)
	{
		Intent tabNameBroadcast = new Intent("UPDATE_TAB_NAME");
		tabNameBroadcast.setPackage(IControlApplication.getPackageNameCached());
		tabNameBroadcast.putExtra("tab_name", tabName);
		context.sendBroadcast(tabNameBroadcast);
	}

	/**
	 * Notifies the inherited handler and shows the banner through runOnUiThread, so this can be
	 * called from any thread.
	 */
	protected void showConnectHelp()
	{

		if (handler != null)
			handler.sendEmptyMessage(MSG_SHOW_HELP);
		getActivity().runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				syncBannerLayout.setVisibility(View.VISIBLE);

			}
		});

	}

	protected void hideConnectHelp()
	{
		if (handler != null)
			handler.sendEmptyMessage(MSG_HIDE_HELP);
		getActivity().runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				syncBannerLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Asks the user for a verification code. Cancel posts 300, which handles it like a server
	 * failure.
	 */
	protected void showVeriCodeDialog(final OttDevice.VeriCodeCallback callback)
	{
		if (isDetached())
			return;
		CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
		builder.setTitle(R.string.mi_install_need_input);

		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_veri_code, null);
		builder.setView(contentView);
		final EditText codeInput = (EditText) contentView.findViewById(R.id.edit_veri_code);
		Dialog commonDialog = builder.create();
		builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Only the length is checked. For example, "12" shows the number toast and keeps
				// the dialog open, while any four characters are submitted to the callback along
				// with ottHandler.
				if (codeInput.getText().toString().length() == 0)
				{
					Toast.makeText(getActivity(), R.string.mi_install_need_input, Toast.LENGTH_SHORT).show();
					return;
				}
				else if (codeInput.getText().toString().length() != 4)
				{
					Toast.makeText(getActivity(), R.string.mi_install_need_number, Toast.LENGTH_SHORT).show();
					return;
				}
				callback.submit(codeInput.getText().toString(), ottHandler);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				ottHandler.sendEmptyMessage(300);
				dialog.dismiss();
			}
		});
		commonDialog.show();
	}

	/**
	 * Works as a toggle like the classify popup. It is built once with TabMenuAdapter, its width
	 * is half the shorter screen side, and it is then reused.
	 */
	private void showTabMenuPopup(View anchor)
	{
		if (isDetached())
			return;
		if (tabMenuPopup != null && tabMenuPopup.isShowing())
		{
			tabMenuPopup.dismiss();
			return;
		}
		else
		{
			// 加载popupWindow的布局文件
			if (tabMenuPopup == null)
			{
				View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_controller_menu, null);
				ListView listView = (ListView) contentView.findViewById(R.id.listview_contoller_menu_opts);
				if (SystemUtils.getSdkVersion() >= 11)
					listView.setSelector(R.drawable.selector_list_item);
				listView.setAdapter(new TabMenuAdapter(getActivity()));

				int width = ScreenUtil.screenWidth < ScreenUtil.screenHeight ? ScreenUtil.screenWidth / 2 : ScreenUtil.screenHeight / 2;
				tabMenuPopup = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			tabMenuPopup.setBackgroundDrawable(new BitmapDrawable());
			tabMenuPopup.setOutsideTouchable(true);
			tabMenuPopup.setFocusable(true);

			tabMenuPopup.showAsDropDown(anchor);
		}
	}
}
