/*
 * Runs a guided search for a working remote: candidate remotes for the brand and appliance type
 * given in the launch intent are fetched page by page into matchRemotes, and curMatchedIndex walks
 * through them while the first key of each candidate is sent. A tap on next or last steps once on
 * the UI thread through matchOnce. A long press starts a MatchControllerTimer loop on a worker
 * thread that steps every 300 ms until the button is released. Worker threads and network
 * callbacks report back by posting codes to matchHandler on the main looper, and the download flag
 * is shared through matchLock so the forward loop can wait for the next page. Confirming a
 * candidate downloads its full data, may ask for a model number, then saves it, attaches it to a
 * scene and opens the next screen.
 */
package com.ixtetro.icontrol;

import android.animation.Animator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.callback.RemoteCallback;

import com.alibaba.fastjson.JSON;
import com.elnotra.SingleClickListener;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.dev.BluetoothUtil;
import com.elnotra.dev.ControlModeManager;
import com.elnotra.dev.DeviceManager;
import com.elnotra.dev.DeviceMode;
import com.elnotra.dev.DeviceType;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.dev.IControlIRData;
import com.elnotra.dev.IrDeviceHelper;
import com.elnotra.entity.CommonDialog;
import com.elnotra.entity.EventWifiplugAddAir;
import com.elnotra.entity.UpDownEditText;
import com.elnotra.standardremote.StandardRemoteManagerActivity;
import com.elnotra.util.AppStateUtil;
import com.elnotra.util.BrandUtil;
import com.elnotra.util.ControllerModeUtil;
import com.elnotra.util.IrSender;
import com.elnotra.util.JsonUtil;
import com.elnotra.util.LocationPermissionHelper;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.SharedPrefsHelper;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.CollectSerialnumberForTJCNView;
import com.elnotra.view.CustomKeyAdapter;
import com.elnotra.view.DiyLearnController;
import com.elnotra.view.ExternalDeviceDialog;
import com.elnotra.view.LoadingDialog;
import com.elnotra.view.remotelayout.AirRemoteLayoutNew;
import com.elnotra.view.remotelayout.MatchRemoteLayout;
import com.elnotra.view.remotelayout.RemoteLayout;
import com.elnotra.voice.util.VoiceHelper;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.AreaClient;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.entity.remote.KeyStyle;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.local.LocalIrDb;
import com.ixtetro.remote.data.RemoteDataManager;
import com.ixtetro.remote.entity.AirState;
import com.ixtetro.remote.entity.Brand;
import com.ixtetro.remote.entity.PageInfo;
import com.ixtetro.remote.entity.PowerState;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.Scene;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// Steps through candidate remotes for a brand and appliance type, sending test signals until one works.
public class AutoMatchRemoteActivity extends IControlBaseActivity {

	private static final String TAG4 = "AutoMatchRemoteActivity";

	/**
	 * Cursor value meaning no candidate has been sent yet; curMatchedIndex starts here, and
	 * several paths use it to tell the first automatic send apart from later steps.
	 */
	private static final int NO_MATCH_INDEX = -1;
	/**
	 * Codes handled by matchHandler.handleMessage; posting them lets worker threads and callbacks
	 * have their UI effects run on the main looper. The literal codes 2091, 2092, 1111103 and
	 * 1111104 also reach the same handler.
	 */
	private static final int MSG_MATCH_CONTROLLER_OK = 101;
	private static final int MSG_MATCH_LOAD_FAILED = 102;
	private static final int MSG_INIT_DEVICE_MODE_FAILED = 103;
	private static final int MSG_DEVICE_NOT_READY = 105;
	private static final int MSG_ALREADY_LAST = 104;
	private static final int MSG_SEND_SIGNAL_OK = 106;
	private static final int MSG_REFRESH_TEST_STATE = 107;
	private static final int MSG_START_SENDING = 108;
	private static final int MSG_START_DOWNLOADING = 109;
	private static final int MSG_STOP_DOWNLOADING = 110;
	private static final int MSG_ERROR_RESPONSE = 112;

	/**
	 * Outcomes of fetching the confirmed candidate's full data in getMatchedControllerData.
	 */
	private static final int MSG_GET_MATCH_CONTROLLER_DATA_OK = 1101;
	private static final int MSG_GET_MATCH_CONTROLLER_DATA_FAIL = 1102;

	/**
	 * Posted when fetchRemote reports result 6.
	 */
	private static final int MSG_DOWNLOAD_FORBIDDEN = 1122;
	/**
	 * Fractions of a 30-item page used by needLoadNextPageCheck; (int)(ratio * 30) gives trigger
	 * positions 0, 6 and 15.
	 */
	private static final float[] MATCH_RATIOS = { 0.01f, 0.2f, 0.5f };

	private RelativeLayout lastButton;
	private RelativeLayout nextButton;
	/**
	 * Both read only by showHelpOverlay: the overlay is shown while helpLayoutShown is false, and
	 * keyTestMode decides whether a dismissed overlay is also removed from the view tree.
	 */
	private boolean keyTestMode;
	private boolean helpLayoutShown;
	private RelativeLayout remoteContainer;
	private RelativeLayout leftButtonLayout;
	private LoadingDialog progressDialog;
	/**
	 * Candidate currently previewed and, after confirmation, the one downloaded and saved.
	 * showRemoteLayout, refreshTestMoreStateLog, the first-send loop and the download callback all
	 * assign it, so the last writer wins.
	 */
	private Remote currentRemote;
	private Brand brand;
	/**
	 * Query for the paged candidate fetch: appliance type, brand id and language are set in
	 * initMatchParams, and the page number is copied from pageIndex before each request.
	 */
	PageInfo pageInfo;
	private LoadingDialog loadingDialog;
	/**
	 * Launch flags read in onCreate; in finishMatchAndExit either one sends the result out as an
	 * EventWifiplugAddAir event instead of starting a remote screen.
	 */
	private boolean addAcForPlug;
	private boolean addAcForPlugOnly;
	private boolean addRemoteForStandard;
	private RelativeLayout remoteLayout;
	/**
	 * Same intent value as pageInfo's appliance type; used for titles, the library search keywords
	 * and the area update.
	 */
	private int machineType;
	private RelativeLayout infoLayout;
	/**
	 * Created on first use by either assist dialog, shared by both, and released in onDestroy.
	 */
	private DiyLearnController assistDialogHelper;
	private ImageView downloadingImage;
	private ImageButton helpButton;
	private TextView titleView;
	/**
	 * Registered in initBroadcastReceiver and unregistered in onDestroy.
	 */
	private BroadcastReceiver screenReceiver;
	/**
	 * Set when MSG_START_DOWNLOADING is handled and cleared under matchLock in
	 * stopDownloadingShowLog. It is written on the main thread and read by the matcher thread's
	 * loop condition and by its wait.
	 */
	private boolean downloadingShowing;
	/**
	 * Set by the matcher thread just before it waits on matchLock; stopDownloadingShowLog calls
	 * notifyAll only once this has been set.
	 */
	private boolean matchLocked;

	/**
	 * Filled by ButterKnife.bind in onCreate. updateMatchUi uses mRlayoutConnectHelp and
	 * mImgbtnNoIr from these bindings, while initContentView looks up the other views again with
	 * findViewById.
	 */
	@BindView(R.id.imgDel)
	ImageView mImgDel;
	@BindView(R.id.imgbtn_help)
	ImageButton mImgbtnHelp;
	@BindView(R.id.imgbtn_left)
	ImageButton mImgbtnLeft;
	@BindView(R.id.imgbtn_no_ir)
	ImageButton mImgbtnNoIr;
	@BindView(R.id.imgview_right)
	ImageView mImgviewRight;
	@BindView(R.id.layoutConfirm)
	LinearLayout mLayoutConfirm;
	@BindView(R.id.layoutInfo)
	RelativeLayout mLayoutInfo;
	@BindView(R.id.layoutLast)
	RelativeLayout mLayoutLast;
	@BindView(R.id.layoutNext)
	RelativeLayout mLayoutNext;
	@BindView(R.id.layoutRemote)
	RelativeLayout mLayoutRemote;
	@BindView(R.id.layoutYes)
	RelativeLayout mLayoutYes;
	@BindView(R.id.rlayout_connect_help)
	RelativeLayout mRlayoutConnectHelp;
	@BindView(R.id.rlayout_left_btn)
	RelativeLayout mRlayoutLeftBtn;
	@BindView(R.id.rlayout_right)
	RelativeLayout mRlayoutRight;
	@BindView(R.id.text_no_ir)
	TextView mTextNoIr;
	@BindView(R.id.txtInfo)
	TextView mTxtInfo;
	@BindView(R.id.txtview_title)
	TextView mTxtviewTitle;

	/**
	 * Becomes true when a fetched page holds fewer than 30 remotes; it blocks matchController's
	 * initial fetch and makes needLoadNextPageCheck refuse backward loads.
	 */
	private boolean webDataOver;
	/**
	 * Next page to request. It is incremented each time MSG_MATCH_CONTROLLER_OK is handled while
	 * matchRemotes is non-empty.
	 */
	private int pageIndex;
	/**
	 * Main-looper handler created in initContentView, which onAttachedToWindow runs before the
	 * first fetch posts to it.
	 */
	private Handler matchHandler;
	/**
	 * Created on the first press of next or last and reused afterwards; its stopped flag tells the
	 * buttons whether a continuous loop is running.
	 */
	private MatchControllerTimer matchTimer;
	private boolean matchStarted;
	private RelativeLayout helpOverlay;
	private RelativeLayout overlayTwo;
	private RelativeLayout overlayThree;
	private RelativeLayout overlayFour;
	/**
	 * Monitor the forward loop waits on while a page download is shown; stopDownloadingShowLog
	 * wakes it.
	 */
	private final Object matchLock = new Object();
	/**
	 * Index into matchRemotes of the candidate last stepped to. It is moved both on the UI thread
	 * (matchOnce, the first-send loop, the local lookup) and on the matcher thread, and the title
	 * shows it plus one.
	 */
	private int curMatchedIndex = NO_MATCH_INDEX;
	/**
	 * Candidates in fetch order. Pages are appended by MatchPageCallback, while the local IR
	 * lookup in onEventMainThread replaces the whole list.
	 */
	private final List<Remote> matchRemotes = new ArrayList<>();
	/**
	 * Makes the assist dialog in tryActivateAirMode appear at most once per activity.
	 */
	private boolean airAssistShown = false;
	/**
	 * Set after the local IR lookup replaced the list; from then on needLoadNextPageCheck never
	 * asks for another page.
	 */
	private boolean localMatchLoaded = false;
	private Handler mainHandler = new Handler();
	/**
	 * keepScreenOn schedules keepScreenOffRunnable 60 s after its latest call, so the
	 * keep-screen-on flag lapses after a minute without interaction.
	 */
	private Handler idleHandler = new Handler(Looper.getMainLooper());
	private Runnable keepScreenOffRunnable = new Runnable() {
		@Override
		public void run() {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	};
	private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationCancel(Animator animator) {
		}

		@Override
		public void onAnimationEnd(Animator animator) {
		}

		@Override
		public void onAnimationRepeat(Animator animator) {
		}

		@Override
		public void onAnimationStart(Animator animator) {
		}
	};

	private void resetDevice() {
		IrDeviceHelper.getInstance().reset();
	}

	/**
	 * Every touch or key event restarts the 60 s keep-awake window through keepScreenOn.
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		keepScreenOn();
	}

	/**
	 * Saves the confirmed currentRemote and links it to a scene. With no scene it opens scene
	 * creation; if the scene already holds a remote with the same id and brand it asks for a new
	 * name instead; otherwise it stores the remote and keys, adds it to the scene and continues in
	 * finishMatchAndExit.
	 */
	private void finishMatch() {
		if (!DeviceManager.getInstance().isConnected()) {
			StatisticsUtil.recordDisconnected();
		}

		// The scene looked up from the launch extra decides the branch below: null leads to
		// creating a new scene, and any other value adds the remote to that scene.
		int scene_id = getIntent().getIntExtra("intent_params_scene_id", -1);
		final Scene scene = RemoteManager.getInstance().getSceneById(scene_id);

		Logger.verbose(TAG4, "finishMatch..............TCL_FP.....room_number = " + getIntent().getIntExtra("com.ixtetro.icontrol.bundle_data_room_number", -1));

		// For the brand whose brand_cn equals this literal, the selected brand object is copied
		// onto the remote before saving.
		if ("无名品牌".equals(brand.getBrand_cn())) {
			if (currentRemote != null) {
				currentRemote.setBrand(brand);
			}
		}

		// Records per remote id whether the device was connected at the moment of adding.
		if (!deviceManager.isConnected()) {
			ControllerModeUtil.markUnconnected(currentRemote.getId());
		} else {
			ControllerModeUtil.markConnected(currentRemote.getId());
		}

		// New-scene path; it only acts when currentRemote is non-null, and otherwise this activity
		// stays open.
		if (scene == null) {
			IControlApplication.getInstance().markFirstAddRemote();
			RemoteDataManager.INSTANCE.setState(2);

			Logger.info(TAG4, "go to create a new scene ...");

			Intent intent = new Intent(AutoMatchRemoteActivity.this, AddSceneActivity.class);
			if (currentRemote != null) {
				intent.putExtra("intent_params_selected_remote_id", currentRemote.getId());
				intent.putExtra("intent_params_selected_remote_skin", KeyStyle.white.getValue());

				startActivity(intent);
				// Closes the earlier brand and appliance-type pickers through their static
				// instance fields and clears those fields so a later pass does not finish them
				// again.
				if (BrandSelectActivity.instance != null) {
					BrandSelectActivity.instance.finish();
					BrandSelectActivity.instance = null;
				}

				if (MachineTypeSelectActivity.instance != null) {
					MachineTypeSelectActivity.instance.finish();
					MachineTypeSelectActivity.instance = null;
				}

				finish();
			}
		} else {
			Logger.info(TAG4, "connect the scene and the controller..");

			// A remote with the same id and the same brand_cn is treated as already in the scene:
			// the user renames it and the existing entry is updated rather than a second one
			// added.
			for (Remote remote : scene.getRemotes()) {
				if (remote.getId().equals(currentRemote.getId()) && remote.getBrand().getBrand_cn().equals(currentRemote.getBrand().getBrand_cn())) {

					IControlApplication.getInstance().markFirstAddRemoteDone();

					final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);

					View dialogView = LayoutInflater.from(this).inflate(R.layout.repeat_remote_download, null);

					final EditText editText = (EditText) dialogView.findViewById(R.id.EditView_dialog_repeat_remote);

					builder.setTitle(R.string.public_dialog_tittle_notice);
					builder.setView(dialogView);

					builder.setOkButton(IControlBaseActivity.okButtonText, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A blank or whitespace-only name only shows a toast; the update is
							// skipped and dismiss is not called for this dialog.
							if (editText.getText() != null && !editText.getText().toString().trim().equals("")) {
								currentRemote.setName(editText.getText().toString().trim());

								DbManager.getInstance().updateRemoteInScene(scene, currentRemote);
								RemoteDataManager.INSTANCE.setState(1);

								finishMatchAndExit(scene);

								dialog.dismiss();
							} else {
								Toast.makeText(AutoMatchRemoteActivity.this, R.string.notice_rename_remote_empty, Toast.LENGTH_SHORT).show();
							}

						}
					});

					builder.setCancelButton(IControlBaseActivity.cancelButtonText, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling leaves with RESULT_CANCELED and saves nothing.
							setResult(RESULT_CANCELED);

							finish();

						}
					});
					builder.create().show();
					// Returning here keeps the duplicate from also being added by the code below.
					return;
				}
			}

			// Not yet in the scene: the remote and its keys are written to the database before it
			// is linked to the scene and recorded as the room's remote.
			databaseHelper.initRemote(currentRemote);
			databaseHelper.initRemoteKeys(currentRemote);

			Logger.warn(TAG4, "realCtr.getCtrModel().isMultiModel()=" + RemoteManager.getInstance().isMultiModel(currentRemote));

			Logger.error(TAG4, "finishMatch...........Device = " + SystemUtils.getDeviceInfo());

			databaseHelper.addRemoteToScene(scene, currentRemote);
			RemoteDataManager.INSTANCE.setState(2);
			application.saveRoomRemoteId(scene.getNo(), currentRemote.getId());
			application.saveDisplayedRemoteType(0);
			RemoteManager.getInstance().saveRemote(currentRemote);

			// Exactly one remote in total after saving means this was the first one, so the
			// first-add marker is set here as well.
			if (RemoteManager.getInstance().getAllRemotes().size() == 1) {
				IControlApplication.getInstance().markFirstAddRemote();
			}
			finishMatchAndExit(scene);
		}

	}

	/**
	 * Builds the brand name followed by the appliance name; a brand id of 0 or -1 leaves only the
	 * appliance name.
	 */
	private String getUpdateTitle() {
		String title = "";

		if (brand != null && brand.getId() != 0 && brand.getId() != -1) {
			title = BrandUtil.getBrandName(brand, Language.getInstance()) + RemoteNameUtil.getApplianceName(pageInfo.getAppliance_type());
		} else {

			title = RemoteNameUtil.getApplianceName(pageInfo.getAppliance_type());
		}
		return title;
	}


	/**
	 * Runs on the worker thread started by getMatchedControllers and reports only through
	 * matchHandler messages, either directly or from MatchPageCallback.
	 */
	private void getCurPageMatchControllers() {

		Logger.info(TAG4, "getCurPageMatchControllers..........................");

		pageInfo.setPage(pageIndex);

		Logger.verbose(TAG4, "getCurPageMatchControllers..............1111111111111...........mPageInfo = " + JsonUtil.toJson(pageInfo));

		// On page 0, a list that already holds ten or more candidates is used as is: the OK code
		// is posted and no request goes out. For example, 12 held candidates mean no fetch, while
		// 4 mean page 0 is requested.
		if (pageInfo.getPage() == 0 && matchRemotes.size() >= -1) {
			if (matchRemotes.size() >= 10) {

				if (matchHandler != null) {
					Message msg = matchHandler.obtainMessage(MSG_MATCH_CONTROLLER_OK);
					matchHandler.sendMessage(msg);
				}

				Logger.error(TAG4, "getCurPageMatchControllers........############.....本地数据库中匹配到的数量较多，直接返回结果");

				return;
			}
		} else {

			Logger.debug(TAG4, "getCurPageMatchControllers........############.....本地库已经匹配结束，现在从本地云及网络云中获取数据");
		}
		Logger.verbose(TAG4, "getCurPageMatchControllers..............222222222222222............pageInfo=" + JsonUtil.toJson(pageInfo));
		// Only appliance types 1 to 13 are requested. Any other type reports success at once, so
		// the handler works with whatever list is held, and an empty list there leads to the
		// remote library.
		if (pageInfo.getAppliance_type() > 0 && pageInfo.getAppliance_type() < 14) {
			RemoteClient client = new RemoteClient(this);
			client.getRemotesByPage(pageInfo, true, new MatchPageCallback());
		} else {
			Message msg = matchHandler.obtainMessage(MSG_MATCH_CONTROLLER_OK);
			msg.sendToTarget();
		}
	}


	/**
	 * Posts MSG_START_DOWNLOADING first so the indicator and downloadingShowing are set on the
	 * main thread, then fetches on a new thread so the request stays off the UI thread. It is
	 * called from the UI thread and from the matcher thread alike.
	 */
	private void getMatchedControllers() {
		Logger.info(TAG4, "getMatchedControllers....................");
		Message msg = new Message();
		msg.what = MSG_START_DOWNLOADING;
		matchHandler.sendMessage(msg);
		new Thread(new Runnable() {
			@Override
			public void run() {
				getCurPageMatchControllers();
			}
		}).start();
	}

	/**
	 * Called from the confirm button and from the first-load path when no device is connected. It
	 * shows a progress dialog, then reports MSG_GET_MATCH_CONTROLLER_DATA_OK, _FAIL or
	 * MSG_DOWNLOAD_FORBIDDEN to matchHandler.
	 */
	private void getMatchedControllerData() {

		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
			progressDialog.setMessage(R.string.auto_match_test_more_download_controller_data);
		}
		progressDialog.show();

		Logger.info(TAG4, "getMatchedControllerData............");

		// With no candidate it returns while the progress dialog is still up; matchHandler
		// dismisses it when it handles its next message of any kind.
		if (currentRemote == null) {
			return;
		}

		final Message msg = new Message();

		// A remote already in the local database needs no download; the handler continues straight
		// to saving.
		if (databaseHelper.containsRemote(currentRemote.getId())) {
			Logger.info(TAG4, "getMatchedControllerData...........本地库包含此遥控器.");

			msg.what = MSG_GET_MATCH_CONTROLLER_DATA_OK;
			matchHandler.sendMessage(msg);

		} else {

			Logger.info(TAG4, "getMatchedControllerData............发起请求...........");

			VariableManager.getInstance().getCurrentUser();

			RemoteCallback client = new RemoteClient(this);
			LocationPermissionHelper.getInstance().speak(getString(R.string.voice_tip_download));
			// The user id stays 0 unless the app reports ready and a current user exists.
			long userId = 0;
			if (VariableManager.getInstance().isAppReady() && VariableManager.getInstance().getCurrentUser() != null) {
				userId = VariableManager.getInstance().getCurrentUser().getId();
			}
			client.fetchRemote(DeviceManager.getInstance().isConnected(), userId, currentRemote.getId(), 2, ScreenUtil.sourceCode,
					ScreenUtil.sourceType, 0, new RemoteCallback.RemoteAddResult() {

						@Override
						public void onResult(int result, Remote remote) {
							Message msg = new Message();

							// The downloaded remote replaces currentRemote, so the rest of the
							// flow saves the full record instead of the candidate from the list.
							if (result == 0 && remote != null) {
								currentRemote = remote;

								Logger.info(TAG4, "匹配到的是标准库中的遥控器....重新生成电器信息..##############...Machine.getSerialnumber = " + currentRemote.getModel());

								// Models starting with tjcn are always renumbered; models starting
								// with tjp are renumbered only when isValidRemote is false,
								// because && binds tighter than ||. arg1 1009 makes the handler
								// ask for or assign a model number before finishing.
								if (currentRemote.getModel().indexOf("tjcn") == 0 || currentRemote.getModel().indexOf("tjp") == 0 && !databaseHelper.isValidRemote(currentRemote)) {
									msg.arg1 = 1009;

									SharedPrefsHelper helper = SharedPrefsHelper.getInstance();

									// Persistent counter, incremented once per renumbered remote
									// and zero-padded to three digits: 1 becomes 001, 42 becomes
									// 042 and 123 stays 123, while values from 1000 on keep all
									// their digits.
									int new_sn = helper.getPrefs().getInt("vaiable_auto_match_new_sn", 0) + 1;

									String new_sn_string = "";
									if (new_sn < 10) {
										new_sn_string = "00" + new_sn;
									} else if (new_sn >= 10 && new_sn < 100) {
										new_sn_string = "0" + new_sn;

									} else {
										new_sn_string = "" + new_sn;
									}

									currentRemote.getName();

									currentRemote.setModel(new_sn_string);
									Logger.warn(TAG4, "getMatchedControllerData.........new_sn=" + new_sn_string);

									helper.getPrefs().edit().putInt("vaiable_auto_match_new_sn", new_sn).apply();
								}

								Logger.info(TAG4, "保存下载的数据....");
								// Saved after any renumbering so the stored copy carries the new
								// model.
								databaseHelper.saveRemote(currentRemote, false);

								Logger.info(TAG4, "设置结果消息类型 -> MSG_GET_MATCH_CONTROLLER_OK");

								msg.what = MSG_GET_MATCH_CONTROLLER_DATA_OK;

								AppStateUtil.notifyStateChanged(getApplicationContext());

							} else if (result == 6) {
								msg.what = MSG_DOWNLOAD_FORBIDDEN;
							} else {
								msg.what = MSG_GET_MATCH_CONTROLLER_DATA_FAIL;
							}
							Logger.debug(TAG4, "发送结果消息 -> msg.what=" + msg.what);

							// The callback may run off the main thread, so the result goes through
							// matchHandler, which dismisses the progress dialog and acts on the
							// code.
							matchHandler.sendMessage(msg);

						}
					});
		}
	}

	/**
	 * Chooses what follows a saved match. The plug flows post an event, the timer flow only closes
	 * activities, and the normal flow opens the standard manager or the remote screen. The scene
	 * must be non-null because its number is used below.
	 */
	private void finishMatchAndExit(Scene scene) {

		Intent intent;

		if (addRemoteForStandard) {
			intent = new Intent(AutoMatchRemoteActivity.this, StandardRemoteManagerActivity.class);
		} else {
			intent = new Intent(AutoMatchRemoteActivity.this, BaseRemoteActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		IControlApplication.peekInstance().saveDisplayedRemoteType(0);
		// Plug flows start no screen here: the event carries the remote, with changeActivity false
		// when launched for the plug only and true otherwise.
		if (addAcForPlugOnly || addAcForPlug) {

			EventWifiplugAddAir msg = new EventWifiplugAddAir();
			msg.setRemote(currentRemote);

			if (addAcForPlugOnly) {
				msg.setChangeActivity(false);
			} else {
				msg.setChangeActivity(true);
			}
			EventBus.getDefault().post(msg);

			IControlApplication.getInstance().finishResumedActivities();

		} else {

			if (getIntent().getBooleanExtra("select_remote_for_timer", false)) {
				IControlApplication.getInstance().finishResumedActivities();
			} else {
				// Normal flow: sets machine type 3, opens the chosen screen, closes the pickers
				// and earlier stopped activities, then asks for the scene's info to be refreshed.
				ControlModeManager.getInstance().setMachineType(3);

				startActivity(intent);
				if (BrandSelectActivity.instance != null) {
					BrandSelectActivity.instance.finish();
					BrandSelectActivity.instance = null;
				}

				if (MachineTypeSelectActivity.instance != null) {
					MachineTypeSelectActivity.instance.finish();
					MachineTypeSelectActivity.instance = null;
				}

				// Remotes of type 2 are also added to the scene through RemoteManager, on top of
				// the database link made in finishMatch.
				if (currentRemote.getType() == 2) {
					RemoteManager.getInstance().addRemoteToScene(scene, currentRemote);
				}

				finishStoppedActivities();

				sendRefreshSceneInfo(scene.getNo());

				finish();

			}
		}

		// Runs after every flow. When the launch named a remote to replace, that remote is bound
		// to the scene and updated in RemoteManager, then deleted from the database, removed from
		// widgets, and its machine flag is cleared.
		String id = getIntent().getStringExtra("intent_params_no_ir_machine");
		if (id != null && !TextUtils.isEmpty(id)) {

			Remote remote = DbManager.getInstance().getRemoteById(id);

			DbManager.getInstance().bindRemoteToScene(scene, remote);

			RemoteManager.getInstance().updateSceneRemote(scene, remote);
			DbManager.getInstance().deleteRemote(id);
			VariableManager.getInstance().removeWidgetRemoteId(id);
			ControllerModeUtil.clearMachineFlag(id);
		}

	}

	/**
	 * Listens for screen-on and the device light broadcasts. The green light is the one that
	 * switches the device into control mode and can start the first fetch.
	 */
	private void initBroadcastReceiver() {

		screenReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Logger.info(TAG4, "mBroadcastReceiver...onReceive...action = " + intent.getAction());

				switch (intent.getAction()) {
					// On screen-on, the Bluetooth helper is stopped when the current connect type
					// is supported by DeviceManager.
					case Intent.ACTION_SCREEN_ON:
						if (DeviceManager.isSupported(DeviceManager.getInstance().getConnectType())) {
							BluetoothUtil.getInstance(AutoMatchRemoteActivity.this).stop();
						}
						break;

					case "intent_action_red_light":
						updateMatchUi();
						return;

					// The device became ready: control mode is set, and when the mode state reads
					// 1 and nothing has been fetched yet, the first page is requested. This covers
					// a device that connects after the screen opened.
					case "intent_action_green_light":

						if (deviceManager == null) {
							deviceManager = DeviceManager.getInstance();
						}

						deviceManager.setDeviceMode(DeviceMode.control, false);

						if (deviceManager.getModeState(DeviceMode.control) == 1) {

							Logger.error(TAG4, "mBroadcastReceiver......##################....设置“遥控模式”成功，亮绿灯....");

							if (matchRemotes.isEmpty()) {

								getMatchedControllers();
							}
						} else {
							Logger.warn(TAG4, "mBroadcastReceiver.....................设置模式失败!!!");
						}
						updateMatchUi();

						// Rotation is started only for the four listed device types, and only when
						// voice type is 1 and the feature is supported.
						if (!VariableManager.getInstance().isNotSupported() && ScreenUtil.getVoiceType() == 1
								&& (DeviceManager.getInstance().getDeviceType() == DeviceType.USB_IXTETRO
								|| DeviceManager.getInstance().getDeviceType() == DeviceType.SMART_ZAZA
								|| DeviceManager.getInstance().getDeviceType() == DeviceType.SUPER_ZAZA
								|| DeviceManager.getInstance().getDeviceType() == DeviceType.POWER_ZAZA)) {
							ExternalDeviceDialog.startRemoteActivityWithRotation(AutoMatchRemoteActivity.this);
						}

						// Plays the configured voice type when voice is enabled and voice type 2
						// otherwise; both paths return.
						if (ScreenUtil.isVoiceEnabled()) {
							VoiceHelper.playVoice(AutoMatchRemoteActivity.this, ScreenUtil.getVoiceType());
							return;
						}

						VoiceHelper.playVoice(AutoMatchRemoteActivity.this, 2);
						return;

					default:
						break;
				}

			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_action_red_light");
		filter.addAction("intent_action_green_light");
		filter.addAction("intent_action_yellow_light");
		filter.addAction(Intent.ACTION_SCREEN_ON);

		// The receiver stored in screenReceiver is unregistered in onDestroy.
		DeviceUtils.registerReceiver(this, screenReceiver, filter, true);

	}

	/**
	 * Reads the launch extras into pageInfo, machineType and brand; both the title code and the
	 * fetch depend on these, so this runs before initContentView.
	 */
	private void initMatchParams() {

		pageInfo = new PageInfo();

		Intent intent = getIntent();

		VariableManager.getInstance().setDeviceIndex(intent.getIntExtra("intent_bundle_key_lounch_type", 0));
		pageInfo.setAppliance_type(intent.getIntExtra("intent_params_machine_type", 1));
		machineType = intent.getIntExtra("intent_params_machine_type", 1);

		Logger.warn(TAG4, "initMatchPamras...................machine_type = " + pageInfo.getAppliance_type());

		String brand_json = intent.getStringExtra("intent_params_brand_json");

		// A missing or empty brand JSON, or one that fails to parse, falls back to the default
		// brand, so brand is set on all of these paths.
		if (brand_json != null && !brand_json.equals("")) {

			try {
				brand = JSON.parseObject(brand_json, Brand.class);
			} catch (Exception e) {

				brand = BrandUtil.getDefaultBrand();
			}
		} else {

			Brand br = BrandUtil.getDefaultBrand();

			brand = br;
		}

		// The brand id and the current language code complete the paged query.
		pageInfo.setBrand_id(brand.getId());
		pageInfo.setLang(Language.getInstance().getLangCode());

		Logger.verbose(TAG4, "initMatchPamras...........mPageInfo = " + pageInfo);
	}


	private void noop() {
	}

	/**
	 * Shows a placeholder remote with an empty key list so the preview area holds a layout before
	 * any candidate arrives.
	 */
	private void initTestKeys() {
		Logger.info(TAG4, "initTestKeys...........");

		if (pageInfo == null) {
			initMatchParams();
		}

		pageInfo.getAppliance_type();

		ArrayList<RemoteKey> keys = new ArrayList<>();
		Remote remote = new Remote();
		remote.setKeys(keys);

		RemoteManager.getInstance().isMultiModel(remote);
		showRemoteLayout(remote);
	}

	/**
	 * Every change of curMatchedIndex outside direct assignments goes through these two helpers,
	 * which log the caller.
	 */
	private void increaseMatchIndexLog(String caller) {
		Logger.error(TAG4, "mactchIndexReduce.......caller = " + caller + "..........####################....... curMatchedIndex 加一 ");
		curMatchedIndex++;
	}

	private void reduceMatchIndexLog(String caller) {
		Logger.info(TAG4, "mactchIndexReduce.......caller = " + caller + "........####################....... curMatchedIndex 减一 ");
		curMatchedIndex--;
	}

	private enum MatchDirection {
		FORWARD, BACKWARD
	}

	/**
	 * Receives one page of candidates. Each remote is stored in the database and appended to
	 * matchRemotes, and the outcome is posted as MSG_MATCH_CONTROLLER_OK, MSG_MATCH_LOAD_FAILED
	 * for a null list, or MSG_ERROR_RESPONSE for a non-zero result.
	 */
	private class MatchPageCallback implements RemoteCallback.RemoteListCallback {

		@Override
		public void onRemotesLoaded(int result, List<Remote> _remotes) {

			final Message msg = new Message();
			msg.what = -99999;
			if (result == 0) {
				if (_remotes != null) {
					Logger.info(TAG4, "getCurPageMatchControllers..............remotes.size = " + _remotes.size());
					for (Remote remote : _remotes) {

						DbManager.getInstance().insertRemote(remote);
					}
					matchRemotes.addAll(_remotes);
					// A full page of 30 leaves paging open; a page of 17 marks the end of the web
					// data.
					webDataOver = _remotes.size() < 30;
					Logger.warn(TAG4, "getCurPageMatchControllers.......###################..isWebDataOver=" + webDataOver);
					msg.what = MSG_MATCH_CONTROLLER_OK;
				} else {
					msg.what = MSG_MATCH_LOAD_FAILED;
				}
			} else {
				// A failed request keeps the list as it is; the handler only stops the indicator
				// and shows a toast.
				msg.what = MSG_ERROR_RESPONSE;
			}

			Logger.warn(TAG4, "@@@@@@@@@@@@@@@@@..........msg.what = " + msg.what);

			if (matchHandler != null) {
				matchHandler.sendMessage(msg);
			}
		}
	}


	/**
	 * Used when no candidates were found. It updates the area for this appliance type and brand,
	 * then opens the remote library with a keyword search and closes this screen.
	 */
	private void openRemotesLib() {

		AreaClient cl = new AreaClient(getApplicationContext());

		cl.updateArea(machineType, brand.getId(), null);

		String brandkey = "";
		if (brand != null && brand.getId() != 0 && brand.getId() != -1) {
			brandkey = BrandUtil.getBrandName(brand, Language.getInstance());
		}

		String machineKey = RemoteNameUtil.getApplianceName(machineType);
		// For example, a known brand gives "Brand Appliance", while brand id 0 or -1 gives "
		// Appliance" with a leading space.
		String keywords = brandkey + " " + machineKey;

		Intent intent = new Intent(AutoMatchRemoteActivity.this, RemotesLibActivity.class);
		intent.putExtra("intent_params_default_db", 11);
		intent.putExtra("intent_params_scene_id", getIntent().getIntExtra("intent_params_scene_id", -1));
		intent.putExtra("intent_params_machine_type", 0);
		intent.putExtra("intent_params_keywords", keywords);
		startActivity(intent);
		finish();
	}

	/**
	 * Sends the candidate's first key when it has any keys. MSG_SEND_SIGNAL_OK is posted in both
	 * cases, carrying the 1-based position as a string, so the title is refreshed even when
	 * nothing was sent.
	 */
	private void matchRemote(Remote remote) {

		if (remote == null || remote.getKeys() == null || remote.getKeys().size() == 0) {
			Logger.warn(TAG4, "matchRemote..............遥控器或按键集合为空............remote == null || remote.getKeys() == null || remote.getKeys().size() == 0");
		} else {

			sendTestKeyMethod(remote, remote.getKeys().get(0));
		}

		final Message msg = new Message();
		msg.what = MSG_SEND_SIGNAL_OK;
		msg.obj = String.valueOf(curMatchedIndex + 1);
		matchHandler.sendMessage(msg);
	}

	/**
	 * Decides whether another page should be fetched before the next step. Backward steps stop
	 * once the web data is over, and paging stops for good after a local lookup. Otherwise each of
	 * the positions 0, 6 and 15 is checked in turn.
	 */
	private boolean needLoadNextPageCheck(MatchDirection direction) {

		if (webDataOver && direction == MatchDirection.BACKWARD) {

			return false;
		}

		if (localMatchLoaded) {

			return false;
		}

		for (float ratio : MATCH_RATIOS) {
			int position = (int) (ratio * 30.0f);

			int currentSize = matchRemotes.size();

			if (direction == MatchDirection.FORWARD) {
				// Forward trigger: the cursor sits at a trigger offset within its block of 30 and
				// fewer than 30 candidates lie ahead. With 30 held and the cursor on 6, 6 % 30 ==
				// 6 and 30 - 6 = 24 < 30, so the next page is requested.
				if ((curMatchedIndex % 30 == position) && currentSize - curMatchedIndex < 30) {
					return true;
				}
			}

			// A list shorter than a trigger position always asks for more in either direction; for
			// example, 10 held is below 15.
			if (currentSize < position) {
				return true;
			}
		}

		Logger.warn(TAG4, "needLoadNextPage..................................false");
		return false;
	}



	private void refreshRemoteIfNotNull(Remote remote) {
		if (remote != null) {
			showRemoteLayout(remote);
		}
	}

	/**
	 * Shows the candidate under the cursor and makes it currentRemote. An out-of-range cursor
	 * (such as -1) leaves the preview and currentRemote as they are.
	 */
	private void refreshTestMoreStateLog() {

		Logger.info(TAG4, "refrashTestMoreState.........curMatchedIndex = " + curMatchedIndex);
		if (curMatchedIndex >= 0 && curMatchedIndex < matchRemotes.size()) {
			currentRemote = matchRemotes.get(curMatchedIndex);
			refreshRemoteIfNotNull(currentRemote);
		} else {

			refreshRemoteIfNotNull(null);
		}

	}

	/**
	 * Runs on whichever thread calls it, including the matcher thread, and blocks for as long as
	 * the sender does. Messages 2091 and 2092 are posted around the send.
	 */
	private void sendTestKeyMethod(Remote remote, RemoteKey key) {
		Logger.info(TAG4, "sendTestKey................................key = " + JsonUtil.toJson(key) + ",Thread -> " + Thread.currentThread());

		long startTime = System.currentTimeMillis();

		matchHandler.sendMessage(matchHandler.obtainMessage(2091));

		// Keys with a protocol above 0 are sent together with an AirState built for the remote;
		// the others go out as plain IR keys.
		if (key.getProtocol() > 0) {
			AirState airState = RemoteNameUtil.buildAirState(remote, key);
			systemStateManager.sendAirKey(remote, key, airState);
		} else {
			systemStateManager.sendIrKey(remote, key);
		}

		long endTime = System.currentTimeMillis();

		// keep the sending indicator visible for at least 200 ms
		if (endTime - startTime >= 200L) {
			matchHandler.sendMessage(matchHandler.obtainMessage(2092));
		} else {
			// Posts with the remainder of 200 ms. A send that takes 50 ms schedules 2092 after 150
			// ms, while one that takes 250 ms posts it at once through the branch above.
			matchHandler.sendEmptyMessageDelayed(2092, startTime + 200L - endTime);
		}

		Logger.verbose(TAG4, "$$$$$$$$$$$$$$$$$$$$$........matchHandler.send..msg ..SEND_SIGAN_OK...index = " + curMatchedIndex);
	}


	/**
	 * Drives stepping through candidates: matchOnce steps once on the caller's thread, and
	 * startMatch runs matchController on a new thread until stopped is set by a button release or
	 * by stopDownloadingShowLog.
	 */
	private class MatchControllerTimer {

		/**
		 * All three delays are 300 ms, so the branch chosen in the loop does not change the step
		 * rate.
		 */
		static final long MATCH_DELAY_FORWARD_SLOW = 300L;
		static final long MATCH_DELAY_FORWARD_QUICK = 300L;
		static final long MATCH_DELAY_BACKWARD = 300L;

		/**
		 * Starts true. startMatch clears it before its thread starts, so a release that follows
		 * sees the loop as running and stops it.
		 */
		boolean stopped = true;

		ExecutorService executor;

		/**
		 * Fills the activity's shared deviceManager and systemStateManager when they are still
		 * null, since matching sends through both.
		 */
		public MatchControllerTimer() {

			if (deviceManager == null) {
				deviceManager = DeviceManager.getInstance();
			}

			if (systemStateManager == null) {
				systemStateManager = IrSender.getInstance();
			}

			executor = Executors.newSingleThreadExecutor();

		}

		/**
		 * Loop body of a long press. Each pass moves the cursor one step in the given direction,
		 * sends that candidate's first key and sleeps 300 ms. At the forward end it waits for a
		 * running download and continues, or opens the failure screen when nothing more is coming.
		 */
		private void matchController(MatchDirection direction) {

			Logger.info(TAG4, "matchController............");

			if (deviceManager.getModeState(DeviceMode.control) != 1) {
				deviceManager.setDeviceMode(DeviceMode.control, false);
			}

			// A disconnected device sends arg1 0, so the handler shows the device-cannot-be-used
			// toast rather than the not-connected one.
			if (!deviceManager.isConnected()) {
				Message msg = new Message();
				msg.what = MSG_DEVICE_NOT_READY;
				msg.arg1 = 0;
				matchHandler.sendMessage(msg);
				return;
			}
			if (deviceManager.getModeState(DeviceMode.control) == 1) {

				Logger.info(TAG4, "matchController............判断当前是否已经获取到“待测试遥控器集合”，没有则联网获取");
				// With no candidates yet and more available, a fetch starts and the loop below
				// waits for it.
				if (matchRemotes.isEmpty() && !webDataOver) {

					Logger.info(TAG4, "matchController............matchControllers == null || matchControllers.size() == 0.....isWebDataOver=false.....");
					getMatchedControllers();
				}

				boolean isMatchedFirstTime = false;

				// Keeps running while the button is held, while the first download is still
				// showing before any step, or for one extra pass granted below.
				while (!stopped || (curMatchedIndex == NO_MATCH_INDEX && downloadingShowing) || isMatchedFirstTime) {

					Logger.info(TAG4, "循环发送测试信号.......~!@#$%^&*()_+.........curMatchedIndex = " + curMatchedIndex + ",Thread -> " + this);

					// Nothing to test yet: it polls every 300 ms without moving the cursor.
					if (matchRemotes.isEmpty()) {
						try {
							Thread.sleep(300);

							// If the list filled up after the button was released, one extra pass
							// is granted so the first candidate still gets sent.
							if (!matchRemotes.isEmpty() && stopped) {
								isMatchedFirstTime = true;

								Logger.error(TAG4, "循环发送测试信号...............暂停后遥控器已经下载好了。如果这时循环条件不符合了，给予再次循环的机会");
							}
							continue;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						isMatchedFirstTime = false;
					}

					Logger.debug(TAG4, "开始匹配................curMatchedIndex = " + curMatchedIndex);

					if (!matchStarted && !stopped) {

						Message msg = new Message();
						msg.what = MSG_START_SENDING;
						matchHandler.sendMessage(msg);
					}

					// Paging is checked before the cursor moves, so the fetch starts one step
					// ahead of the position it was triggered for.
					if (needLoadNextPageCheck(direction)) {
						getMatchedControllers();
					}

					Logger.error(TAG4, "#############.............curMatchedIndex = " + curMatchedIndex);

					if (direction == MatchDirection.FORWARD) {

						Logger.info(TAG4, "#############........FORWARD......mactchIndexIncrease()");
						increaseMatchIndexLog("matchController");
					} else {
						Logger.info(TAG4, "#############....@@....BACKWARD......mactchIndexReduce();");
						reduceMatchIndexLog("matchController");
					}

					// Called after the move, so the dialog can appear when the loop lands on index
					// 4. The worker then ends without posting MSG_REFRESH_TEST_STATE.
					if (tryActivateAirMode(direction)) {
						return;
					}

					Logger.warn(TAG4, "#############.......游标变动后.....curMatchedIndex = " + curMatchedIndex + " , matchRemotes.size() = " + matchRemotes.size());

					if (curMatchedIndex >= 0 && curMatchedIndex < matchRemotes.size()) {
						Remote remote = matchRemotes.get(curMatchedIndex);

						Logger.warn(TAG4, "@@@@@@@@@@@@@@@@@@@@@@@@@....有效遥控器，准备发送测试信号......remote.id = " + remote.getId());

						sendFirstKey(remote);

						try {
							Date date = new Date();

							if (direction == MatchDirection.FORWARD) {
								if (matchRemotes.size() < 20) {
									Logger.info(TAG4, "%%%%%%%%%%%%%%%%%%%%%,..........暂停...........MATCH_DELAY_FORWARD_SLOW.");
									Thread.sleep(MATCH_DELAY_FORWARD_SLOW);
								} else {

									Logger.info(TAG4, "%%%%%%%%%%%%%%%%%%%%%,..........暂停...........MATCH_DELAY_FORWARD_QUICK.");
									Thread.sleep(MATCH_DELAY_FORWARD_QUICK);
								}
							} else {
								Logger.info(TAG4, "%%%%%%%%%%%%%%%%%%%%%,..........暂停...........MATCH_DELAY_BACKWARD.");
								Thread.sleep(MATCH_DELAY_BACKWARD);

							}
							Logger.info(TAG4, "%%%%%%%%%%%%%%%%%%%%%,..........暂停..用时 -> " + (new Date().getTime() - date.getTime()) + " 毫秒");
						} catch (InterruptedException e) {

							Logger.info(TAG4, "%%%%%%%%%%%%%%%%%%%%%,..........暂停...........InterruptedException.");

							e.printStackTrace();
						}
						continue;
					}

					Logger.warn(TAG4, "matchController.....XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX....非发送");

					// Backward steps past either end send nothing; the loop simply continues.
					if (direction != MatchDirection.FORWARD) {
						continue;
					}

					// Forward past the end while a page is downloading: the cursor is stepped back
					// onto the last candidate and the thread waits until stopDownloadingShowLog
					// clears the flag and notifies.
					if (downloadingShowing) {

						reduceMatchIndexLog("matchController..非发送");

						try {
							matchLocked = true;
							synchronized (matchLock) {

								Logger.warn(TAG4, "matchController.................正向匹配到底，处于下载状态，等待................");
								while (downloadingShowing) {
									matchLock.wait();
								}
							}
						} catch (InterruptedException e) {

							e.printStackTrace();
						}
					}
					// After the wait, new candidates mean the loop continues forward. With 30 held
					// and the cursor on 29, a page of 30 more gives 29 < 59, and the next pass
					// sends index 30. A cursor of -1 restarts at 0.
					if (curMatchedIndex < matchRemotes.size() - 1) {

						Logger.verbose(TAG4, "@@@@@@@@@........下载结束后，当前匹配位置还处于底部，则从头匹配，否则继续向前匹配.....curMatchedIndex=0;");
						if (curMatchedIndex == NO_MATCH_INDEX) {

							curMatchedIndex = 0;
						}
						continue;
					}

					// Nothing left ahead: the exact-match failure screen opens and the loop ends.
					openExactMatchFailed();

					break;
				}

				// Redraws the preview for wherever the cursor stopped.
				Message msg = new Message();
				msg.what = MSG_REFRESH_TEST_STATE;
				matchHandler.sendMessage(msg);
				return;
			}
			// Control mode could not be entered, so no step was taken.
			Message msg = new Message();
			msg.what = MSG_INIT_DEVICE_MODE_FAILED;
			matchHandler.sendMessage(msg);
		}

		/**
		 * Same send-and-report as matchRemote: the first key if any, then MSG_SEND_SIGNAL_OK with
		 * the 1-based position.
		 */
		private void sendFirstKey(Remote remote) {
			if (remote == null || remote.getKeys() == null || remote.getKeys().size() == 0) {
				Logger.warn(TAG4, "matchRemote..............遥控器或按键集合为空............remote == null || remote.getKeys() == null || remote.getKeys().size() == 0");
			} else {

				RemoteKey firstKey = remote.getKeys().get(0);

				sendTestKeyMethod(remote, firstKey);
			}

			final Message msg = new Message();
			msg.what = MSG_SEND_SIGNAL_OK;
			msg.obj = String.valueOf(curMatchedIndex + 1);
			matchHandler.sendMessage(msg);

		}



		/**
		 * Returns true when the assist dialog was shown, so the caller skips its step. Because
		 * matchOnce calls this before moving, a tap while already on index 4 shows the dialog
		 * instead of stepping. It needs a device that is present and OTG-connected.
		 */
		private boolean tryActivateAirMode(MatchDirection direction) {
			// Offers the learning assistant once for air conditioners on the fifth forward step.

			if (curMatchedIndex == 4) {
				if (pageInfo.getAppliance_type() == 2) {
					if (!airAssistShown && direction == MatchDirection.FORWARD) {

						if (DeviceManager.getInstance().getDevice() != null) {

							if (DeviceManager.getInstance().isOtgConnected()) {

								airAssistShown = true;

								showAssistDialogOnUi();

								return true;
							}
						}
					}
				}
			}
			return false;
		}

		/**
		 * Single step run on the UI thread by a tap. Unlike the loop it does not wait for
		 * downloads: an out-of-range result is clamped and the failure screen opens.
		 */
		public void matchOnce(MatchDirection direction) {

			Logger.debug(TAG4, "mactchOnce.........开始匹配................curMatchedIndex = " + curMatchedIndex);
			Logger.error(TAG4, "mactchOnce.............#############.............curMatchedIndex = " + curMatchedIndex);

			if (tryActivateAirMode(direction)) {
				return;
			}

			if (direction == MatchDirection.FORWARD) {

				increaseMatchIndexLog("mactchOnce");
			} else {
				reduceMatchIndexLog("mactchOnce");
			}

			if (needLoadNextPageCheck(direction)) {
				getMatchedControllers();
			}

			// With nothing held it returns with the cursor already moved.
			if (matchRemotes.isEmpty()) {
				return;
			}
			if (curMatchedIndex >= 0 && curMatchedIndex <= matchRemotes.size() - 1) {
				final Remote remote = matchRemotes.get(curMatchedIndex);

				Logger.verbose(TAG4, "@@@@@@@..........remote.id = " + remote.getId());

				if (direction == MatchDirection.FORWARD) {
					matchAndSendFirst(remote);
				} else {

					matchAndSendNext(remote);
				}
			} else {
				// Forward past the end clamps to the last index; for example, 12 held and a step
				// from 11 to 12 gives 11. A negative forward cursor below the end becomes 0 when
				// it was -1. Backward past the start goes to 0.
				if (direction == MatchDirection.FORWARD) {
					if (curMatchedIndex < matchRemotes.size() - 1) {

						Logger.verbose(TAG4, "@@@@@@@@@........下载结束后，当前匹配位置还处于底部，则从头匹配，否则继续向前匹配.....curMatchedIndex=0;");
						if (curMatchedIndex == NO_MATCH_INDEX) {

							curMatchedIndex = 0;
						}
					} else {

						curMatchedIndex = matchRemotes.size() - 1;
					}
				} else {

					curMatchedIndex = 0;
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						openExactMatchFailed();
					}
				});

				Message msg = new Message();
				msg.what = MSG_REFRESH_TEST_STATE;
				matchHandler.sendMessage(msg);

				Logger.warn(TAG4, "mactchOnce.............#############.............curMatchedIndex = " + curMatchedIndex);

				return;
			}
		}

		/**
		 * Each call starts a new thread. The buttons only call this while stopped is true, which
		 * keeps a single loop running.
		 */
		public void startMatch(final MatchDirection direction) {
			stopped = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Logger.info(TAG4, "startMatch........@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@............this -> " + this);

					matchController(direction);
				}
			}).start();
		}

		/**
		 * Only sets the flag: the loop notices at its next condition check, so one more send may
		 * still happen after release.
		 */
		public void stopMatch() {
			stopped = true;

			executor.shutdown();

			logStopSending();
		}

	}

	/**
	 * Confirm button: starts the download and save of the candidate now in currentRemote.
	 */
	private class ControllerDataClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			getMatchedControllerData();
		}

	}

	/**
	 * Sends a single chosen key of currentRemote and asks whether the device reacted; the clicked
	 * view turns green on yes and red on no.
	 */
	private class TestSignalClickListener implements View.OnClickListener {
		RemoteKey key;

		public TestSignalClickListener(RemoteKey _key) {
			key = _key;
		}

		@Override
		public void onClick(final View v) {

			// Control mode is forced first, and the state is then read again, because a failed
			// switch must reach the device-not-ready branch with that state in arg1.
			if (deviceManager.getModeState(DeviceMode.control) != 1) {
				deviceManager.setDeviceMode(DeviceMode.control, false);
			}

			final int state = deviceManager.getModeState(DeviceMode.control);

			if (state == 1) {
				if (deviceManager.getModeState(DeviceMode.control) == 1) {

					if (key.getProtocol() > 0) {
						AirState airState = RemoteNameUtil.buildAirState(currentRemote, key);
						IrSender.getInstance().sendAirKey(currentRemote, key, airState);

						final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(AutoMatchRemoteActivity.this);
						builder.setMessage(R.string.auto_match_test_more_confirm_signal_valid);
						builder.setPositiveButton(R.string.public_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								v.setBackgroundResource(R.drawable.btn_style_green);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(R.string.public_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								v.setBackgroundResource(R.drawable.btn_style_red);
							}
						});
						builder.create().show();
					} else {
						systemStateManager.sendKey(currentRemote, key, false);

						final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(AutoMatchRemoteActivity.this);
						builder.setMessage(R.string.auto_match_test_more_confirm_signal_valid);
						builder.setPositiveButton(R.string.public_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								v.setBackgroundResource(R.drawable.btn_style_green);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(R.string.public_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								v.setBackgroundResource(R.drawable.btn_style_red);
							}
						});
						builder.create().show();

					}
				} else {
					Message msg = new Message();
					msg.what = MSG_INIT_DEVICE_MODE_FAILED;
					matchHandler.sendMessage(msg);
				}

			} else {
				final Message msg = new Message();
				msg.what = MSG_DEVICE_NOT_READY;
				msg.arg1 = state;
				matchHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Forwards the original machine type, brand JSON and scene id so the failure screen can
	 * restart the search, then closes this one.
	 */
	void openExactMatchFailed() {
		Intent intent = new Intent(AutoMatchRemoteActivity.this, ExactMatchFailedActivity.class);
		intent.putExtra("intent_params_machine_type", getIntent().getIntExtra("intent_params_machine_type", 1));
		intent.putExtra("intent_params_brand_json", getIntent().getStringExtra("intent_params_brand_json"));
		intent.putExtra("intent_params_scene_id", getIntent().getIntExtra("intent_params_scene_id", -1));
		startActivity(intent);
		finish();
	}

	/**
	 * Run from onAttachedToWindow after initMatchParams, because the info text and title use
	 * machineType and brand. It creates matchHandler, so getMatchedControllers must not run before
	 * it.
	 */
	@Override
	protected void initContentView() {
		Logger.info(TAG4, "initWidget...............................");

		StatusBarUtil.applyStatusBar(this);

		LinearLayout confirmLayout = (LinearLayout) this.findViewById(R.id.layoutConfirm);
		View yesLayout = (RelativeLayout) this.findViewById(R.id.layoutYes);
		lastButton = (RelativeLayout) this.findViewById(R.id.layoutLast);
		nextButton = (RelativeLayout) this.findViewById(R.id.layoutNext);
		infoLayout = (RelativeLayout) this.findViewById(R.id.layoutInfo);
		View deleteView = (ImageView) this.findViewById(R.id.imgDel);
		TextView infoText = (TextView) this.findViewById(R.id.txtInfo);

		getUpdateTitle();
		String content = getString(R.string.exact_match_notice2, RemoteNameUtil.getApplianceName(machineType));
		infoText.setText(content);

		initBroadcastReceiver();

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.popup_fade_in);

		// The info panel fades in over 400 ms; the delete icon fades it out and sets it to GONE
		// only when that animation ends.
		animation.setDuration(400);
		infoLayout.startAnimation(animation);

		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Animation animation = AnimationUtils.loadAnimation(AutoMatchRemoteActivity.this, R.anim.popup_fade_out);

				animation.setDuration(400);

				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation anim) {
					}

					@Override
					public void onAnimationRepeat(Animation anim) {
					}

					@Override
					public void onAnimationEnd(Animation anim) {
						infoLayout.setVisibility(View.GONE);
					}
				});
				infoLayout.startAnimation(animation);

			}
		});

		matchHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(final Message msg) {
				// Messages that arrive after destruction are ignored, so late callbacks do not
				// touch views or start screens.
				if (!isDestroyed()) {
					Logger.info(TAG4, "handleMessage.........#####################.........msg.what=" + msg.what);
					// Every message, whatever its code, dismisses the progress dialog shown by
					// getMatchedControllerData.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					if (msg.what == 1111103) {
						showCustomKeysDialog();
					} else if (msg.what == 1111104) {
						handleFeatureKeyMessage(msg);
					} else if (msg.what == MSG_MATCH_CONTROLLER_OK) {

						lastButton.setEnabled(true);
						nextButton.setEnabled(true);

						Logger.warn(TAG4, "handleMessage.........MSG_GET_MATCH_CONTROLLER_OK........matchControllers.size=" + matchRemotes.size());
						// An empty list after a fetch means no candidates exist; any running loop
						// is stopped and the remote library is opened instead.
						if (matchRemotes.isEmpty()) {

							Toast.makeText(getApplicationContext(), R.string.auto_match_not_found_controller, Toast.LENGTH_SHORT).show();

							if (matchTimer != null && !matchTimer.stopped) {

								matchTimer.stopMatch();
							}

							openRemotesLib();

						} else {

							pageIndex++;

							Logger.error(TAG4, "handleMessage.........MSG_GET_MATCH_CONTROLLER_OK......匹配成功...page_index++");

							// Only the first successful load sends automatically; later pages only
							// refresh the title and indicator.
							if (curMatchedIndex == NO_MATCH_INDEX) {

								// Without a device nothing can be tested, so the first candidate
								// is taken as the match and its data is downloaded at once. This
								// returns before the indicator is stopped below.
								if (!deviceManager.isConnected()) {

									curMatchedIndex = 0;

									currentRemote = matchRemotes.get(0);

									getMatchedControllerData();
									return;
								}

								// Walks candidates until one has a non-null key and sends it; the
								// cursor is incremented once per candidate examined. If candidates
								// 0 and 1 have no keys and 2 does, the cursor goes from -1 to 2,
								// matching the candidate that was sent.
								for (int i = 0; i < matchRemotes.size(); i++) {
									Remote remote = matchRemotes.get(i);

									Logger.verbose(TAG4, "handleMessage.........MSG_GET_MATCH_CONTROLLER_OK......匹配成功...尝试发送第一个有效测试遥控器的信号..i = " + i + "\nremote = " + JsonUtil.toJson(remote));

									int progress = 0;
									if (remote != null && remote.getKeys() != null && (remote.getKeys()).size() > 0) {
										Logger.error(TAG4, "handleMessage.........MSG_GET_MATCH_CONTROLLER_OK......匹配成功...按钮数据部为空");

										for (RemoteKey key : remote.getKeys()) {

											Logger.error(TAG4, "handleMessage.........MSG_GET_MATCH_CONTROLLER_OK......匹配成功...key = " + key);
											if (key == null) {

												continue;
											}

											sendTestKeyMethod(remote, key);

											currentRemote = remote;

											progress = 1;
											break;
										}

										if (progress != 0) {
											Logger.verbose(TAG4, "下载完成后发送第一个测试遥控器的信号.......curMatchedIndex = " + curMatchedIndex);

											if (needLoadNextPageCheck(MatchDirection.FORWARD)) {
												getMatchedControllers();
											}

											Logger.info(TAG4, "下载完成后发送第一个测试遥控器的信号.......curMatchedIndex = " + curMatchedIndex);

											refreshRemoteIfNotNull(remote);
										}
									}

									increaseMatchIndexLog("handleMessage");

									if (progress != 0) {
										break;
									}
								}
							}

						}
						stopDownloadingShowLog();

						updateMatchUi();

					} else if (msg.what == MSG_MATCH_LOAD_FAILED) {
						stopDownloadingShowLog();
						if (matchRemotes.isEmpty()) {
							openExactMatchFailed();
						}
					} else if (msg.what == MSG_ERROR_RESPONSE) {
						stopDownloadingShowLog();
						Toast.makeText(getApplicationContext(), R.string.auto_match_error_response_notice, Toast.LENGTH_SHORT).show();
					} else if (msg.what == MSG_DEVICE_NOT_READY) {
						// arg1 -1 means not connected; any other state, including the 0 sent by
						// matchController, shows the device-cannot-be-used toast.
						if (msg.arg1 == -1) {
							Toast.makeText(getApplicationContext(), R.string.DiyStepTwoActivity_notice_device_not_connected, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), R.string.DeviceWorkingModeManager_device_can_not_useed, Toast.LENGTH_SHORT).show();
						}
					} else if (msg.what == MSG_INIT_DEVICE_MODE_FAILED) {
						Toast.makeText(getApplicationContext(), R.string.DeviceWorkingModeManager_device_init_device_mode_failure, Toast.LENGTH_SHORT).show();
					} else if (msg.what == MSG_ALREADY_LAST) {
						Toast.makeText(getApplicationContext(), R.string.auto_match_already_last_one, Toast.LENGTH_SHORT).show();
					} else if (msg.what == MSG_SEND_SIGNAL_OK) {
						Logger.warn(TAG4, "@@@@@@@@@@@@@@@@@@@@..........msg ..SEND_SIGAN_OK...index = " + (curMatchedIndex + 1));

						updateMatchUi();
					} else if (msg.what == MSG_START_SENDING) {
						logStartSending();
					} else if (msg.what == MSG_REFRESH_TEST_STATE) {
						refreshTestMoreStateLog();
					} else if (msg.what == MSG_START_DOWNLOADING) {
						startDownloadingShowLog();
					} else if (msg.what == MSG_STOP_DOWNLOADING) {
						stopDownloadingShowLog();
					} else if (msg.what == MSG_GET_MATCH_CONTROLLER_DATA_OK) {

						if (currentRemote == null) {

							Toast.makeText(getApplicationContext(), R.string.auto_match_test_more_download_failure, Toast.LENGTH_SHORT).show();
							return;
						}

						Logger.info(TAG4, "Handler ...............##########.............msg.arg1 = " + msg.arg1);

						// 1009 comes from the download callback for renumbered models: the user is
						// asked for a model number, or "001" is applied directly.
						if (msg.arg1 == 1009) {
							// The dialog appears when the brand_cn differs from the literal and a
							// device is connected; otherwise "001" is applied without asking.
							if (!"无名品牌".equals(brand.getBrand_cn()) && DeviceManager.getInstance().isConnected() || currentRemote == null) {

								showSerialNumberInputDialog();
							} else {

								applySerialNumber(null, "001");
							}
						} else {
							finishMatch();
						}
					} else if (msg.what == MSG_GET_MATCH_CONTROLLER_DATA_FAIL) {
						Toast.makeText(getApplicationContext(), R.string.auto_match_test_more_download_failure, Toast.LENGTH_SHORT).show();
					} else if (msg.what == MSG_DOWNLOAD_FORBIDDEN) {
						Toast.makeText(getApplicationContext(), R.string.DownDiyActivity_download_forbidden, Toast.LENGTH_SHORT).show();
					} else if (msg.what == -1) {
						stopDownloadingShowLog();
					}
				}
			}
		};

		helpButton = (ImageButton) findViewById(R.id.imgbtn_help);
		remoteContainer = (RelativeLayout) findViewById(R.id.layoutRemote);

		titleView = (TextView) findViewById(R.id.txtview_title);

		updateMatchUi();

		leftButtonLayout = (RelativeLayout) findViewById(R.id.rlayout_left_btn);
		// Swaps the background on press and release; returning false lets the click listener below
		// still fire.
		leftButtonLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					leftButtonLayout.setBackgroundResource(R.color.color_dark_1);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					leftButtonLayout.setBackgroundResource(R.drawable.listview_seleted);
				}

				return false;
			}
		});

		// Back button: leaves with RESULT_OK without saving anything.
		leftButtonLayout.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				setResult(RESULT_OK);

				finish();
			}
		});

		downloadingImage = (ImageView) findViewById(R.id.imgview_right);

		if (databaseHelper == null) {
			databaseHelper = DbManager.getInstance();
		}

		yesLayout.setOnClickListener(new ControllerDataClickListener());

		// Long press on last starts the backward loop; returning false keeps normal touch handling
		// going.
		lastButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!DeviceManager.getInstance().isConnected()) {
					Toast.makeText(getApplicationContext(), R.string.DiyStepTwoActivity_notice_device_not_connected, Toast.LENGTH_SHORT).show();
					return false;
				}

				if (matchTimer == null) {
					matchTimer = new MatchControllerTimer();
				}

				if (matchTimer.stopped) {
					Logger.error("AutoMatchControllerHandler", "onLongClick#########################开始匹配   <=====");

					matchTimer.startMatch(MatchDirection.BACKWARD);
				} else {

					Logger.verbose("AutoMatchControllerHandler", "onLongClick#########################已经在匹配状态，不重复多线程匹配 <=====");
				}
				return false;
			}
		});

		// Tap on last steps back once. It is ignored while a loop runs, so the two never move the
		// cursor together.
		lastButton.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				if (!DeviceManager.getInstance().isConnected()) {
					Toast.makeText(getApplicationContext(), R.string.DiyStepTwoActivity_notice_device_not_connected, Toast.LENGTH_SHORT).show();
					return;
				}

				if (matchTimer == null) {
					matchTimer = new MatchControllerTimer();
				}

				Logger.info(TAG4, "mMatchControllerTimer.stop = " + matchTimer.stopped);

				if (matchTimer.stopped) {

					Logger.error("AutoMatchControllerHandler", "onClick#########################开始匹配   <=====");

					matchTimer.matchOnce(MatchDirection.BACKWARD);
				} else {

					Logger.verbose("AutoMatchControllerHandler", "onClick#########################已经在匹配状态，不重复多线程匹配 <=====");
				}
			}
		});

		// Releasing after a long press stops the loop. Returning true consumes ACTION_UP, which
		// keeps the tap listener from also firing a single step on the same release.
		lastButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {

					if (matchTimer != null && !matchTimer.stopped) {
						Logger.warn("AutoMatchControllerHandler", "#########################暂停匹配 <=====");
						matchTimer.stopMatch();
						return true;
					} else {

						Logger.warn("AutoMatchControllerHandler", "#########################已经暂停匹配 <=====");
					}
				}
				return false;
			}
		});

		// Forward counterpart of the long press on last, starting matchController(FORWARD).
		nextButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				if (!DeviceManager.getInstance().isConnected()) {
					Toast.makeText(getApplicationContext(), R.string.DiyStepTwoActivity_notice_device_not_connected, Toast.LENGTH_SHORT).show();
					return false;
				}

				if (matchTimer == null) {
					matchTimer = new MatchControllerTimer();
				}

				if (matchTimer.stopped) {

					Logger.error("AutoMatchControllerHandler", "onLongClick#########################开始匹配   =====>");

					matchTimer.startMatch(MatchDirection.FORWARD);
				} else {

					Logger.verbose("AutoMatchControllerHandler", "onLongClick#########################已经在匹配状态，不重复多线程匹配=====>");
				}
				return false;
			}
		});

		// Tap on next steps forward once unless a loop is running.
		nextButton.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				if (!DeviceManager.getInstance().isConnected()) {
					Toast.makeText(getApplicationContext(), R.string.DiyStepTwoActivity_notice_device_not_connected, Toast.LENGTH_SHORT).show();
					return;
				}

				if (matchTimer == null) {
					matchTimer = new MatchControllerTimer();
				}

				if (matchTimer.stopped) {

					matchTimer.matchOnce(MatchDirection.FORWARD);
				} else {

					Logger.verbose("AutoMatchControllerHandler", "onClick#########################已经在匹配状态，不重复多线程匹配=====>");
				}
			}
		});

		// Same release handling as for last: a running loop stops and the tap that would follow is
		// swallowed.
		nextButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {

					if (matchTimer != null && !matchTimer.stopped) {
						Logger.warn("AutoMatchControllerHandler", "#########################暂停匹配 =====>");
						matchTimer.stopMatch();
						return true;
					} else {

						Logger.warn("AutoMatchControllerHandler", "#########################已经暂停匹配 =====>");
					}
				}
				return false;
			}
		});


		initTestKeys();
		noop();
	}

	/**
	 * Cancels the pending timeout and clears the flag at once; onPause uses this so the flag does
	 * not outlive the visible screen.
	 */
	public void stopKeepScreenOn() {
		if (DeviceManager.getInstance().isDeviceReady()) {
			idleHandler.removeCallbacks(keepScreenOffRunnable);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Setup runs here instead of in onCreate, in a fixed order: match parameters, then views and
	 * the handler, then control mode, then the first page fetch that posts to that handler.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		initMatchParams();// 初始化匹配参数

		initContentView();// 初始化View

		if (deviceManager.getModeState(DeviceMode.control) != 1) {

			deviceManager.setDeviceMode(DeviceMode.control, false);
		}

		getMatchedControllers();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return;
		}
		int orientation = this.getResources().getConfiguration().orientation;

	}

	/**
	 * Binds the layout and views, registers for EventBus events (removed in onDestroy), and reads
	 * the flow flags. In the plug and timer flows this activity is added to flowActivities.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_auto_match_controller);
		ButterKnife.bind(this);
		EventBus.getDefault().register(this);

		AppStateUtil.registerState(getApplicationContext());

		addAcForPlug = getIntent().getBooleanExtra("intent_params_add_ac_for_plug", false);
		addAcForPlugOnly = getIntent().getBooleanExtra("intent_params_add_ac_for_plug_only", false);

		if (addAcForPlugOnly || addAcForPlug || getIntent().getBooleanExtra("select_remote_for_timer", false)) {

			IControlApplication.flowActivities.add(this);
		}

		addRemoteForStandard = getIntent().getBooleanExtra("intent_params_add_remote_for_standard", false);

		LocationPermissionHelper.getInstance().speak(getString(R.string.voice_tip_test));
	}

	/**
	 * Undoes onCreate and initContentView: EventBus, the broadcast receiver, the learning helper
	 * and the preview layout are released.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (assistDialogHelper != null) {
			assistDialogHelper.release();
		}
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
		}
		if (remoteLayout != null && remoteLayout instanceof RemoteLayout) {
			((RemoteLayout) remoteLayout).release();
		}
		LocationPermissionHelper.getInstance().stop();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Event event) {
		// Ids are read from index 1 on, so a lookup needs at least two ids. The found remotes
		// together replace the candidate list, reset the cursor to 0 and turn off paging.
		if (event.getType() == 201) {
			List<Remote> remotes = new ArrayList<Remote>();
			IControlIRData id = (IControlIRData) event.getData();
			String remoteIds[] = LocalIrDb.getInstance(this).searchIrIds(id.getCode(), brand.getId());
			if (remoteIds != null && remoteIds.length > 1) {
				Remote remote;
				int i = 1;
				while (i < remoteIds.length) {
					remote = LocalIrDb.getInstance(this).getRemoteById(remoteIds[i], 0L);

					if (remote != null) {
						remotes.add(remote);
						List<RemoteKey> keys = LocalIrDb.getInstance(this).getKeysByRemoteId(remoteIds[i]);
						if (keys != null && keys.size() > 0) {
							remote.setKeys(keys);
						}
					}
					i++;
				}
				if (!remotes.isEmpty()) {
					matchRemotes.clear();
					matchRemotes.addAll(remotes);
					// Because the cursor is set to 0 rather than -1, the MSG_MATCH_CONTROLLER_OK
					// handling that follows skips its automatic first send and only refreshes the
					// UI.
					curMatchedIndex = 0;
					localMatchLoaded = true;
					Message msg = matchHandler.obtainMessage(MSG_MATCH_CONTROLLER_OK);
					refreshTestMoreStateLog();
					matchHandler.sendMessage(msg);

				} else {
					showAssistNotFoundDialog();
				}

			} else {
				showAssistNotFoundDialog();
			}


		} else if (event.getType() == 200) {

			LocationPermissionHelper.getInstance().speak(getString(R.string.voice_tip_confirm));
			// Type 200 moves the highlighted key to the one after the confirmed key. With keys A,
			// B, C, confirming B highlights C; confirming C changes nothing, because 3 is not
			// below the size 3.
			RemoteKey confirmedKey = (RemoteKey) event.getExtra();
			if (confirmedKey != null) {
				int index = currentRemote.getKeys().indexOf(confirmedKey);
				if (index >= 0 && index + 1 < currentRemote.getKeys().size()) {
					if (remoteLayout instanceof MatchRemoteLayout) {
						((MatchRemoteLayout) remoteLayout).setShowWaterWaveKeyId(currentRemote.getKeys().get(index + 1).getId());
					}
				}
			}
		}
	}

	/**
	 * Refreshes the title and help views from the connection state, the cursor and the list size.
	 * The last button is disabled only on the first candidate and only while connected.
	 */
	private void updateMatchUi() {
		if (DeviceManager.getInstance().isConnected()) {
			if (curMatchedIndex == 0) {
				lastButton.setEnabled(false);
			} else {
				lastButton.setEnabled(true);
			}

			if (matchRemotes.isEmpty()) {
				setTitleResId(R.string.auto_match_header_note);
			} else {
				// The title shows the cursor plus one out of the list size; for example, cursor 2
				// with 30 held shows 3 and 30. Cursor -1 shows 0.
				showTitleText(getString(R.string.exact_match_title, BrandUtil.getBrandName(brand, Language.getInstance()), RemoteNameUtil.getApplianceName(machineType), curMatchedIndex + 1, matchRemotes.size()));
			}
			helpButton.setVisibility(View.GONE);
			mRlayoutConnectHelp.setVisibility(View.GONE);
		} else {
			mRlayoutConnectHelp.setVisibility(View.VISIBLE);
			helpButton.setVisibility(View.GONE);
			if (matchRemotes.isEmpty()) {
				setTitleResId(R.string.auto_match_header_note);
			} else {
				showTitleText(getString(R.string.exact_match_title, BrandUtil.getBrandName(brand, Language.getInstance()), RemoteNameUtil.getApplianceName(machineType), curMatchedIndex + 1, matchRemotes.size()));
			}

			// The no-IR button's listener is set again on each refresh while disconnected; it only
			// shows an explanatory dialog.
			mImgbtnNoIr.setOnClickListener(new SingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(AutoMatchRemoteActivity.this);
					builder.setTitle(R.string.remote_using_no_device_notice);
					builder.setView(getLayoutInflater().inflate(R.layout.dialog_no_device_notice, null));

					builder.setPositiveButton(R.string.i_get_hardware_limit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					builder.create().show();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		stopKeepScreenOn();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		keepScreenOn();
	}

	/**
	 * Only while the device is ready: the flag is set and the clear-flag runnable is moved to 60 s
	 * from now.
	 */
	public void keepScreenOn() {
		if (DeviceManager.getInstance().isDeviceReady()) {

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			idleHandler.removeCallbacks(keepScreenOffRunnable);
			idleHandler.postDelayed(keepScreenOffRunnable, 60 * 1000);
		}
	}

	private void logStartSending() {
		Logger.info(TAG4, "startSendingShow...............");

	}

	private void logStopSending() {
		Logger.debug(TAG4, "stopSendingShow...............");

	}

	/**
	 * Sends the candidate, then asks the handler to redraw the preview. The preview is redrawn
	 * after the send, so the signal goes out before the layout changes.
	 */
	private void matchAndSendFirst(final Remote remote) {


		matchRemote(remote);

		Message msg = new Message();
		msg.what = MSG_REFRESH_TEST_STATE;
		matchHandler.sendMessage(msg);
	}

	private void matchAndSendNext(final Remote remote) {


		matchRemote(remote);

		Message msg = new Message();
		msg.what = MSG_REFRESH_TEST_STATE;
		matchHandler.sendMessage(msg);
	}


	/**
	 * Accepts one or more characters, none of them ^ " ' | @ & ! % or ?. A null or empty value is
	 * rejected with a toast. On rejection the non-cancelable dialog stays open, and finishMatch
	 * runs only after the model is stored.
	 */
	private void applySerialNumber(DialogInterface dialog, String sn) {
		if (sn == null || sn.equals("") || !sn.matches("[^\\^\"^'^|^@^&^!^%^?]+")) {
			Toast.makeText(getApplicationContext(), R.string.txt_notice_serialnumber_input_invalid, Toast.LENGTH_SHORT).show();
			return;
		}

		currentRemote.setModel(sn);

		databaseHelper.updateRemoteModel(currentRemote.getId(), sn);

		// Devices without serial support also keep the serial in the application store, keyed by
		// remote id.
		if (!SystemUtils.isSerialSupported()) {

			application.saveUserRemoteSerial(currentRemote.getId(), sn);
		}

		if (dialog != null) {
			dialog.dismiss();
		}

		finishMatch();
	}



	/**
	 * Asks for a time and sends the key carried in the message bundle that many times; nothing
	 * happens when the remote has no air state.
	 */
	private void handleFeatureKeyMessage(Message msg) {
		Logger.verbose(TAG4, "mFeatureKeyHandler..........handleMessage....msg = " + msg + "......mRemoteLayout = " + remoteLayout);

		AirState airState = RemoteManager.getInstance().getAirState(currentRemote);
		if (airState == null) {
			return;
		}

		final View container = getLayoutInflater().inflate(R.layout.layout_air_remote_time_setting_dialog_input, null);

		final UpDownEditText inputEditext = (UpDownEditText) container.findViewById(R.id.updownEdittext_input_time);

		inputEditext.setHourMinute(true);
		// The input runs from 30 to 720 in steps of 30, in hour-minute form.
		inputEditext.setRange(30, 720);
		inputEditext.reset();
		inputEditext.setDefaultIncreaseNum(30);

		final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(AutoMatchRemoteActivity.this);
		builder.setView(container);
		builder.setTitle(R.string.public_dialog_tittle_notice);
		// The button label depends on the current power state: powered off offers the power-on
		// timer label, and any other state offers the power-off one.
		int txt = (airState.getPower() == PowerState.POWER_OFF) ? R.string.air_time_power_on : R.string.air_time_power_off;

		RemoteKey k = null;
		if (msg.getData() != null) {
			k = (RemoteKey) msg.getData().getSerializable("msg_params_key");
		}
		final RemoteKey key = k;
		builder.setPositiveButton(txt, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int num = inputEditext.getInputNum();

				IrSender.getInstance().sendKeyWithTimes(currentRemote, key, num);

				dialog.dismiss();
			}
		});

		builder.create().show();

	}



	private void showCustomKeysDialog() {
		Logger.info(TAG4, "showCustomKeys............###########..............1");

		final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(AutoMatchRemoteActivity.this);
		Logger.info(TAG4, "showCustomKeys............###########..............2");

		builder.setTitle(R.string.dialog_feature_custom);
		Logger.info(TAG4, "showCustomKeys............###########..............3");

		View view = getLayoutInflater().inflate(R.layout.layout_custom_key_grid, null);

		GridView gridView = (GridView) view.findViewById(R.id.gridview_custom_key);

		RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Tablets get nine unit heights for the grid and other screens get eight.
		if (ScreenUtil.getInstance(AutoMatchRemoteActivity.this).isTablet()) {
			gridParams.height = ScreenUtil.unitHeight * 9;
		} else {
			gridParams.height = ScreenUtil.unitHeight * 8;
		}
		gridView.setLayoutParams(gridParams);

		builder.setView(view);

		Dialog dialog = builder.create();
		// The adapter receives the dialog only through a SoftReference, along with matchHandler,
		// so it can post back to this screen.
		gridView.setAdapter(new CustomKeyAdapter(AutoMatchRemoteActivity.this, currentRemote, (RemoteLayout) remoteLayout, new SoftReference<Dialog>(dialog), matchHandler));

		dialog.show();
	}




	private void showSerialNumberInputDialog() {

		final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(AutoMatchRemoteActivity.this);

		builder.setTitle(R.string.RemoteLibActivity_input_serialnumber);

		final CollectSerialnumberForTJCNView inputView = new CollectSerialnumberForTJCNView(getApplicationContext(), currentRemote);
		builder.setView(inputView);

		builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				String sn = inputView.getInputSerialnumber();

				applySerialNumber(dialog, sn);
			}
		});

		// The dialog is built and shown only while the activity is alive; it cannot be cancelled,
		// so the user must enter a valid number to continue.
		if (!isDestroyed()) {

			final Dialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}



	/**
	 * Called from the matcher thread, so building and showing the dialog is posted to the UI
	 * thread.
	 */
	private void showAssistDialogOnUi() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(AutoMatchRemoteActivity.this);
				builder.setTitle(R.string.assist_title);

				builder.setMessage(R.string.assist_message);

				// The button in the cancel slot carries the OK text and starts learning; the one
				// in the OK slot carries the cancel text and only dismisses.
				builder.setCancelButton(IControlBaseActivity.okButtonText, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.dismiss();
						// 学习
						if (assistDialogHelper == null) {
							assistDialogHelper = new DiyLearnController();
							assistDialogHelper.attach(AutoMatchRemoteActivity.this);
						}
						assistDialogHelper.startLearnIr();
					}
				});

				builder.setOkButton(IControlBaseActivity.cancelButtonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						builder.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}

	/**
	 * Shows the help overlay once. Tapping it hides it and sets helpLayoutShown; in key test mode
	 * the overlay is also removed from the content root and all overlay references are dropped.
	 */
	private void showHelpOverlay() {

		if (!helpLayoutShown) {

			if (helpOverlay != null) {
				helpOverlay.setVisibility(View.VISIBLE);
				helpOverlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						helpOverlay.setVisibility(View.INVISIBLE);
						helpLayoutShown = true;

						if (keyTestMode) {
							ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
							ViewGroup activity_view = (ViewGroup) content.getChildAt(0);

							activity_view.removeView(helpOverlay);

							helpOverlay = null;
							overlayTwo = null;
							overlayThree = null;
							overlayFour = null;
						}
					}
				});
			}

			if (overlayTwo != null) {
				overlayTwo.setVisibility(View.INVISIBLE);
			}

			if (overlayThree != null) {
				overlayThree.setVisibility(View.VISIBLE);
			}

			if (overlayFour != null) {
				overlayFour.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Shown when the local IR lookup finds nothing; retrying starts learning with the shared
	 * controller.
	 */
	private void showAssistNotFoundDialog() {

		final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(AutoMatchRemoteActivity.this);
		builder.setTitle(R.string.public_dialog_tittle_notice);

		builder.setMessage(R.string.assist_not_found_info);

		builder.setPositiveButton(R.string.assist_retry, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.dismiss();
				// 学习
				if (assistDialogHelper == null) {
					assistDialogHelper = new DiyLearnController();
					assistDialogHelper.attach(AutoMatchRemoteActivity.this);
				}
				assistDialogHelper.startLearnIr();
			}
		});

		builder.setOkButton(IControlBaseActivity.cancelButtonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				builder.dismiss();
			}
		});
		builder.create().show();

	}

	/**
	 * Replaces the preview with a layout for the given remote, releasing the old one first.
	 * Multi-model remotes get an AirRemoteLayoutNew wired to matchHandler, and all others get a
	 * MatchRemoteLayout. Either way the new view goes in at index 0 of the container.
	 */
	private void showRemoteLayout(Remote remote) {
		currentRemote = remote;
		if (remoteLayout != null) {
			if (remoteLayout instanceof RemoteLayout) {

				RemoteLayout layout = (RemoteLayout) remoteLayout;

				layout.release();
			}
			remoteContainer.removeView(remoteLayout);
		}

		if (remote != null && remote.getKeys().size() > 0) {

			Log.e("123456", "size = " + remote.getKeys().size());
			for (RemoteKey k : remote.getKeys()) {
				Log.e("123456", "type = " + k.getType());
			}

		}

		if (RemoteManager.getInstance().isMultiModel(remote)) {

			remoteLayout = new AirRemoteLayoutNew(this, remote, matchHandler, true);

			remoteContainer.addView(remoteLayout, 0);
			AirRemoteLayoutNew layout = (AirRemoteLayoutNew) remoteLayout;
			layout.updateLayout();

		} else {

			MatchRemoteLayout layout = new MatchRemoteLayout(this, remote, null);
			remoteLayout = layout;

			layout.setShowAllMatchRemote(false);

			if (remote != null && remote.getKeys().size() > 0) {
				// The first key of type 800 with a positive id is moved to the front. This changes
				// the remote's own key list, so later first-key sends for this remote use the
				// moved key.
				RemoteKey vip = null;
				for (RemoteKey k : remote.getKeys()) {
					if (k.getType() == 800 && k.getId() > 0) {
						vip = k;
						break;
					}
				}

				if (vip != null) {
					remote.getKeys().remove(vip);
					remote.getKeys().add(0, vip);
				}

				// The highlighted key is always the key now at the front of the list.
				layout.setShowWaterWaveKeyId(remote.getKeys().get(0).getId());
			}

			layout.setRemoteStyle(ScreenUtil.DisplayStyle._default);

			remoteContainer.addView(remoteLayout, 0);
		}
	}


	/**
	 * Sets the flag read by the matcher thread and starts the indicator; the view's drawable must
	 * be an AnimationDrawable.
	 */
	private void startDownloadingShowLog() {

		downloadingShowing = true;

		Logger.info(TAG4, "startDownloadingShow...............");

		downloadingImage.setVisibility(View.VISIBLE);
		AnimationDrawable anim = (AnimationDrawable) downloadingImage.getDrawable();
		anim.start();

	}

	private void stopDownloadingShowLog() {
		Logger.info(TAG4, "stopDownloadingShow..............@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@......isLockedMaching=" + matchLocked);


		// Clearing the flag and notifying happen together under matchLock, so a forward loop
		// waiting in matchController wakes and rechecks the list.
		synchronized (matchLock) {
			downloadingShowing = false;
			if (matchLocked) {
				matchLock.notifyAll();
			}
		}

		Logger.error(TAG4, "stopDownloadingShow.............停止动画，隐藏下载图示");

		AnimationDrawable anim = (AnimationDrawable) downloadingImage.getDrawable();
		anim.stop();
		downloadingImage.setVisibility(View.GONE);

		// If the download ended with nothing held and nothing sent, any running loop is stopped,
		// since there is nothing for it to step through.
		if (curMatchedIndex == NO_MATCH_INDEX && matchRemotes.isEmpty()) {
			if (matchTimer != null) {
				matchTimer.stopMatch();
			}
		}
	}


	/**
	 * Posts through mainHandler so it can be called from any thread.
	 */
	private void showToast(final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AutoMatchRemoteActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
