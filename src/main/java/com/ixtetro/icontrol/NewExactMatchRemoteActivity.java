/*
 * Runs an interactive infrared remote match for one appliance type and brand: it asks a server
 * through RemoteClient for candidate remotes, shows one key of the current candidate and lets the
 * user say whether the appliance reacted. Answers are recorded on one shared MatchTask as OK,
 * wrong or failed keys, and DbManager.findNextKey picks the next key to test, so later queries
 * carry more answers until the next key is -1. Non-silent queries replace matchedRemotes, while
 * silent ones prefetch and merge more candidates as the user nears the end of the list. With OK
 * keys, the end of matching loads or downloads the chosen remote, may give it a serial number,
 * stores it and links it to a scene before opening the remote list; with none, it falls back to a
 * no-network dialog, a library search or a failure screen. Network and device light broadcasts can
 * restart the match, and EventBus events report key taps and learnt IR data.
 */
package com.ixtetro.icontrol;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.elnotra.SingleClickListener;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.dev.ControlModeManager;
import com.elnotra.dev.DeviceManager;
import com.elnotra.dev.DeviceMode;
import com.elnotra.dev.DeviceType;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.dev.IControlIRData;
import com.elnotra.entity.CommonDialog;
import com.elnotra.standardremote.StandardRemoteManagerActivity;
import com.elnotra.tv.TvRemoteManager;
import com.elnotra.util.AppStateUtil;
import com.elnotra.util.BrandUtil;
import com.elnotra.util.ClickUtil;
import com.elnotra.util.ConfigSyncManager;
import com.elnotra.util.ControllerModeUtil;
import com.elnotra.util.JsonUtil;
import com.elnotra.util.LocationPermissionHelper;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.SharedPrefsHelper;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.CollectSerialnumberForTJCNView;
import com.elnotra.view.DiyLearnController;
import com.elnotra.view.ExternalDeviceDialog;
import com.elnotra.view.LoadingDialog;
import com.elnotra.view.remotelayout.FanRemoteLayout;
import com.elnotra.view.remotelayout.MatchKeyView;
import com.elnotra.view.remotelayout.MatchRemoteLayout;
import com.elnotra.voice.util.VoiceHelper;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.AreaClient;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.entity.LocationInfo;
import com.ixtetro.icontrol.entity.remote.KeyStyle;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.local.LocalIrDb;
import com.ixtetro.remote.data.RemoteDataManager;
import com.ixtetro.remote.entity.Brand;
import com.ixtetro.remote.entity.KeyMark;
import com.ixtetro.remote.entity.MarkRequest;
import com.ixtetro.remote.entity.MatchTask;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.Scene;
import app.callback.RemoteCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements RemoteListResult so it can pass itself to RemoteClient.matchRemote and
 * matchByFixedKey; their answers arrive in onRemotesReceived.
 */
public class NewExactMatchRemoteActivity extends IControlBaseActivity implements RemoteCallback.RemoteListResult {
    /**
     * Message.what values for mainHandler. The download callback in loadMatchedRemote sends
     * MSG_GET_MATCHED_REMOTE_DATA_OK, MSG_GET_MATCHED_REMOTE_DATA_FAILURE or
     * MSG_DOWNLOAD_REMOTE_FORBIDDEN; the switch in createMatchHandler ignores any value it has no
     * case for.
     */
    private static final int MSG_RESERVED_101 = 101;
    private static final int MSG_MATCH_FINISHED = 102;
    private static final int MSG_FAILED_TO_SET_DEVICE_MODE = 103;
    private static final int MSG_DEVICE_UNAVAILABLE = 105;
    private static final int MSG_NO_MORE_MATCHED_REMOTE = 104;
    private static final int MSG_RESERVED_106 = 106;
    private static final int MSG_RESERVED_107 = 107;
    private static final int MSG_RESERVED_108 = 108;
    private static final int MSG_RESERVED_109 = 109;
    private static final int MSG_RESERVED_110 = 110;
    private static final int MSG_GET_MATCHED_REMOTE_DATA_EXISTS = 1100;
    private static final int MSG_GET_MATCHED_REMOTE_DATA_OK = 1101;
    private static final int MSG_GET_MATCHED_REMOTE_DATA_FAILURE = 1102;
    private static final int MSG_DOWNLOAD_REMOTE_FORBIDDEN = 1122;
    public static final int MSG_MATCH_COMPLETED = 3001;
    public static final int MSG_RESERVED_3002 = 3002;
    public static final int MSG_RESERVED_3013 = 3013;
    /**
     * Put in Message.arg1, not what: marks a downloaded remote that received a generated serial,
     * so the handler asks for or applies a serial before finishing.
     */
    public static final int CODE_NEW_SERIALNUMBER = 1009;

    /**
     * Created only when checkNetworkOrNext finds no network; the connectivity broadcast resets the
     * match only while this dialog is showing.
     */
    private CommonDialog netNoticeDialog;
    /**
     * View carried by the last key-tap event; showMatchedRemote plays a shrink animation on it
     * before replacing the layout.
     */
    private View touchedKeyView;
    private RelativeLayout matchRemoteLayout;
    private RelativeLayout infoLayout;
    private RelativeLayout remoteContainer;
    ImageButton noIrButton;
    RelativeLayout connectHelpLayout;
    private TextView machineTypeText;
    private LinearLayout confirmLayout;
    /**
     * Shared match state sent with queries, directly or as a clone: appliance type, brand,
     * language, OK, wrong and failed keys and the next key to test.
     */
    private MatchTask matchTask;
    /**
     * Candidate remote on screen and the key the user is asked about; the yes and no buttons, the
     * key-tap filter and the download path all read them.
     */
    private Remote currentRemote;
    private RemoteKey currentKey;
    private ImageButton helpButton;
    private int machineType;
    private Brand brand;
    private BroadcastReceiver lightReceiver;
    /**
     * Last first key of type 800 that was shown; showMatchedRemote appends it to later candidates
     * whose first key differs.
     */
    private RemoteKey defaultKey;
    private Handler mainHandler;
    /**
     * Id to load when matching ends; set from the shown remote and overwritten by handleOkKey with
     * the accepted key's remote id.
     */
    private String matchedRemoteId;
    /**
     * Created lazily when the user agrees to learn a signal and reused afterwards; released in
     * onDestroy.
     */
    private DiyLearnController remoteSelectView;
    /**
     * Keeps the learning offer to one showing; set up front in fixed key mode so the offer is
     * skipped there.
     */
    private boolean hasAssistShown = false;
    /**
     * Makes the info panel for a rejected type-800 key appear once; later rejections go straight
     * to the next candidate.
     */
    private boolean helpShown = false;
    private boolean addForStandard;
    /**
     * Mode of the last requestMatch call; onRemotesReceived reads it to replace (false) or merge
     * (true) the candidate list.
     */
    private boolean silentMatch;
    /**
     * Set when the intent carries intent_params_fix_remote_key of 0 or more: queries use
     * matchByFixedKey, a yes saves and finishes, and running out of candidates cancels.
     */
    private boolean fixedKeyMode = false;
    /**
     * True until the first onRemotesReceived finishes; checkNetworkOrNext and the empty-reply
     * branch use it to tell the first reply from later ones.
     */
    private boolean firstQuery = true;

    /**
     * Candidates in display order; the title shows the current one's position and the list size,
     * and the no button walks forward through it.
     */
    private final List<Remote> matchedRemotes = new ArrayList<>();
    /**
     * Cleared when a silent prefetch returns nothing and set again by handleOkKey. While false,
     * reaching the end of the list sends a non-silent query with the failed key instead of another
     * prefetch.
     */
    private boolean hasMoreKeys = true;
    /**
     * Remote ids returned for a learnt signal; while not empty, candidates outside it are dropped
     * in onRemotesReceived.
     */
    private final List<String> downloadedRemoteIds = new ArrayList<>();

    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Posted by keepScreenOn 60 seconds ahead and cancelled by releaseScreenOn; when it runs, the
     * screen may turn off again.
     */
    private Runnable screenOffRunnable = new Runnable() {
        @Override
        public void run() {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };

    /**
     * Reads the entry flags, subscribes to EventBus (undone in onDestroy) and builds mainHandler
     * before initContentView, because initContentView sends the first query and the later download
     * results are posted to that handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_exact_match_remote);
        StatusBarUtil.apply(this);
        AppStateUtil.initAppState(getApplicationContext());

        // Chooses StandardRemoteManagerActivity instead of BaseRemoteActivity as the destination
        // in gotoRemoteList.
        addForStandard = getIntent().getBooleanExtra("intent_params_add_remote_for_standard", false);
        if (getIntent().getBooleanExtra("select_remote_for_timer", false)) {
            // Timer flow: registered so finishResumedActivities in gotoRemoteList can close it
            // along with the others.
            IControlApplication.resumedActivities.add(this);
        }

        EventBus.getDefault().register(this);
        createMatchHandler();
        initContentView();
        LocationPermissionHelper.getInstance().speak(getString(R.string.voice_tip_test));
    }

    /**
     * Fallback when matching yields nothing usable. Without network it shows a blocking dialog
     * with Wi-Fi and mobile data switches; with network it cancels in fixed key mode, opens the
     * remote library search while firstQuery holds, or opens the failure screen otherwise.
     */
    private void checkNetworkOrNext() {
        // Hides the yes/no bar so no answer can be given while the fallback runs.
        confirmLayout.setVisibility(View.GONE);
        if (!SystemUtils.isNetworkConnected()) {
            CommonDialog.DialogBuilder diyDialogBuilder = new CommonDialog.DialogBuilder(this);
            diyDialogBuilder.setTitle(R.string.exact_match_notice_no_net);
            View netNoticeView = getLayoutInflater().inflate(R.layout.dialog_match_remotes_open_net, null);
            ToggleButton wifiToggleBtn = (ToggleButton) netNoticeView.findViewById(R.id.togglebtn_open_net_wifi);
            ToggleButton gsmToggleBtn = (ToggleButton) netNoticeView.findViewById(R.id.togglebtn_open_net_gsm);
            View wifiRLayout = netNoticeView.findViewById(R.id.rlayout_open_net_wifi);
            View gsmRlayout = netNoticeView.findViewById(R.id.rlayout_open_net_gsm);


            // Tapping a whole row flips its toggle; the checked-change listeners below do the
            // actual switching.
            wifiRLayout.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (!wifiToggleBtn.isChecked()) {
                        wifiToggleBtn.setChecked(true);
                    } else {
                        wifiToggleBtn.setChecked(false);
                    }
                }
            });

            gsmRlayout.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (!gsmToggleBtn.isChecked()) {
                        gsmToggleBtn.setChecked(true);
                    } else {
                        gsmToggleBtn.setChecked(false);
                    }
                }
            });

            // Checking plays the Wi-Fi animation, disables the toggle and asks SystemUtils to turn
            // Wi-Fi on; unchecking restores the still image and turns it off.
            wifiToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    View wifiImgview = netNoticeView.findViewById(R.id.imgview_open_net_wifi_state);
                    if (isChecked) {
                        wifiImgview.setBackgroundResource(R.drawable.anim_open_wifi);
                        final AnimationDrawable animationDrawable = (AnimationDrawable) wifiImgview.getBackground();
                        wifiToggleBtn.setEnabled(false);
                        Logger.warn("BaseActivity", "showFailureNotice..............尝试打开wifi");
                        if (!animationDrawable.isRunning()) {
                            animationDrawable.start();
                        }
                        SystemUtils.openWifi(getApplicationContext());
                    } else {
                        wifiImgview.setBackgroundResource(R.drawable.img_open_wifi1);
                        SystemUtils.closeWifi(getApplicationContext());
                    }
                }
            });

            // Same pattern for mobile data through SystemUtils.setGsmEnabled.
            gsmToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    View gsmImgview = netNoticeView.findViewById(R.id.imgview_open_net_gsm_state);
                    if (isChecked) {
                        gsmImgview.setBackgroundResource(R.drawable.anim_open_gsm);
                        final AnimationDrawable animationDrawable = (AnimationDrawable) gsmImgview.getBackground();
                        gsmToggleBtn.setEnabled(false);
                        Logger.warn("BaseActivity", "showFailureNotice..............尝试打开 GSM网络");
                        if (!animationDrawable.isRunning()) {
                            animationDrawable.start();
                        }
                        SystemUtils.setGsmEnabled(getApplicationContext(), true);
                    } else {
                        gsmImgview.setBackgroundResource(R.drawable.img_open_gsm1);
                        SystemUtils.setGsmEnabled(getApplicationContext(), false);
                    }
                }
            });

            diyDialogBuilder.setView(netNoticeView);
            // The dialog cannot be cancelled by back or outside taps, so this button, which closes
            // the activity as cancelled, or a connectivity broadcast that sees the network return
            // are the ways out.
            diyDialogBuilder.setSingleButton(R.string.exact_match_notice_no_net_dialog_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NewExactMatchRemoteActivity.this.setResult(RESULT_CANCELED);
                    NewExactMatchRemoteActivity.this.finish();
                    dialog.dismiss();
                }
            });

            netNoticeDialog = diyDialogBuilder.create();

            netNoticeDialog.setCancelable(false);
            netNoticeDialog.setCanceledOnTouchOutside(false);
            netNoticeDialog.show();
            return;
        }

        // Fixed key mode has no wider search to fall back on, so it hides the loading dialog,
        // tells the user no more remotes exist and closes as cancelled.
        if (fixedKeyMode) {
            if (optionDialog != null && optionDialog.isShowing())
                optionDialog.dismiss();
            ToastUtil.showToast(NewExactMatchRemoteActivity.this, getString(R.string.diy_test_no_more_remotes));
            NewExactMatchRemoteActivity.this.setResult(RESULT_CANCELED);
            finish();
        } else {
            // firstQuery is still true while the first reply is handled, so an empty first reply
            // sends the user to the library search instead of the failure screen.
            if (firstQuery) {
                new AreaClient(getApplicationContext())
                        .queryArea(machineType, brand.getId(), null);

                // Keywords are the brand name, only when the brand id is neither 0 nor -1, then a
                // space and the machine type name; with brand id 0 the string starts with that
                // space.
                String keywords = "";
                if (brand != null && brand.getId() != 0 && brand.getId() != -1) {
                    keywords = BrandUtil.getBrandName(brand, Language.getCurrent());

                }

                keywords = keywords + " " + RemoteNameUtil.getMachineTypeName(machineType);


                Intent intent = new Intent(this, RemotesLibActivity.class);

                // Default database 11 and machine type 0 are passed as they stand; city and scene
                // ids are forwarded from this intent with -1 when absent.
                intent.putExtra("intent_params_default_db", 11);
                intent.putExtra("intent_params_city_id", getIntent().getIntExtra("intent_params_city_id", -1));
                intent.putExtra("intent_params_scene_id", getIntent().getIntExtra("intent_params_scene_id", -1));
                intent.putExtra("intent_params_machine_type", 0);
                intent.putExtra("intent_params_keywords", keywords);
                startActivity(intent);
                finish();
            } else {
                // Later empty results go to the failure screen with machine type (default 1),
                // brand JSON and scene id copied from this activity's intent.
                Intent intent = new Intent(this, ExactMatchFailedActivity.class);
                intent.putExtra("intent_params_machine_type", getIntent().getIntExtra("intent_params_machine_type", 1));
                intent.putExtra("intent_params_brand_json", getIntent().getStringExtra("intent_params_brand_json"));
                intent.putExtra("intent_params_scene_id", getIntent().getIntExtra("intent_params_scene_id", -1));
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Asks for a serial for a downloaded remote that was given a generated one; the dialog cannot
     * be cancelled and applySerialnumber dismisses it only when the input is accepted.
     */
    private void showSerialnumberDialog() {
        CommonDialog.DialogBuilder diyDialogBuilder = new CommonDialog.DialogBuilder(this);
        diyDialogBuilder.setTitle(R.string.RemoteLibActivity_input_serialnumber);
        final CollectSerialnumberForTJCNView collectSerialnumberView = new CollectSerialnumberForTJCNView(getApplicationContext(), currentRemote);
        diyDialogBuilder.setView(collectSerialnumberView);

        diyDialogBuilder.setSingleButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String serialnumber = collectSerialnumberView.getInputSerialnumber();
                applySerialnumber(dialog, serialnumber);
            }
        });
        // No dialog is created for an activity that is already destroyed, since a dialog needs a
        // live window.
        if (isDestroyed()) {
            return;
        }

        Dialog dialog = diyDialogBuilder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Offered at the sixth candidate with no OK keys when the device asks for it: the user can
     * learn a signal from the real remote instead of testing more keys.
     */
    private void showAssistDialog() {
        final CommonDialog.DialogBuilder diyDialogBuilder = new CommonDialog.DialogBuilder(this);
        diyDialogBuilder.setTitle(R.string.assist_title);
        diyDialogBuilder.setMessage(R.string.assist_message);
        // Learning runs through DiyLearnController, created and attached on first use.
        diyDialogBuilder.setRightButton(okButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                diyDialogBuilder.dismiss();
                if (remoteSelectView == null) {
                    remoteSelectView = new DiyLearnController();
                    remoteSelectView.attach(NewExactMatchRemoteActivity.this);
                }
                remoteSelectView.startLearnIr();
            }
        });
        // Declining counts as a no: tryNextKeyOf rejects currentKey and shows the next candidate.
        // When few candidates remain, the first key of the current and each later candidate is
        // added as wrong to matchTask.clone(), and that clone is sent as a silent prefetch so the
        // reply can bring remotes not yet listed; if currentRemote is not in the list, no key is
        // added.
        diyDialogBuilder.setLeftButton(cancelButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                diyDialogBuilder.dismiss();
                tryNextKeyOf(currentKey);
                if (hasMoreRemotesToTry()) {
                    MatchTask task = matchTask.clone();
                    int currentIndex = matchedRemotes.indexOf(currentRemote);
                    int start = currentIndex;
                    for (int i = start; i < matchedRemotes.size(); i++) {
                        if (currentIndex >= 0) {
                            Remote remote = matchedRemotes.get(i);
                            if (remote != null && remote.getKeys() != null && remote.getKeys().size() > 0) {
                                RemoteKey key = remote.getKeys().get(0);
                                addWrongKeyLogged(task, key);
                            }
                        }
                    }
                    requestMatch(task, true);
                }
            }
        });
        CommonDialog dialog = diyDialogBuilder.create();
        dialog.show();
    }

    /**
     * Shown when the learnt signal gives no usable remote list; the user can learn again or
     * continue with the normal key tests.
     */
    private void showAssistNotFoundDialog() {
        final CommonDialog.DialogBuilder diyDialogBuilder = new CommonDialog.DialogBuilder(this);
        diyDialogBuilder.setTitle(R.string.public_dialog_tittle_notice);
        diyDialogBuilder.setMessage(R.string.assist_not_found_info);
        diyDialogBuilder.setSingleButton(R.string.assist_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                diyDialogBuilder.dismiss();
                if (remoteSelectView == null) {
                    remoteSelectView = new DiyLearnController();
                    remoteSelectView.attach(NewExactMatchRemoteActivity.this);
                }
                remoteSelectView.startLearnIr();
            }
        });
        // Same decline path as in showAssistDialog: reject, move on and prefetch when near the end
        // of the list.
        diyDialogBuilder.setLeftButton(cancelButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                diyDialogBuilder.dismiss();
                tryNextKeyOf(currentKey);
                if (hasMoreRemotesToTry()) {
                    MatchTask task = matchTask.clone();
                    int currentIndex = matchedRemotes.indexOf(currentRemote);
                    int start = currentIndex;
                    for (int i = start; i < matchedRemotes.size(); i++) {
                        if (currentIndex >= 0) {
                            Remote remote = matchedRemotes.get(i);
                            if (remote != null && remote.getKeys() != null && remote.getKeys().size() > 0) {
                                RemoteKey key = remote.getKeys().get(0);
                                addWrongKeyLogged(task, key);
                            }
                        }
                    }
                    requestMatch(task, true);
                }
            }
        });
        CommonDialog dialog = diyDialogBuilder.create();
        dialog.show();
    }

    /**
     * Makes remote the current candidate and shows it with its first key marked. The old layout is
     * removed either after a 400 ms shrink of the tapped key or at once.
     */
    @SuppressWarnings("null")
    private void showMatchedRemote(final Remote remote) {
        confirmLayout.setVisibility(View.GONE);
        // A remote with no keys leaves currentKey as it was.
        if (remote.getKeys() != null && remote.getKeys().size() > 0) {
            currentKey = remote.getKeys().get(0);
        }

        // A first key of type 800 is remembered; a later candidate whose first key differs gets
        // that remembered key appended to its key list, so it is part of the remote passed to the
        // layout.
        if (currentKey.getType() == 800) {
            defaultKey = currentKey;
        }
        if (defaultKey != null && defaultKey != currentKey) {
            remote.getKeys().add(defaultKey);
        }

        currentRemote = remote;
        matchedRemoteId = remote.getId();
        // The shrink runs only when the yes/no bar was opened by tapping a MatchKeyView whose key
        // type is not 800; otherwise the layout is swapped at once.
        if (matchRemoteLayout != null && touchedKeyView != null
                && touchedKeyView instanceof MatchKeyView && ((MatchKeyView) touchedKeyView).getKey().getType() != 800) {
            // Scales from full size to nothing around the view's centre.
            Animation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(400);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The swap waits for the animation end so the tapped key visibly disappears
                    // first.
                    remoteContainer.removeView(matchRemoteLayout);
                    setupRemoteLayout(remote);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            touchedKeyView.startAnimation(scaleAnimation);
        } else {
            // The first candidate has no previous layout, so removal happens only when one exists.
            if (matchRemoteLayout != null) {
                remoteContainer.removeView(matchRemoteLayout);
            }
            setupRemoteLayout(remote);
        }
    }

    /**
     * Saves remote through DbManager.updateRemote, builds its layout, inserts it at index 0 of
     * remoteContainer so it lies below the container's other children, and refreshes the title
     * counter.
     */
    private void setupRemoteLayout(Remote remote) {
        DbManager.getInstance().updateRemote(remote);
        Log.e("123456", "type = " + remote.getType());
        // Layout id 30 gets FanRemoteLayout, which marks the key to press by key type; every other
        // id gets MatchRemoteLayout, which marks it by key id.
        if (remote.getLayout_id() == 30) {
            matchRemoteLayout = new FanRemoteLayout(this, remote, null, true);
            ((FanRemoteLayout) matchRemoteLayout).setWaterWavingKey(currentKey.getType());
            remoteContainer.addView(matchRemoteLayout, 0);
            ((FanRemoteLayout) matchRemoteLayout).startWaterWaving();
        } else {
            matchRemoteLayout = new MatchRemoteLayout(this, remote, null);
            ((MatchRemoteLayout) matchRemoteLayout).setShowAllMatchRemote(false);
            ((MatchRemoteLayout) matchRemoteLayout).setShowWaterWaveKeyId(currentKey.getId());
            ((MatchRemoteLayout) matchRemoteLayout).setLayoutStyle(ScreenUtil.LayoutStyle._default);
            remoteContainer.addView(matchRemoteLayout, 0);
        }
        refreshTitleAndHelp();
    }

    /**
     * 跳过按键并同步计算Next Key
     *
     */
    private void skipKeyAndSync() {
        // Used when a later non-silent query returns nothing: the current key is marked skipped
        // and the next key is recomputed from the task, so retryFromStart asks about a different
        // key.
        matchTask.skipCurrentKey();
        int nextKey = DbManager.getInstance().findNextKey(matchTask);
        matchTask.setNext_key(nextKey);
    }


    /**
     * 合并遥控器列表
     *
     */
    private void mergeRemotes(List<Remote> remotes) {
        // Adds remotes not already in matchedRemotes; duplicates are detected by the ir_mark of
        // the first infrared of the first key.
        if (remotes == null || remotes.isEmpty()) {
            return;
        }
        // An empty list takes the whole batch without any duplicate check.
        if (matchedRemotes.isEmpty()) {
            matchedRemotes.addAll(remotes);
        } else {
            for (Remote remote2 : remotes) {
                int k = 0;
                for (Remote remote1 : matchedRemotes) {
                    // A listed remote whose first key or infrared is missing throws and is
                    // counted in k as a different remote.
                    try {
                        // k counts listed remotes that differ and the loop stops at the first
                        // equal one, so k equals the list size only when all listed remotes
                        // differ. Example: 3 listed and the new remote equals the second, break at
                        // k = 1 and it is not added; differs from all three, k = 3 and it is
                        // appended.
                        if ((remote1.getKeys().get(0).getInfrareds().get(0)).getIr_mark()
                                != (remote2.getKeys().get(0).getInfrareds().get(0)).getIr_mark()) {
                            k++;
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        k++;
                    }
                }
                if (matchedRemotes.size() == k) {
                    matchedRemotes.add(remote2);
                }
            }
        }
    }

    /**
     * Records a yes for key: it goes into matchTask as OK, its remote id becomes matchedRemoteId
     * and the next key is recomputed. hasMoreKeys is reset first so prefetching resumes for the
     * new query.
     */
    private void handleOkKey(RemoteKey key) {
        hasMoreKeys = true;
        confirmLayout.setVisibility(View.GONE);
        // A key with no infrared data is ignored once the bar is hidden, leaving matchTask
        // unchanged.
        if (key == null || key.getInfrareds() == null || key.getInfrareds().size() == 0) {
            return;
        }
        matchedRemoteId = key.getRemote_id();
        matchTask.addOKKey(key);
        int nextKey = DbManager.getInstance().findNextKey(matchTask);
        matchTask.setNext_key(nextKey);
    }

    private void addWrongKey(RemoteKey key) {
        addWrongKeyLogged(matchTask, key);
    }

    /**
     * Logs the key as JSON before adding it; task may be matchTask or a clone used for a prefetch.
     */
    private void addWrongKeyLogged(MatchTask task, RemoteKey key) {
        Logger.info("BaseActivity", "addWrongKey.............key = " + JsonUtil.toJson(key));
        task.addWrongKey(key);
    }

    /**
     * Excludes a remote by adding only its first key of type 800 to the task's wrong keys; a
     * remote without such a key adds nothing.
     */
    private void addWrongKeysOfRemote(MatchTask task, Remote remote) {
        if (remote == null || task == null) {
            return;
        }
        List<RemoteKey> keys = remote.getKeys();
        if (keys == null || keys.size() == 0) {
            return;
        }
        for (RemoteKey key : keys) {
            if (key.getType() == 800) {
                task.addWrongKey(key);
                break;
            }
        }

    }

    /**
     * Sends one match query. A next key of -1 means nothing is left to test, so the match ends
     * instead. Non-silent calls show the loading dialog, creating a LoadingDialog in optionDialog
     * on first use; silent calls show nothing.
     */
    private void requestMatch(MatchTask task, boolean silentMatch) {
        if (task == null) {
            return;
        }
        int nextKey = task.getNext_key();
        Log.e("123456", "NextKey = " + nextKey);
        if (nextKey == -1) {
            finishOrCheck();
            return;
        }
        if (!silentMatch) {
            if (optionDialog == null) {
                LoadingDialog loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
                loadingDialog.setMessage(R.string.public_loading);
                optionDialog = loadingDialog;
            }
            if (!optionDialog.isShowing())
                optionDialog.show();
        }
        // Stored before the request so onRemotesReceived knows whether to replace or merge the
        // returned list.
        this.silentMatch = silentMatch;
        RemoteCallback client = new RemoteClient(this);
        if (fixedKeyMode) {
            client.matchByFixedKey(task, this);
        } else {
            // The flag passed to matchRemote is true when the device is connected or the appliance
            // type is 12 or higher; the type is read from matchTask even when task is a clone.
            client.matchRemote(task, deviceManager.isDeviceConnected() || matchTask.getAppliance_type() >= 12, this);
        }
    }

    /**
     * Ends a normal match: with no OK keys nothing was confirmed, so it falls back to
     * checkNetworkOrNext; with OK keys it loads the remote in matchedRemoteId. Fixed key mode
     * returns here without doing either.
     */
    private void finishOrCheck() {
        if (matchTask == null || fixedKeyMode) {
            return;
        }
        if (matchTask.getOkMarks() == null || matchTask.getOkMarks().size() <= 0) {
            checkNetworkOrNext();
        } else {
            showConfirmLayoutAndLoad();
        }
    }

    /**
     * Fixed key mode end: stores the match result for RemoteManager's current remote and key
     * together with the confirmed currentKey, then returns RESULT_FIX_KEY to the caller.
     */
    private void saveCurrentRemote() {
        Remote remote = RemoteManager.getInstance().getCurrentRemote();
        RemoteKey k = RemoteManager.getInstance().getCurrentKey();
        DbManager.getInstance().saveMatchResult(remote, k, currentKey);
        setResult(NormalIrRemoteFragment.RESULT_FIX_KEY);
        NewExactMatchRemoteActivity.this.finish();
    }

    /**
     * Links the matched remote to a scene. Needs both remoteId and currentRemote; without either
     * it returns after the statistics report.
     */
    private void finishMatchById(String remoteId) {
        if (!DeviceManager.getInstance().isDeviceConnected()) {
            StatisticsUtil.reportNoDevice();
        }

        if (remoteId == null || currentRemote == null) {
            return;
        }
        saveCityOfCurrentRemote(remoteId);

        // For this one brand_cn value the selected brand object is put onto currentRemote.
        if ("无名品牌".equals(brand.getBrand_cn())) {
            if (currentRemote != null)
                currentRemote.setBrand(brand);
        }

        // The scene comes from the intent's scene id; -1 or an unknown id gives null and sends the
        // user to create a scene with this remote preselected in the white key style.
        int sceneId = getIntent().getIntExtra("intent_params_scene_id", -1);
        final Scene scene = RemoteManager.getInstance().getSceneById(sceneId);

        Logger.warn("BaseActivity", "finishMatch..............TCL_FP.....room_number = " + getIntent().getIntExtra("com.ixtetro.icontrol.bundle_data_room_number", -1));


        if (scene == null) {
            Logger.info("BaseActivity", "go to create a new scene ...");
            IControlApplication.getInstance().markFirstAddRemote();
            Intent intent = new Intent(this, AddSceneActivity.class);
            intent.putExtra("intent_params_selected_remote_id", remoteId);
            intent.putExtra("intent_params_selected_remote_skin", KeyStyle.white.getValue());
            startActivity(intent);
            finish();
            return;
        } else {
            Logger.info("BaseActivity", "connect the scene and the controller..");
            // If the scene already holds a remote with this id, and the brand names match or
            // either is missing, the user must name the copy instead of inserting it again.
            if (scene.getRemotes() != null && scene.getRemotes().size() > 0) {
                for (Remote tmp : scene.getRemotes()) {
                    if (tmp.getId().equals(remoteId)) {
                        if (tmp.getBrand() == null || currentRemote.getBrand() == null || tmp.getBrand().getBrand_cn() == null || currentRemote.getBrand().getBrand_cn() == null ||
                                tmp.getBrand().getBrand_cn().equals(currentRemote.getBrand().getBrand_cn())) {
                            IControlApplication.getInstance().setFirstAddRemoteDone();
                            final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
                            View view = LayoutInflater.from(this).inflate(R.layout.repeat_remote_download, null);
                            final EditText etFav = (EditText) view.findViewById(R.id.EditView_dialog_repeat_remote);
                            builder.setTitle(R.string.public_dialog_tittle_notice);
                            builder.setView(view);
                            builder.setLeftButton(okButtonText, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Empty or blank names are refused with a toast and the dialog
                                    // stays open.
                                    if (etFav.getText() == null || etFav.getText().toString().trim().equals("")) {
                                        Toast.makeText(NewExactMatchRemoteActivity.this, R.string.notice_rename_remote_empty, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    currentRemote.setName(etFav.getText().toString().trim());
                                    DbManager.getInstance().updateRemoteInScene(scene, currentRemote);
                                    // Data state 1 here and 2 for a new insert below are passed to
                                    // RemoteDataManager as they stand.
                                    RemoteDataManager.INSTANCE.setDataState(1);
                                    gotoRemoteList(scene);
                                    dialog.dismiss();
                                }
                            });
                            // Cancel leaves the scene untouched and closes as cancelled.
                            builder.setRightButton(cancelButtonText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    NewExactMatchRemoteActivity.this.setResult(RESULT_CANCELED);
                                    finish();
                                }
                            });
                            builder.create().show();

                            return;
                        }
                    }
                }
            }

            // New remote path: remote and keys are inserted, then linked to the scene and saved as
            // the room's remote with displayed type 0.
            DbManager.getInstance().insertRemote(currentRemote);
            DbManager.getInstance().insertRemoteKeys(currentRemote);

            Logger.debug("BaseActivity", "finishMatch...........Device = " + SystemUtils.getDeviceName());
            DbManager.getInstance().addRemoteToScene(scene, currentRemote);
            RemoteDataManager.INSTANCE.setDataState(2);

            IControlApplication.peekInstance().saveRoomRemoteId(scene.getNo(), currentRemote.getId());
            IControlApplication.peekInstance().saveDisplayedRemoteType(0);

            // A remote count of exactly 1 after the insert marks this as the first remote added.
            if (RemoteManager.getInstance().getRemotes().size() == 1) {
                IControlApplication.getInstance().markFirstAddRemote();
            }
            gotoRemoteList(scene);
        }
    }

    /**
     * Leaves for the remote list. Without addForStandard the target is BaseRemoteActivity with
     * FLAG_ACTIVITY_CLEAR_TOP; otherwise StandardRemoteManagerActivity.
     */
    private void gotoRemoteList(final Scene scene) {
        Intent intent;
        if (!addForStandard) {
            intent = new Intent(NewExactMatchRemoteActivity.this, BaseRemoteActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(NewExactMatchRemoteActivity.this, StandardRemoteManagerActivity.class);
        }

        // Timer flow closes the tracked activities instead of starting the list.
        if (getIntent().getBooleanExtra("select_remote_for_timer", false)) {
            IControlApplication.getInstance().finishResumedActivities();
        } else {
            // Sets control mode 3 before opening the list, closes the brand and machine type
            // pickers through their static instances, binds type 2 remotes to the scene and posts
            // refresh events.
            ControlModeManager.getInstance().setMode(3);
            startActivity(intent);
            if (BrandSelectActivity.instance != null) {
                BrandSelectActivity.instance.finish();
                BrandSelectActivity.instance = null;
            }
            if (MachineTypeSelectActivity.instance != null) {
                MachineTypeSelectActivity.instance.finish();
                MachineTypeSelectActivity.instance = null;
            }

            if (currentRemote.getType() == 2) {
                RemoteManager.getInstance().bindRemoteToScene(scene, currentRemote);
            }

            sendAddControllerFinished();
            sendRefreshSceneInfo(scene.getNo());
            finish();
        }


        // Runs in both flows: the remote is marked as an IR or Wi-Fi remote depending on whether
        // the device is connected at this moment.
        if (!deviceManager.isDeviceConnected()) {
            ControllerModeUtil.markIrRemote(currentRemote.getId());
        } else {
            ControllerModeUtil.markWifiRemote(currentRemote.getId());
        }

        // When the intent names a no-IR remote id, the remote with that id is looked up, written
        // into the scene and replaced there, then that id is deleted from the database, removed
        // from the widget ids and cleared from the no-IR marks.
        String noIrRemoteId = getIntent().getStringExtra("intent_params_no_ir_machine");
        if (noIrRemoteId != null && !TextUtils.isEmpty(noIrRemoteId)) {
            Remote noIrRemote = DbManager.getInstance().findRemoteById(noIrRemoteId);
            DbManager.getInstance().updateSceneRemote(scene, noIrRemote);
            RemoteManager.getInstance().replaceSceneRemote(scene, noIrRemote);
            DbManager.getInstance().deleteRemoteById(noIrRemoteId);

            VariableManager.getInstance().removeWidgetRemoteId(noIrRemoteId);

            ControllerModeUtil.clearNoIrMark(noIrRemoteId);
        }
        NewExactMatchRemoteActivity.this.finish();
    }

    private long getFirstKeyId(Remote remote) {
        if (remote == null || remote.getKeys().size() == 0) {
            return -1;
        }
        for (RemoteKey key : remote.getKeys()) {
            if (key.getId() != -1)
                return key.getId();
        }
        return -1;
    }

    /**
     * Handles a no: key is added as wrong, then the candidate after currentRemote is shown. At the
     * end of the list it prefetches while hasMoreKeys holds; otherwise fixed key mode falls back
     * through checkNetworkOrNext and normal mode records key as failed and sends a fresh
     * non-silent query.
     */
    private void tryNextKeyOf(RemoteKey key) {
        addWrongKey(key);
        int pos = -1;
        if (!matchedRemotes.isEmpty())
            pos = matchedRemotes.indexOf(currentRemote);
        // The learning offer comes at index 5, the sixth candidate, when it was never shown,
        // nothing was confirmed yet and DeviceManager asks for it; the no is still recorded but
        // the list does not advance.
        if (!hasAssistShown && pos == 5 && (matchTask.getOkMarks() == null || matchTask.getOkMarks().size() == 0)) {
            if (DeviceManager.getInstance().needShowSerialDialog()) {
                hasAssistShown = true;
                showAssistDialog();
                return;
            }
        }

        // pos is -1 when the list is empty or currentRemote is not in it, which leads to the
        // end-of-list branch. A next candidate counts only if its first key has infrared data;
        // otherwise the method calls itself with a null key.
        if (pos >= 0 && pos < matchedRemotes.size() - 1) {
            Remote remote = matchedRemotes.get(pos + 1);
            if (remote != null && remote.getKeys() != null && remote.getKeys().size() > 0) {
                RemoteKey k = remote.getKeys().get(0);
                if (k != null && k.getInfrareds() != null && k.getInfrareds().size() > 0) {
                    setCurrentKeyAndShow(remote, k);
                } else {
                    tryNextKeyOf(null);
                }
            } else {
                tryNextKeyOf(null);
            }
        } else {
            // hasMoreKeys is false only after a silent prefetch came back empty.
            if (hasMoreKeys) {
                requestMatch(matchTask, true);
            } else {
                if (fixedKeyMode) {
                    checkNetworkOrNext();
                } else {
                    matchTask.addFailedKey(key);
                    requestMatch(matchTask, false);
                }
            }
        }
    }

    /**
     * Binds views, loads the match settings from the intent through initMatchState and sends the
     * first query; initMatchState must run before the info text and retryFromStart, which use
     * machineType and matchTask.
     */
    @Override
    protected void initContentView() {
        // Registered here and unregistered in onDestroy.
        registerLightReceiver();
        TextView txt_info = (TextView) findViewById(R.id.txtInfo);
        TextView titleText = (TextView) findViewById(R.id.txtview_title);
        titleText.setText(R.string.auto_match_header_note);

        machineTypeText = (TextView) findViewById(R.id.txtMachineType);

        helpButton = (ImageButton) findViewById(R.id.imgbtn_help);


        View imgYes = (RelativeLayout) findViewById(R.id.layoutConfirmYes);
        View imgNo = (RelativeLayout) findViewById(R.id.layoutConfirmNo);
        RelativeLayout layoutHeader = (RelativeLayout) findViewById(R.id.layoutHeader);
        confirmLayout = (LinearLayout) findViewById(R.id.layoutConfirm);
        remoteContainer = (RelativeLayout) findViewById(R.id.layoutRemote);

        infoLayout = (RelativeLayout) findViewById(R.id.layoutInfo);
        infoLayout.setVisibility(View.GONE);

        ImageView imgDel = (ImageView) findViewById(R.id.imgDel);

        connectHelpLayout = (RelativeLayout) findViewById(R.id.rlayout_connect_help);
        noIrButton = (ImageButton) findViewById(R.id.imgbtn_no_ir);
        refreshTitleAndHelp();

        setLeftButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NewExactMatchRemoteActivity.this.onBackPressed();
            }
        });
        hideRightButton();

        initMatchState();
        txt_info.setText(getString(R.string.exact_match_notice2, RemoteNameUtil.getMachineTypeName(machineType)));

        retryFromStart();
        confirmLayout.setVisibility(View.GONE);

        // The close icon fades the info panel out over 400 ms and hides it when the fade ends.
        imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(NewExactMatchRemoteActivity.this, R.anim.popup_fade_out);
                animation.setDuration(400);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        infoLayout.setVisibility(View.GONE);
                    }
                });
                infoLayout.startAnimation(animation);
            }
        });

        // Yes: ignored on fast repeat clicks. The confirmed key is recorded; fixed key mode saves
        // and finishes, normal mode sends a new non-silent query carrying the added OK key.
        imgYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                handleOkKey(currentKey);
                if (fixedKeyMode) {
                    saveCurrentRemote();
                } else {
                    retryFromStart();
                }
            }
        });

        imgNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // The first no on a type-800 key opens the info panel instead of moving on; after
                // that, a no rejects the key, shows the next candidate and prefetches when near
                // the end of the list, as in showAssistDialog.
                if (currentKey.getType() == 800 && !helpShown) {
                    helpShown = true;
                    infoLayout.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(NewExactMatchRemoteActivity.this, R.anim.popup_fade_in);
                    animation.setDuration(400);
                    infoLayout.startAnimation(animation);
                } else {
                    tryNextKeyOf(currentKey);
                    if (hasMoreRemotesToTry()) {
                        MatchTask task = matchTask.clone();
                        int currentIndex = matchedRemotes.indexOf(currentRemote);
                        int start = currentIndex;
                        for (int i = start; i < matchedRemotes.size(); i++) {
                            if (currentIndex >= 0) {
                                Remote remote = matchedRemotes.get(i);
                                if (remote != null && remote.getKeys() != null && remote.getKeys().size() > 0) {
                                    RemoteKey key = remote.getKeys().get(0);
                                    addWrongKeyLogged(task, key);
                                }
                            }
                        }
                        requestMatch(task, true);
                    }
                }
            }
        });
    }

    /**
     * Title is the fixed header before any candidate exists, then brand, machine type and
     * currentRemote's 1-based position out of the list size, e.g. index 2 of 7 items shows 3 and
     * 7. Also switches the no-device help area.
     */
    @SuppressLint("StringFormatMatches")
    void refreshTitleAndHelp() {
        machineTypeText.setText(RemoteNameUtil.getMachineTypeName(machineType));

        if (matchedRemotes.isEmpty()) {
            setTitleResId(R.string.auto_match_header_note);
        } else {
            showTitleText(getString(R.string.exact_match_title, BrandUtil.getBrandName(brand, Language.getCurrent()),
                    RemoteNameUtil.getMachineTypeName(machineType), matchedRemotes.indexOf(currentRemote) + 1, matchedRemotes.size()));
        }

        // Without a connected device the help area is shown and the no-IR button opens a notice
        // linking to DriverHelpeActivity; the listener is set again on each refresh.
        if (!deviceManager.isDeviceConnected()) {
            connectHelpLayout.setVisibility(View.VISIBLE);
            helpButton.setVisibility(View.GONE);

            noIrButton.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    KeyStyle keyStyle = KeyStyle.black;
                    CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(NewExactMatchRemoteActivity.this);
                    builder.setTitle(R.string.remote_using_no_device_notice);
                    View noticeView = getLayoutInflater().inflate(R.layout.dialog_no_device_notice, null);

                    View txtHelp = noticeView.findViewById(R.id.btn_build_in_device_help);
                    txtHelp.setOnClickListener(new SingleClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            startActivity(new Intent(NewExactMatchRemoteActivity.this, DriverHelpeActivity.class));
                        }
                    });

                    builder.setView(noticeView);
                    builder.setSingleButton(R.string.i_get_hardware_limit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
        } else {
            connectHelpLayout.setVisibility(View.GONE);
            helpButton.setVisibility(View.GONE);
        }
    }

    /**
     * When DeviceManager asks for it, keeps the screen on until 60 seconds after the last call;
     * removing the pending runnable first restarts the countdown, so onResume and each user
     * interaction extend it.
     */
    public void keepScreenOn() {
        if (DeviceManager.getInstance().isKeepScreenOn()) {
            //保持屏幕常亮
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            uiHandler.removeCallbacks(screenOffRunnable);
            uiHandler.postDelayed(screenOffRunnable, 60000L);
        }
    }


    /**
     * Drops the keep-on flag and its timer when the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releaseScreenOn();
        if (optionDialog != null && optionDialog.isShowing()) {
            optionDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        keepScreenOn();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        keepScreenOn();
    }

    /**
     * Listens for connectivity changes and the red and green light actions through
     * DeviceUtils.registerReceiver; the receiver is kept in lightReceiver so onDestroy can
     * unregister it.
     */
    private void registerLightReceiver() {
        lightReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        Logger.warn("BaseActivity", "mBroadcastReceiver.....................ConnectivityManager.CONNECTIVITY_ACTION");
                        // Network returning while the no-network dialog is up restarts matching
                        // from scratch: the candidate list and the task's failed keys and OK marks
                        // are cleared, and the next key is reset to the intent's fixed key or
                        // recomputed from the database.
                        if (SystemUtils.isNetworkConnected() && netNoticeDialog != null
                                && netNoticeDialog.isShowing()) {
                            Logger.debug("BaseActivity", "mBroadcastReceiver.....................成功连接网络.....重置匹配");
                            netNoticeDialog.dismiss();
                            matchedRemotes.clear();
                            matchTask.setFailedKeys(null);
                            matchTask.setNext_key(0);
                            matchTask.setOkMarks(null);
                            matchTask.setNext_key(fixedKeyMode
                                    ? getIntent().getIntExtra("intent_params_fix_remote_key", -1)
                                    : DbManager.getInstance().findNextKey(matchTask));
                            retryFromStart();
                        }
                        break;
                    // Red light only refreshes the title and help area.
                    case "intent_action_red_light":
                        refreshTitleAndHelp();
                        break;
                    // Green light puts the device into control mode; if switchMode returns 1 and
                    // no candidate is listed yet, matching restarts. deviceManager is fetched
                    // first if it is still null.
                    case "intent_action_green_light":
                        if (deviceManager == null) {
                            deviceManager = DeviceManager.getInstance();
                        }
                        deviceManager.setDeviceMode(DeviceMode.control, false);
                        if (deviceManager.switchMode(DeviceMode.control) == 1) {
                            Logger.debug("BaseActivity", "mBroadcastReceiver......##################....设置“遥控模式”成功，亮绿灯....");
                            if (matchedRemotes.isEmpty()) {
                                retryFromStart();
                            }
                        } else {
                            Logger.error("BaseActivity", "mBroadcastReceiver.....................设置模式失败!!!");
                        }

                        refreshTitleAndHelp();

                        // For the four listed device types, with the not-supported flag unset and
                        // screen mode 1, the remote screen is started with rotation; the screen
                        // voice prompt plays either way.
                        if (!VariableManager.getInstance().isNotSupported() && ScreenUtil.getScreenMode() == 1) {
                            if (DeviceManager.getInstance().getDeviceType() == DeviceType.USB_IXTETRO ||
                                    DeviceManager.getInstance().getDeviceType() == DeviceType.SMART_ZAZA ||
                                    DeviceManager.getInstance().getDeviceType() == DeviceType.SUPER_ZAZA ||
                                    DeviceManager.getInstance().getDeviceType() == DeviceType.POWER_ZAZA) {
                                ExternalDeviceDialog.startRemoteActivityWithRotation(NewExactMatchRemoteActivity.this);
                            }
                        }
                        VoiceHelper.playForScreen(NewExactMatchRemoteActivity.this, ScreenUtil.getScreenMode());
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_action_red_light");
        intentFilter.addAction("intent_action_green_light");
        intentFilter.addAction("intent_action_yellow_light");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        DeviceUtils.registerReceiver(this, lightReceiver, intentFilter, true);
    }

    /**
     * Releases the learning controller, the EventBus subscription from onCreate and the receiver
     * from initContentView; lightReceiver is nulled so it is not unregistered twice.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (remoteSelectView != null) {
            remoteSelectView.release();
        }
        EventBus.getDefault().unregister(this);
        if (lightReceiver != null) {
            unregisterReceiver(lightReceiver);
            lightReceiver = null;
        }
        LocationPermissionHelper.getInstance().stop();
    }

    /**
     * Runs on the main thread. Code 200 is a key tap on the layout; code 201 carries learnt IR
     * data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event.getCode() == 200) {
            LocationPermissionHelper.getInstance().speak(getString(R.string.voice_tip_confirm));
            RemoteKey key = (RemoteKey) event.getExtra();
            // The yes/no bar opens only for a tap without a key extra or on a key of currentKey's
            // type, and the tapped view is kept for the shrink animation.
            if (key == null || key.getType() == currentKey.getType()) {
                confirmLayout.setVisibility(View.VISIBLE);
                touchedKeyView = (View) event.getObject();
            }
        }
        if (event.getCode() == 201) {
            // The learnt data is turned into a mark by LocalIrDb for the task's appliance type and
            // sent as a single type-800 KeyMark with brand and appliance type, asking which
            // remotes contain it.
            IControlIRData data = (IControlIRData) event.getObject();
            MarkRequest markRequest = new MarkRequest();
            KeyMark k = new KeyMark();
            k.setKey_type(800);
            k.setMark(LocalIrDb.getInstance(getApplicationContext()).findMark(data.getData(), matchTask.getAppliance_type()));
            List<KeyMark> marks = new ArrayList<>();
            marks.add(k);
            markRequest.setMarks(marks);
            markRequest.setBrand_id(brand.getId());
            markRequest.setAppliance_type(matchTask.getAppliance_type());
            new RemoteClient(getApplicationContext()).requestRemotesByMarks(markRequest,
                    new RemoteCallback.RemoteMarkResult() {
                        @Override
                        public void onMarkResult(int remotesSize, int keysSize, List<String> remoteIds) {
                            // A zero remotesSize with ids restarts matching limited to those ids:
                            // the task's failed keys and marks are cleared, the next key is
                            // recomputed, each listed remote outside the ids is excluded by its
                            // type-800 key, and the list is emptied before a new query. Every
                            // other outcome shows the not-found dialog.
                            if (remotesSize == 0) {
                                if (remoteIds != null && remoteIds.size() > 0) {
                                    matchTask.setFailedKeys(null);
                                    matchTask.setNext_key(0);
                                    matchTask.setNext_key(DbManager.getInstance().findNextKey(matchTask));
                                    matchTask.setOkMarks(null);
                                    matchTask.setWrongMarks(null);
                                    downloadedRemoteIds.clear();
                                    downloadedRemoteIds.addAll(remoteIds);
                                    if (!matchedRemotes.isEmpty()) {
                                        for (Remote remote : matchedRemotes) {
                                            if (!downloadedRemoteIds.contains(remote.getId())) {
                                                addWrongKeysOfRemote(matchTask, remote);
                                            }
                                        }
                                    }
                                    matchedRemotes.clear();
                                    retryFromStart();
                                } else {
                                    showAssistNotFoundDialog();
                                }
                            } else {
                                // A non-zero remotesSize also drops any earlier id filter.
                                downloadedRemoteIds.clear();
                                showAssistNotFoundDialog();
                            }
                        }
                    });
        }
    }


    /**
     * Match reply from RemoteClient. Ignored after destruction; code 6001 ends the match through
     * finishOrCheck. While downloadedRemoteIds holds a filter, remotes outside it are removed from
     * the received list and excluded in matchTask by their type-800 key.
     */
    @Override
    public void onRemotesReceived(int resultCode, final List<Remote> remotes) {
        if (isDestroyed()) {
            return;
        }

        if (resultCode == RemoteCallback.RemoteListResult.LIST_CODE_6001) {
            finishOrCheck();
            return;
        }
        List<Remote> remotesToRemove = new ArrayList<>();
        if (!downloadedRemoteIds.isEmpty() && remotes != null && remotes.size() > 0) {
            for (Remote remote : remotes) {
                if (!downloadedRemoteIds.contains(remote.getId())) {
                    remotesToRemove.add(remote);
                    addWrongKeysOfRemote(matchTask, remote);
                }
            }
            // The received list itself is modified, so the code below sees only filtered remotes.
            remotes.removeAll(remotesToRemove);
        }
        // A non-silent reply replaces the candidate list and decides what to show; a silent reply
        // only merges or, when empty, clears hasMoreKeys.
        if (!silentMatch) {
            matchedRemotes.clear();
            if (remotes != null && remotes.size() > 0) {
                matchedRemotes.addAll(remotes);
                Remote remote = remotes.get(0);
                // With a device or in fixed key mode the first candidate is shown for testing,
                // except that in normal mode a single returned remote after at least one OK key is
                // accepted through its first key and queried again.
                if (fixedKeyMode || DeviceManager.getInstance().isDeviceConnected()) {
                    if (!fixedKeyMode && remotes.size() == 1 && matchTask.getOkMarks() != null && matchTask.getOkMarks().size() > 0) {
                        handleOkKey(remote.getKeys().get(0));
                        retryFromStart();//在已确定其他键的情况下，如果得到的结果只有一个遥控器，直接下载
                    } else {
                        if (optionDialog != null && optionDialog.isShowing())
                            optionDialog.dismiss();
                        showMatchedRemote(remote);
                    }
                } else {
                    // Without a device nothing can be tested, so the first remote's first key is
                    // accepted and finishOrCheck ends the match at once; currentRemote is set only
                    // if none was chosen before.
                    if (currentRemote == null) {
                        currentRemote = remote;
                        matchedRemoteId = remote.getId();
                    }
                    handleOkKey(remote.getKeys().get(0));
                    finishOrCheck();
                }
            } else {
                // An empty reply after the first one skips the current key and asks again; an
                // empty first reply, or any in fixed key mode, goes to the fallback.
                if (!fixedKeyMode && !firstQuery) {
                    skipKeyAndSync();
                    retryFromStart();
                } else {
                    checkNetworkOrNext();
                }
            }
        } else {
            if (optionDialog != null && optionDialog.isShowing())
                optionDialog.dismiss();
            if (remotes != null && remotes.size() > 0) {
                mergeRemotes(remotes);
            } else {
                hasMoreKeys = false;
            }
        }
        // Cleared after every reply, so later empty results go to the failure screen rather than
        // the library search.
        firstQuery = false;
    }

    private void setCurrentRemoteAndShow(Remote remote, RemoteKey key) {
        currentRemote = remote;
        showMatchedRemote(remote);
    }

    /**
     * Sets the key, then the remote, then shows it; showMatchedRemote replaces currentKey with the
     * remote's first key when it has one.
     */
    private void setCurrentKeyAndShow(Remote remote, RemoteKey key) {
        currentKey = key;
        setCurrentRemoteAndShow(remote, key);
    }

    /**
     * Hides the yes/no bar, then loads or downloads the matched remote.
     */
    private void showConfirmLayoutAndLoad() {
        confirmLayout.setVisibility(View.GONE);
        loadMatchedRemote();
    }

    /**
     * Loads the remote in matchedRemoteId: one already in the local database goes straight to
     * finishMatchById, otherwise it is downloaded and the outcome is posted to mainHandler as a
     * message.
     */
    private void loadMatchedRemote() {
        Logger.info("BaseActivity", "loadMatchedRemote............");
        if (matchedRemoteId == null) {
            return;
        }

        // Keeps the loading dialog up during the download.
        if (!optionDialog.isShowing()) {
            optionDialog.show();
        }

        DbManager dbManager = DbManager.getInstance();
        boolean hasRemote = dbManager.hasLocalRemote(matchedRemoteId);
        if (!hasRemote) {
            Logger.info("BaseActivity", "loadMatchedRemote............发起请求...........");
            RemoteCallback client = new RemoteClient(this);
            LocationPermissionHelper.getInstance().speak(getString(R.string.voice_tip_download));

            // User id 0 is sent when the app is not ready or no user is set.
            long userId = 0;
            if (VariableManager.getInstance().isAppReady() && VariableManager.getInstance().getCurrentUser() != null) {
                userId = VariableManager.getInstance().getCurrentUser().getId();
            }
            // The first flag is true when the device is connected or the appliance type is 13 or
            // higher; the remaining arguments are constants and ScreenUtil page settings.
            client.downloadRemote(DeviceManager.getInstance().isDeviceConnected() || matchTask.getAppliance_type() >= 13, userId, matchedRemoteId, 2, ScreenUtil.PAGE_INDEX, ScreenUtil.PAGE_SIZE, 1,
                    new RemoteCallback.RemoteAddResult() {
                        @Override
                        public void onDownloadResult(int result, Remote remote) {
                            // The message is sent to mainHandler so the UI work runs on the main
                            // thread, where onCreate created the handler.
                            Message msg = Message.obtain();
                            if (result == 0 && remote != null) {
                                // On success the downloaded remote becomes currentRemote, its city
                                // is saved and it is synced with ConfigSyncManager and
                                // TvRemoteManager before storage.
                                currentRemote = remote;
                                saveCityOfCurrentRemote(remote.getId());
                                ConfigSyncManager.getInstance(getApplicationContext()).syncRemote(remote);
                                TvRemoteManager.getInstance(IControlApplication.getAppContext()).updateRemote(remote);
                                Logger.debug("BaseActivity", "loadMatchedRemote...........onDownloaded...........remote.id=" + remote.getId());
                                if (remote.getModel() != null) {
                                    // Models starting with tjcn or tjp that are not saved yet get
                                    // a generated serial from a counter in shared preferences,
                                    // zero-padded to three digits: stored 7 gives 008, 42 gives
                                    // 043, 150 gives 151. arg1 is set so the handler follows up.
                                    if ((remote.getModel().indexOf("tjcn") == 0 || remote.getModel().indexOf("tjp") == 0)) {
                                        if (!DbManager.getInstance().isRemoteSaved(remote)) {
                                            msg.arg1 = CODE_NEW_SERIALNUMBER;
                                            SharedPrefsHelper helper = SharedPrefsHelper.getInstance();
                                            int current = helper.getPreferences().getInt("vaiable_auto_match_new_sn", 0);
                                            int next = current + 1;
                                            String new_sn = "" + next;
                                            if (next < 10) {
                                                new_sn = "00" + next;
                                            } else if (next >= 10 && next < 100) {
                                                new_sn = "0" + next;
                                            }
                                            remote.getName();
                                            remote.setModel(new_sn);
                                            Logger.error("BaseActivity", "loadMatchedRemote.........new_sn=" + new_sn);

                                            // The counter is stored after use, so each generated
                                            // serial is one higher than the previous one.
                                            helper.getPreferences().edit().putInt("vaiable_auto_match_new_sn", next).apply();
                                        }
                                    }
                                }

                                Logger.info("BaseActivity", "保存下载的数据....");
                                // Stored with false as the second argument before the OK message
                                // is sent.
                                DbManager.getInstance().saveDownloadedRemote(remote, false);

                                Logger.info("BaseActivity", "设置结果消息类型 -> MSG_GET_MATCH_CONTROLLER_OK");
                                msg.what = MSG_GET_MATCHED_REMOTE_DATA_OK;

                                AppStateUtil.updateAppState(getApplicationContext());
                            } else if (result == 6) {
                                msg.what = MSG_DOWNLOAD_REMOTE_FORBIDDEN;
                            } else {
                                msg.what = MSG_GET_MATCHED_REMOTE_DATA_FAILURE;
                            }
                            Logger.verbose("BaseActivity", "发送结果消息 -> msg.what=" + msg.what);
                            // mainHandler is null only before createMatchHandler has run; then the
                            // message is dropped.
                            if (mainHandler != null)
                                mainHandler.sendMessage(msg);
                        }
                    });

        } else {
            finishMatchById(matchedRemoteId);
        }
    }


    /**
     * Handler for the result messages; created in onCreate on the main thread, so messages are
     * handled there, and ignored once the activity is destroyed.
     */
    private void createMatchHandler() {
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (isDestroyed()) {
                    return;
                }
                switch (msg.what) {
                    // Both completion codes hide the loading dialog and end the match through
                    // finishOrCheck.
                    case MSG_MATCH_FINISHED:
                        if (optionDialog != null && optionDialog.isShowing()) {
                            optionDialog.dismiss();
                        }
                        finishOrCheck();
                        break;
                    case MSG_NO_MORE_MATCHED_REMOTE:
                        if (optionDialog != null && optionDialog.isShowing()) {
                            optionDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), R.string.auto_match_already_last_one, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_DEVICE_UNAVAILABLE:
                        if (optionDialog != null && optionDialog.isShowing()) {
                            optionDialog.dismiss();
                        }
                        // arg1 of -1 selects the not-connected message; any other value selects
                        // the unusable-device message.
                        if (msg.arg1 == -1) {
                            Toast.makeText(getApplicationContext(),
                                    R.string.DiyStepTwoActivity_notice_device_not_connected, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.DeviceWorkingModeManager_device_can_not_useed, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MSG_FAILED_TO_SET_DEVICE_MODE:
                        if (optionDialog != null && optionDialog.isShowing()) {
                            optionDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), R.string.DeviceWorkingModeManager_device_init_device_mode_failure, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_GET_MATCHED_REMOTE_DATA_EXISTS:
                        if (optionDialog != null && optionDialog.isShowing())
                            optionDialog.dismiss();
                        Logger.error("BaseActivity", "@@@@@@@@@@@@@@@@@@@@..........MSG_GET_MATCHED_REMOTE_DATA_EXISTS ");
                        finishMatchById(matchedRemoteId);
                        break;
                    case MSG_GET_MATCHED_REMOTE_DATA_OK:
                        if (optionDialog != null && optionDialog.isShowing())
                            optionDialog.dismiss();
                        Logger.info("BaseActivity",
                                "Handler ...............##########....MSG_GET_MATCHED_REMOTE_DATA_OK.........msg.arg1 = " + msg.arg1);
                        // The OK path needs currentRemote, which the download callback set;
                        // without it a download failure is reported.
                        if (currentRemote == null) {
                            Toast.makeText(getApplicationContext(), R.string.auto_match_test_more_download_failure, Toast.LENGTH_SHORT).show();
                            break;
                        }

                        // A generated serial goes to the user when the brand_cn is not the special
                        // value and a device is connected; otherwise serial 001 is applied without
                        // asking.
                        if (msg.arg1 == CODE_NEW_SERIALNUMBER) {
                            if (!"无名品牌".equals(brand.getBrand_cn()) && DeviceManager.getInstance().isDeviceConnected()
                                    || currentRemote == null) {
                                showSerialnumberDialog();
                            } else {
                                applySerialnumber(null, "001");
                            }
                        } else {
                            // Without a generated serial the remote goes straight to scene
                            // linking.
                            finishMatchById(matchedRemoteId);
                        }
                        break;
                    case MSG_GET_MATCHED_REMOTE_DATA_FAILURE:
                        if (optionDialog != null && optionDialog.isShowing())
                            optionDialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.auto_match_test_more_download_failure, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_DOWNLOAD_REMOTE_FORBIDDEN:
                        if (optionDialog != null && optionDialog.isShowing())
                            optionDialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.DownDiyActivity_download_forbidden, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_MATCH_COMPLETED:
                        if (optionDialog != null && optionDialog.isShowing()) {
                            optionDialog.dismiss();
                        }
                        finishOrCheck();
                        break;
                }
            }
        };
    }

    /**
     * Reads match settings from the intent into a new MatchTask: machine type (default 1), brand
     * from JSON, current language and the first key to test.
     */
    private void initMatchState() {
        matchTask = new MatchTask();

        Intent intent = getIntent();
        machineType = intent.getIntExtra("intent_params_machine_type", 1);
        matchTask.setAppliance_type(intent.getIntExtra("intent_params_machine_type", 1));
        String brandJson = intent.getStringExtra("intent_params_brand_json");

        // A missing, empty or unparseable brand JSON falls back to BrandUtil.getDefaultBrand().
        if (brandJson != null && !brandJson.equals("")) {
            try {
                brand = JSON.parseObject(brandJson, Brand.class);
            } catch (Exception e) {
                brand = BrandUtil.getDefaultBrand();
            }
        } else {
            brand = BrandUtil.getDefaultBrand();
        }

        matchTask.setBrand_id(brand.getId());

        matchTask.setLang(Language.getCurrent().getLangCode());

        fixedKeyMode = false;
        int fixedKey = intent.getIntExtra("intent_params_fix_remote_key", -1);
        // A fixed key of 0 or more becomes the start key and switches to fixed key mode; -1, the
        // default, lets the database choose the next key.
        if (fixedKey >= 0) {
            fixedKeyMode = true;
            hasAssistShown = true;
            matchTask.setNext_key(fixedKey);
        } else {
            matchTask.setNext_key(databaseHelper.findNextKey(matchTask));
        }
    }

    /**
     * True when prefetching is worthwhile: hasMoreKeys holds, the list is not empty and fewer than
     * 5 candidates remain from the current one on. Example: 10 listed, current at index 6 gives 10
     * - 6 = 4, true; at index 2 gives 8, false. With currentRemote not listed, pos is -1, so it is
     * true only for lists of 3 or fewer.
     */
    private boolean hasMoreRemotesToTry() {
        if (!hasMoreKeys) {
            return false;
        }

        if (matchedRemotes.isEmpty()) {
            return false;
        }

        int pos = matchedRemotes.indexOf(currentRemote);
        if (matchedRemotes.size() - pos < 5) {
            return true;
        }
        return false;
    }

    /**
     * 开始执行一次匹配
     */
    private void retryFromStart() {
        // Non-silent query with the shared matchTask: the reply replaces matchedRemotes and a
        // loading dialog shows while it runs.
        requestMatch(matchTask, false);
    }

    /**
     * Validates and stores a serial for currentRemote, then finishes the match. Empty input, or
     * input containing a caret, a double or single quote, |, @, &, !, % or ?, is refused with a
     * toast and the dialog stays open; A-12 passes, A&1 fails.
     */
    private void applySerialnumber(DialogInterface dialog, String serialnumber) {
        if (serialnumber == null || serialnumber.equals("")) {
            Toast.makeText(getApplicationContext(), R.string.txt_notice_serialnumber_input_invalid, Toast.LENGTH_SHORT).show();
            return;
        }

        String regEx = "[^\\^\"^'^|^@^&^!^%^?]+";
        if (serialnumber.matches(regEx)) {
            currentRemote.setModel(serialnumber);
            DbManager.getInstance().updateRemoteSerial(currentRemote.getId(), serialnumber);
            if (!SystemUtils.isNetworkConnected()) {//无网络的情况下，保存序列号
                IControlApplication.peekInstance().saveUserRemoteSerial(currentRemote.getId(), serialnumber);
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            // The dialog is null when called from the handler's automatic 001 path.
            finishMatchById(matchedRemoteId);
        } else {
            Toast.makeText(getApplicationContext(), R.string.txt_notice_serialnumber_input_invalid, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only when the intent carries a city id above 0 is the current location saved for remoteId;
     * the city id itself is not stored.
     */
    private void saveCityOfCurrentRemote(String remoteId) {
        int cityId = getIntent().getIntExtra("intent_params_city_id", -1);
        if (cityId > 0) {
            LocationInfo locationInfo = VariableManager.getCurrentLocation(this);
            VariableManager.getInstance().saveStbLocationMap(remoteId, locationInfo);
        }
    }

    /**
     * Counterpart of keepScreenOn, gated by the same setting: cancels the timer and clears the
     * flag at once.
     */
    public void releaseScreenOn() {
        if (DeviceManager.getInstance().isKeepScreenOn()) {
            uiHandler.removeCallbacks(screenOffRunnable);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
