/*
 * Lets the user pick a remote from one of two lists and attach it to a scene, or start building a
 * new scene around it. The two lists are a paged "local" list filled through RemoteNetHelper and a
 * "cloud" list searched through RemoteClient, and they sit side by side in a ViewPager. Network
 * and database callbacks never touch views; they post Message codes to a main-looper Handler,
 * which dismisses the loading dialog and then updates a list, shows a toast or calls finishSelect.
 * onCreate must set sourceMode and the search text view's data before initContentView and
 * loadDefaultRemotes run, because both read them. A chosen remote travels from a confirm dialog,
 * through a database lookup or a download, into finishSelect, which opens AddSceneActivity or
 * BaseRemoteActivity.
 */
package com.ixtetro.icontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.elnotra.Shareipl.ShareHelper;
import com.elnotra.SingleClickListener;
import com.elnotra.SingleItemClickListener;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.dev.ControlModeManager;
import com.elnotra.dev.DeviceManager;
import com.elnotra.entity.CommonDialog;
import com.elnotra.entity.CustomDialog;
import com.elnotra.net.RemoteNetHelper;
import com.elnotra.tv.TvRemoteManager;
import com.elnotra.util.AppExecutors;
import com.elnotra.util.AppStateUtil;
import com.elnotra.util.BrandUtil;
import com.elnotra.util.ConfigSyncManager;
import com.elnotra.util.ControllerModeUtil;
import com.elnotra.util.JsonUtil;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.view.LoginWarnDialog;
import com.elnotra.view.RemoteListAdapter5;
import com.elnotra.view.RemoteLocalAdapter;
import com.elnotra.widget.ActionPopup;
import com.elnotra.widget.DropDownMenuFactory;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.AreaClient;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.client.impl.OrderClient;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.freegoods.data.FreeGoodsDataManager;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.entity.LocationInfo;
import com.ixtetro.icontrol.entity.remote.KeyStyle;
import com.ixtetro.icontrol.entity.remote.RemoteCtrSource;
import com.ixtetro.icontrol.smart.SmartSceneTask;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.perfect.irhelp.main.IrHelpMainActivity;
import com.ixtetro.perfect.template.SelectTemplateActivity;
import com.ixtetro.remote.data.RemoteDataManager;
import com.ixtetro.remote.entity.Brand;
import com.ixtetro.remote.entity.PageInfo;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.remote.entity.ThirdPartyUser;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.smartscene.data.SmartSceneData;
import com.ixtetro.tclfp.TclAppliance;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.callback.DeviceCallback;
import app.callback.DeviceListener;
import callback.LoginCallback;
import app.callback.RemoteCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * databaseHelper, appInstance, okButtonText, cancelButtonText, isLoading and requestId are used
 * but not declared here, so they come from IControlBaseActivity; the same holds for
 * registerAddControllerReceiver and registerAddSceneReceiver.
 */
public class RemotesLibActivity extends IControlBaseActivity {
    private static final String TAG = "RemotesLibActivity";

    /**
     * Default scene id passed on to AutoMatchRemoteActivity when the launching intent carries no
     * scene id.
     */
    private static final int INVALID_ID = -1;
    /**
     * Request code used when the login-warning dialog starts account login; onActivityResult calls
     * fetchRemoteCount only when the result comes back under this code.
     */
    public static final int REQUEST_LOGIN = 2119;
    /**
     * Read in onCreate: DB_CLOUD opens on the cloud tab, and any other value, including a missing
     * extra, opens on the local tab.
     */
    public static final String EXTRA_DEFAULT_DB = "intent_params_default_db";
    public static final String EXTRA_KEYWORDS = "intent_params_keywords";
    public static final String EXTRA_PERFECT_CODE = "intent_params_key_perfect_code";
    /**
     * These values live in the intent-extra space, so their overlap with the message codes 10 and
     * 11 below never collides.
     */
    public static final int DB_LOCAL = 10;
    public static final int DB_CLOUD = 11;
    /**
     * Values of Message.what posted to the handler; handleMessage has one case for each of them,
     * plus -1, which marks a failed cloud search.
     */
    private static final int MSG_LOCAL_LOADED = 10;
    private static final int MSG_LOCAL_EMPTY = 11;
    private static final int MSG_FINISH_SELECT = 12;
    public static final int MSG_MATCH_FAILED = 13;
    private static final int MSG_CLOUD_SEARCH_OK = 100;
    private static final int MSG_CLOUD_PAGE_OK = 101;
    private static final int MSG_DOWNLOAD_OK = 102;

    /**
     * Download failures are mapped here: ADD_CODE_7001 becomes MSG_ERROR, errcode 6 becomes
     * MSG_DOWNLOAD_FORBIDDEN and every other failure becomes MSG_DOWNLOAD_ERROR.
     */
    private static final int MSG_DOWNLOAD_ERROR = 1033;
    public static final int MSG_DOWNLOAD_FORBIDDEN = 1044;
    private static final int MSG_ERROR = 105;
    private static final int MSG_FORBIDDEN = 106;
    private static final int MSG_NET_ERROR = 107;

    private static final int MSG_DELETE_OK = 110;
    private static final int MSG_DELETE_FAILED = 111;
    /**
     * Used as a modulus on localRemotes.size() in the MSG_LOCAL_EMPTY case; 45 loaded rows, for
     * example, leave a remainder of 15.
     */
    public static final int PAGE_SIZE = 30;
    /**
     * Grows page by page in MSG_LOCAL_LOADED and is the same list object handed to
     * RemoteLocalAdapter. loadDefaultRemotes clears it only once an adapter exists, and onDestroy
     * always clears it.
     */
    private final List<Remote> localRemotes = new ArrayList<>();
    /**
     * Refilled from databaseHelper.getLocalRemoteNames on each local reload and handed to
     * RemoteLocalAdapter together with localRemotes.
     */
    private final List<String> localRemoteNames = new ArrayList<String>();
    /**
     * Holds one search result at a time: searchRemotes clears it before each request and the
     * callback fills it. The handler then either replaces the adapter contents with it or appends
     * it.
     */
    private final List<Remote> cloudRemotes = new ArrayList<Remote>();
    public static final int DIALOG_WIDTH;
    static {
        // Three sevenths of the shorter screen side, taken once when the class loads, using
        // integer division; a 1080x1920 screen gives 1080*3/7 = 462.
        DIALOG_WIDTH = (ScreenUtil.screenWidth < ScreenUtil.screenHeight) ? (ScreenUtil.screenWidth * 3 / 7) : (ScreenUtil.screenHeight * 3 / 7);
    }
    /**
     * Last known remote count from either count query; every update is also written to
     * VariableManager as the current index.
     */
    int remoteCount = 0;
    int localPageIndex = 0;
    int cloudPageIndex = 0;
    int localPageCount = 0;
    int cloudPageCount = 0;
    /**
     * Query behind both tabs. onCreate builds it, a submitted search dialog replaces it with
     * searchPageInfo, and loadDefaultRemotes does nothing while it is null.
     */
    PageInfo pageInfo;
    /**
     * Stays null until a code-402 event arrives; the search button refuses to run until it is set.
     */
    PageInfo searchPageInfo;
    /**
     * Scene named by the intent extra, looked up again after login. When it is null, finishSelect
     * creates a new scene instead of adding to one.
     */
    private Scene scene;
    /**
     * Active tab; onPageSelected reloads only when the selected page differs from this value.
     */
    private SearchSource sourceMode;
    private RemoteNetHelper netHelper;
    /**
     * Created in initContentView on the main looper; every sender checks isDestroyed first, and
     * handleMessage checks it again.
     */
    private Handler handler;
    private ListView localListView;
    private ListView cloudListView;
    private RemoteLocalAdapter localAdapter;
    private RemoteListAdapter5 cloudAdapter;
    /**
     * loadingDialog is created lazily in loadDefaultRemotes, which onCreate calls. The scroll
     * listeners and selectCloudRemote call it without a null check, so that first load must come
     * first.
     */
    private LoadingDialog loadingDialog, loggingInDialog;
    private TextView searchTextView;
    /**
     * Remote chosen by selectCloudRemote or downloadRemote and read by finishSelect and
     * openBaseRemote; finishSelect does nothing while it is null.
     */
    private Remote selectedRemote;
    CustomDialog noPerfectCodeDialog,remoteSearchDialog;
    private AlertDialog alertDialog2;
    private PopupWindow popupWindow;
    TextView brandTextView;
    private RelativeLayout searchBgLayout;
    private MyViewPager viewPager;
    private LinearLayout noneLayout;
    /**
     * returnToBase becomes true after a successful local delete, and back navigation then restarts
     * BaseRemoteActivity instead of just finishing. addAcForPlug forces the appliance type to the
     * air-conditioner code.
     */
    private boolean returnToBase, addAcForPlug;
    private Button irHelpButton, diyButton;
    /**
     * Created at the end of onCreate, just before the first refreshRemoteCount, which needs it.
     */
    private OrderClient orderClient;
    /**
     * Builds a drop-down from DropDownMenuFactory. AUTO_MATCH forwards the scene id and the white
     * key style to AutoMatchRemoteActivity and then finishes this activity. DIY opens template
     * selection, and any other item does nothing.
     */
    private void showPopWindow(View anchor) {
        Logger.info(TAG, "showPopWindow.......");
        final ActionPopup popup = new ActionPopup(RemotesLibActivity.this, DropDownMenuFactory.getItems(), getWindow());
        popup.setActionListener(new ActionPopup.ActionListener() {
            @Override
            public void onAction(DropDownMenuFactory menu) {
                switch (menu) {
                    case AUTO_MATCH:
                        Intent intent = new Intent(RemotesLibActivity.this, AutoMatchRemoteActivity.class);
                        intent.putExtra("intent_params_scene_id", getIntent().getIntExtra("intent_params_scene_id", INVALID_ID));
                        intent.putExtra("intent_params_selected_remote_skin", KeyStyle.white.getValue());
                        RemotesLibActivity.this.startActivity(intent);
                        RemotesLibActivity.this.finish();
                        break;
                    case DIY:
                        RemotesLibActivity.this.openSelectTemplate();
                        break;
                }
            }
        });
        // A y offset of -7 pixels pulls the popup up so it overlaps the bottom edge of the anchor.
        popup.showAsDropDown(anchor, 0, -7);

    }
    /**
     * Builds a new dialog on each call; the close icon and the experience button both just dismiss
     * it.
     */
    private void showRegisterSuccessDialog() {
        final Dialog dialog = new Dialog(this, R.style.Dialog_No_Bg);
        View view = LayoutInflater.from(RemotesLibActivity.this).inflate(R.layout.dialog_register_success_sand,null);
        ImageView imageView = view.findViewById(R.id.img_close);
        Button button = view.findViewById(R.id.btn_experience);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }
    LoginWarnDialog loginWarnDialog;
    /**
     * The dialog is built once and reused. brandTextView is assigned only here, so the brand label
     * exists only after the first time the dialog opens.
     */
    private void showRemoteSearchDialog() {
        if (remoteSearchDialog == null) {
            final CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_remote_search, null);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rlayout_brand);
            brandTextView = (TextView) view.findViewById(R.id.text_type_brand);


            final EditText serialEdit = (EditText) view.findViewById(R.id.edit_serialnumber);
            Button searchButton = (Button) view.findViewById(R.id.btn_search);
            // Opens machine-type selection. searchPageInfo is filled later, when onEventMainThread
            // receives event code 402.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent().setClass(RemotesLibActivity.this,PureMachineTypeSelectActivity.class);
                    startActivity(intent);
                }
            });
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the brand first and the serial number second; either failure shows a
                    // toast and leaves the dialog open.
                    if (searchPageInfo == null) {
                        Toast.makeText(RemotesLibActivity.this, R.string.voice_tip_brand,Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(serialEdit.getText().toString())) {
                        Toast.makeText(RemotesLibActivity.this,R.string.DiyStepFourActivity_havnt_input_machine_serialnumber,Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Trims the serial and uses it as the keyword, makes searchPageInfo the active
                    // query and reloads the current tab. For example, label "X TV" with serial "
                    // ab12 " gives keyword "ab12" and search text "X TV ab12".
                    builder.dismiss();
                    searchPageInfo.setKeyword(serialEdit.getText().toString().trim());
                    pageInfo = searchPageInfo;
                    searchTextView.setText(brandTextView.getText() + " " +serialEdit.getText().toString().trim());
                    loadDefaultRemotes();
                }
            });
            builder.setView(view);
            remoteSearchDialog = builder.createWithStyle(R.style.MaterialDialogTop);
            // Pins the dialog to the top of the window, matching the MaterialDialogTop style.
            remoteSearchDialog.getWindow().setGravity(Gravity.TOP);
        }
        if (!remoteSearchDialog.isShowing()) {
            remoteSearchDialog.show();
        }

    }

    /**
     * Needs a current user, because getId is called without a null check. Only errcode 10000 with
     * a non-zero count updates remoteCount and shows the register-success dialog; any other result
     * is ignored.
     */
    private void fetchRemoteCount() {
        AreaClient client = new AreaClient(this);
        client.queryAreaRemoteCount(VariableManager.getInstance().getCurrentUser().getId(),
                new DeviceListener.ValueListener() {
                    @Override
                    public void onResult(int errcode, int value) {
                        if (errcode == 10000 && value != 0) {
                            remoteCount = value;
                            VariableManager.getInstance().setCurrentIndex(remoteCount);
                            RemotesLibActivity.this.showRegisterSuccessDialog();
                        }
                    }
                });
    }

    /**
     * On errcode 0, the message carries the deleted id so MSG_DELETE_OK can drop that row from
     * cloudAdapter. The message is skipped if the activity has already been destroyed.
     */
    private void deleteCloudRemote(final Remote remote) {
        final Message msg = new Message();

        RemoteClient client = new RemoteClient(this);
        client.deleteCloud(remote.getId(), new RemoteCallback.RemoteFetchResult() {

            @Override
            public void onResult(int errcode) {
                if (errcode == 0) {
                    msg.what = MSG_DELETE_OK;
                    msg.obj = remote.getId();
                } else {
                    msg.what = MSG_DELETE_FAILED;
                }
                if (!RemotesLibActivity.this.isDestroyed()) {
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * The message is brand name, type name, model and author name, with the literal "null" when
     * the remote has no author.
     */
    private void confirmDeleteRemote(final Remote remote) {
        final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.public_dialog_tittle_notice);

        StringBuffer sb = new StringBuffer();
        sb.append(getString(R.string.SearcheControllers_delete_ctr_msg) 
                + BrandUtil.getBrandName(remote.getBrand(),Language.getCurrent()) + " "
                + RemoteNameUtil.getTypeName(remote.getType()) 
                + getString(R.string.DownDiyActivity_download_notice_part_two) 
                + remote.getModel() + getString(R.string.SearcheControllers_ctr_producer)
                + (remote.getAuthor()==null?"null":remote.getAuthor().getName())
                + "\n");

        builder.setMessage(sb.toString());

        builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.setCancelable(false);
                // 删除选择的遥控器

                Remote realCtr = databaseHelper.getLocalRemote(remote.getId());
                Logger.info(TAG, "deleteLocalRemote...........####################...realCtr = " + JsonUtil.toJson(realCtr));
                // Only a successful database delete removes the row, clears the remote from
                // RemoteManager and the widget list, and sets returnToBase; a failure shows a
                // generic toast.
                if (databaseHelper.deleteRemote(realCtr)) {
                    // 清除遥控器状态
                    Logger.info(TAG, "清除遥控器状态");
                    localAdapter.remove(remote);
                    RemoteManager.getInstance().delete(realCtr);
                    returnToBase = true;
                    VariableManager.getInstance().removeWidgetRemoteId(remote.getId());
                    // When this removes the last stored remote, the app is flagged as having an
                    // empty remote config.
                    if (DbManager.getInstance().countRemotes() == 0) {
                        VariableManager.getInstance().setEmptyRemoteConfig(true);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Error !", Toast.LENGTH_LONG).show();
                }

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Gives each download a fresh random requestId. A missing user is sent as id 0, and the screen
     * parameters from ScreenUtil go along with the request.
     */
    private void downloadRemote(final Remote remote, final String remoteName) {
        requestId = UUID.randomUUID().toString();
        final Message msg_positive = new Message();
        String remoteId = remote.getId();

        RemoteClient client = new RemoteClient(this);
        client.fetchRemote(true, VariableManager.getInstance().getCurrentUser() == null ? 0 : VariableManager.getInstance().getCurrentUser().getId(), remoteId, 0, ScreenUtil.appParamP, ScreenUtil.appParamQ, 0, new RemoteCallback.RemoteAddResult() {

            @Override
            public void onResult(int errcode, Remote remoteDownloaded) {

                Message msg = new Message();

                // A success needs both errcode 0 and a body. The remote is stored in the database
                // first (save, then update), the row's download count is bumped for display, and
                // city, config, TV-remote and app-state data are updated.
                if (errcode == 0 && remoteDownloaded != null) {
                    Logger.info(TAG, "保存下载的数据..........................remote.model=" + remoteDownloaded.getModel());
                    Logger.info(TAG, "保存下载的数据..........................remote.keys=" + (remoteDownloaded.getKeys() == null ? "null" : remoteDownloaded.getKeys().size()));
                    RemoteNameUtil.saveRemote(remoteDownloaded);
                    databaseHelper.saveRemote(remoteDownloaded, false);
                    databaseHelper.updateRemote(remoteDownloaded);
                    remote.setDownload_count(remote.getDownload_count() + 1);
                    Logger.info(TAG, "设置结果消息类型 -> DOWNLOADED_REMOTE_OK");
                    msg.what = MSG_DOWNLOAD_OK;
                    msg.obj = remoteName;
                    saveCityRemote(remoteDownloaded.getId());
                    ConfigSyncManager.getInstance(getApplicationContext()).syncRemote(remoteDownloaded);
                    TvRemoteManager.getInstance(IControlApplication.getAppContext()).updateTvRemote(remoteDownloaded);
                    AppStateUtil.updateState(getApplicationContext());
                    AppStateUtil.updateRemoteState(getApplicationContext(), remoteDownloaded);
                    AppStateUtil.notifyStateChanged(getApplicationContext());
                    // Reads the stored copy back so finishSelect works with what the database now
                    // holds.
                    selectedRemote = databaseHelper.getRemoteById(remoteDownloaded.getId());

                } else {
                    if (errcode == RemoteCallback.RemoteAddResult.ADD_CODE_7001) {
                        msg.what = MSG_ERROR;
                    } else if (errcode == 6) {
                        msg.what = MSG_DOWNLOAD_FORBIDDEN;

                    } else {
                        msg.what = MSG_DOWNLOAD_ERROR;
                    }
                }

                Logger.error(TAG, "发送结果消息 -> msg.what=" + msg.what);

                // All UI work is left to the handler on the main looper, and the result is dropped
                // once the activity is destroyed.
                if (!RemotesLibActivity.this.isDestroyed()) {
                    handler.sendMessage(msg);
                }

            }
        });

    }

    /**
     * Called from the local list. A remote already in the database skips the network and goes
     * straight to MSG_FINISH_SELECT; otherwise it is fetched, stored and then finished.
     */
    private void selectCloudRemote(final Remote remote) {
        if (!loadingDialog.isShowing()) {
            Logger.verbose(TAG, "弹出等待对话框....................");
            loadingDialog.show();
        }
        // 判断如果本地已经存在此遥控器。直接弹出确认如果本地没有。 则下载再提示确认
        Remote remoteDB = DbManager.getInstance().getRemoteById(remote.getId());
        // Set before branching, so in the download path selectedRemote stays null until the
        // callback reloads it from the database.
        selectedRemote = remoteDB;
        if (remoteDB != null) {
            saveCityRemote(remoteDB.getId());
            Message msg = handler.obtainMessage(MSG_FINISH_SELECT);

            if (!RemotesLibActivity.this.isDestroyed()) {
                handler.sendMessage(msg);
            }
        } else {
            RemoteClient client = new RemoteClient(this);
            client.fetchRemote(true, VariableManager.getInstance().getCurrentUser() == null ? 0 : VariableManager.getInstance().getCurrentUser().getId(), remote.getId(), 0, ScreenUtil.appParamP, ScreenUtil.appParamQ, 0, new RemoteCallback.RemoteAddResult() {

                @Override
                public void onResult(int errcode, Remote remoteDownloaded) {

                    Message msg = null;
                    // errcode 0 with no body is treated as a download error. ADD_CODE_7001 and
                    // errcode 6 map the same way as in downloadRemote.
                    if (errcode == 0) {
                        if (remoteDownloaded != null) {
                            Logger.info(TAG, "保存下载的数据..........................remote.machine=" + remoteDownloaded.getType());
                            Logger.info(TAG, "保存下载的数据..........................remote.model=" + remoteDownloaded.getModel());
                            Logger.info(TAG, "保存下载的数据..........................remote.keys=" + (remoteDownloaded.getKeys() == null ? "null" : remoteDownloaded.getKeys().size()));

                            RemoteNameUtil.saveRemote(remoteDownloaded);
                            // Unlike downloadRemote, this path also registers the remote with
                            // RemoteManager before it is written to the database.
                            RemoteManager.getInstance().saveRemote(remoteDownloaded);
                            // The message is taken here but sent only after every save below, so
                            // finishSelect runs on fully stored data.
                            msg = handler.obtainMessage(MSG_FINISH_SELECT);
                            databaseHelper.saveRemote(remoteDownloaded, false);
                            databaseHelper.updateRemote(remoteDownloaded);
                            saveCityRemote(remoteDownloaded.getId());
                            ConfigSyncManager.getInstance(getApplicationContext()).syncRemote(remoteDownloaded);
                            TvRemoteManager.getInstance(IControlApplication.getAppContext()).updateTvRemote(remoteDownloaded);
                            AppStateUtil.updateState(getApplicationContext());
                            AppStateUtil.notifyStateChanged(getApplicationContext());
                            selectedRemote = databaseHelper.getRemoteById(remoteDownloaded.getId());

                        } else {
                            msg = handler.obtainMessage(MSG_DOWNLOAD_ERROR);
                        }
                    } else if (errcode == RemoteCallback.RemoteAddResult.ADD_CODE_7001) {
                        msg = handler.obtainMessage(MSG_ERROR);
                    } else if (errcode == 6) {
                        msg = handler.obtainMessage(MSG_DOWNLOAD_FORBIDDEN);
                    } else {
                        msg = handler.obtainMessage(MSG_DOWNLOAD_ERROR);
                    }

                    if (!RemotesLibActivity.this.isDestroyed()) {
                        handler.sendMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * Three outcomes. With no scene, it opens AddSceneActivity for the remote. If the scene
     * already holds the same id, it asks for a new name. Otherwise it adds the remote to the scene
     * and opens it.
     */
    private void finishSelect() {
        if (selectedRemote == null) {
            return;
        }
        Logger.warn(TAG, "finishSelect...........Device = " + SystemUtils.getDeviceModel());
        SystemUtils.getDeviceModel().contains("X6");
        if (scene == null && selectedRemote != null) {
            Intent intentAddScene = new Intent(RemotesLibActivity.this, AddSceneActivity.class);
            intentAddScene.putExtra("intent_params_selected_remote_id", selectedRemote.getId());
            RemoteManager.getInstance().saveRemote(selectedRemote);
            // Control mode follows the device connection: local when no device is connected, cloud
            // when one is.
            if (!DeviceManager.getInstance().isDeviceConnected()) {
                ControllerModeUtil.setRemoteLocal(selectedRemote.getId());
            } else {
                ControllerModeUtil.setRemoteCloud(selectedRemote.getId());
            }
            IControlApplication.getInstance().markFirstAddRemote();
            startActivity(intentAddScene);
            RemotesLibActivity.this.finish();
            return;
        }

        List<Remote> remotes = scene.getRemotes();
        boolean hasRemote = false;
        // Duplicate check compares ids only. For example, a scene holding id "a1" matches a
        // selected remote whose id is also "a1", whatever their names.
        for (Remote remote : remotes) {
            if (remote.getId().equals(selectedRemote.getId())) {
                hasRemote = true;
                break;
            }
        }
        if (hasRemote) {
            IControlApplication.getInstance().setFirstAddRemoteDone();
            CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.repeat_remote_download, null);
            final EditText nameEdit = view.findViewById(R.id.EditView_dialog_repeat_remote);
            builder.setTitle(R.string.public_dialog_tittle_notice);
            builder.setView(view);
            // The okButtonText button renames and reopens the scene, and the cancelButtonText
            // button returns RESULT_CANCELED and finishes.
            builder.setNegativeButton(okButtonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A null or blank name only shows a toast and returns before dismiss; nothing
                    // is renamed.
                    if (nameEdit.getText() == null || nameEdit.getText().toString().trim().equals("")) {
                        Toast.makeText(RemotesLibActivity.this, R.string.notice_rename_remote_empty, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectedRemote.setName(nameEdit.getText().toString().trim());

                    DbManager.getInstance().updateRemoteInScene(scene, selectedRemote);
                    RemoteDataManager.INSTANCE.notifyDataChanged(1);
                    RemotesLibActivity.this.openBaseRemote(scene);
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(cancelButtonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RemotesLibActivity.this.setResult(RESULT_CANCELED);

                    finish();
                }
            });

            builder.create().show();
            return;
        }

        // Writes the remote through three database calls, links it to the scene, and notifies data
        // listeners with code 2; a rename uses code 1.
        databaseHelper.insertRemote(selectedRemote);
        databaseHelper.addRemote(selectedRemote);
        databaseHelper.addRemoteToScene(scene, selectedRemote);
        RemoteDataManager.INSTANCE.notifyDataChanged(2);
        Logger.debug(TAG, "finishSelect..################.........scene = " + scene + "....scene.name = " + scene.getName() + ",scene.remote.size = " + scene.getRemotes().size());
        // Records the remote under the displayed scene id; openBaseRemote records it again under
        // scene.getNo().
        appInstance.saveRoomRemoteId(IControlApplication.peekInstance().getDisplayedSceneId(),
                selectedRemote.getId());
        IControlApplication.peekInstance().saveDisplayedRemoteType(0);

        // Type 2 remotes may also need RemoteManager's own scene link, which it decides through
        // needAddToScene.
        if (selectedRemote.getType() == 2 && RemoteManager.getInstance().needAddToScene(selectedRemote)) {
            RemoteManager.getInstance().addRemoteToScene(scene, selectedRemote);
        }
        openBaseRemote(scene);
        Logger.debug(TAG, "发送刷新场景信息textview的广播,scene_id = " + scene.getNo());
    }

    /**
     * Runs only when the app is ready and a user exists. Success here is errcode 0, whereas
     * fetchRemoteCount expects 10000.
     */
    private void refreshRemoteCount() {
        if (VariableManager.getInstance().isAppReady() && VariableManager.getInstance().getCurrentUser() != null) {
            orderClient.queryRemoteCount(VariableManager.getInstance().getCurrentUser().getId(), new DeviceCallback.StatsCallback() {
                @Override
                public void onResult(int errcode, int result) {
                    if (errcode == 0) {
                        remoteCount = result;
                        VariableManager.getInstance().setCurrentIndex(remoteCount);
                    }
                }
            });
        }
    }

    /**
     * Adds up the position list sizes of all keys, skipping null keys and null position lists; a
     * null remote or key list gives 0. For example, keys holding 2, null and 3 positions give 5.
     */
    private int countKeyPositions(Remote remote) {
        int keyPositions = 0;

        if (remote != null && remote.getKeys() != null) {

            for (RemoteKey rk : remote.getKeys()) {

                if (rk == null || rk.getPositions() == null) {
                    continue;
                }

                keyPositions += rk.getPositions().size();
            }
        }
        return keyPositions;
    }

    /**
     * Needs a non-null selectedRemote. It records the room's remote, sets control mode 3 and the
     * local or cloud mode, and marks a first add when RemoteManager holds exactly one remote. Then
     * it opens BaseRemoteActivity with CLEAR_TOP and finishes.
     */
    private void openBaseRemote(Scene scene) {
        Intent intent = new Intent(RemotesLibActivity.this, BaseRemoteActivity.class);
        appInstance
                .saveRoomRemoteId(scene.getNo(),
                        selectedRemote.getId());
        IControlApplication.peekInstance()
                .saveDisplayedRemoteType(0);
        ControlModeManager.getInstance().setMode(3);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!DeviceManager.getInstance().isDeviceConnected()) {
            ControllerModeUtil.setRemoteLocal(selectedRemote.getId());
        } else {
            ControllerModeUtil.setRemoteCloud(selectedRemote.getId());
        }
        if (RemoteManager.getInstance().getAllRemotes().size() == 1) {
            IControlApplication.getInstance().markFirstAddRemote();
        }
        RemotesLibActivity.this.startActivity(intent);
        RemotesLibActivity.this.finish();
    }

    private void dismissLoginWarn() {
        if (loginWarnDialog != null && loginWarnDialog.isShowing()) {
            loginWarnDialog.dismiss();
        }
    }

    /**
     * Clicking a row shows a confirm dialog. The text depends on whether a stored remote already
     * has the same name, and confirming starts downloadRemote with that name.
     */
    private void setupCloudListView() {
        // 点击事件
        cloudAdapter = new RemoteListAdapter5(this);
        cloudListView.setAdapter(cloudAdapter);
        cloudListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                final Remote remote = cloudAdapter.getRemote(position);

                // Rows with no remote or no id are placeholders and ignore clicks.
                if (remote == null || remote.getId() == null) {
                    // 空白行
                    return;
                }

                // A remote with nice equal to 1 needs a ready app and a logged-in user; otherwise
                // only the login warning appears.
                if ((!VariableManager.getInstance().isAppReady() || VariableManager.getInstance().getCurrentUser() == null) && remote.getNice() == 1) {
                    showLoginWarn();
                    return;
                }

                final String remoteName = databaseHelper
                        .getExistingRemoteName(remote);
                final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
                        RemotesLibActivity.this);

                Language lang = Language.getCurrent();

                builder.setTitle(R.string.public_dialog_tittle_notice);

                if (remoteName != null && !remoteName.equals("")) {
                    // 显示已下载的通知
                    String info = BrandUtil.getBrandName(remote.getBrand(), lang) + " " 
                            + remote.getModel() + " " + getString(R.string.DownDiyActivity_ctr_exist_notice);
                    // Remarks are appended only when they contain something other than whitespace.
                    if (remote.getRemarks() != null && !remote.getRemarks().trim().equals("")) {
                        info += "\n\n" + getString(R.string.public_remarks) + "：\n" + remote.getRemarks();
                    }
                    builder.setMessage(info);
                } else {
                    // 显示遥控器下载通知
                    String info = null;

                    // Types -1 and 0 have no type name, so it is left out of the notice; every
                    // other type puts its name right after the brand.
                    if (remote.getType() == -1 || remote.getType() == 0) {
                        info = getString(R.string.DownDiyActivity_download_notice_part_one)
                                + " "
                                + BrandUtil.getBrandName(remote.getBrand(), lang)
                                + getString(R.string.DownDiyActivity_download_notice_part_two)
                                + " " + remote.getModel()
                                + getString(R.string.DownDiyActivity_download_notice_part_three);
                    } else {
                        info = getString(R.string.DownDiyActivity_download_notice_part_one)
                                + " "
                                + BrandUtil.getBrandName(remote.getBrand(), lang)
                                + RemoteNameUtil.getTypeName(remote.getType())
                                + getString(R.string.DownDiyActivity_download_notice_part_two)
                                + " " + remote.getModel()
                                + getString(R.string.DownDiyActivity_download_notice_part_three);
                    }
                    if (remote.getRemarks() != null && !remote.getRemarks().trim().equals("")) {
                        info += "\n\n" + getString(R.string.public_remarks) + "：\n" + remote.getRemarks();
                    }
                    builder.setMessage(info);
                }
                // 设置确认操作
                builder.setPositiveButton(okButtonText, (dialog, which) -> {
                    Logger.verbose(TAG, "弹出等待对话框....................");
                    // Shows the loading dialog before the request; the handler dismisses it when
                    // any result message arrives.
                    loadingDialog.show();
                    downloadRemote(remote, remoteName);
                    dialog.dismiss();
                });

                // 设置取消操作
                builder.setNegativeButton(cancelButtonText, null);

                builder.create().show();

            }
        });
    }

    private void setupLocalListView() {
        Logger.info(TAG, "intLocalRemoteListView........listview_remotes_local 添加bootview........###########################");
        // 点击选择本地遥控器
        Logger.warn(TAG, "RemotesLibActivity..............addFooterView......");

        // Long press reads the Remote from the row view's tag holder, not from the adapter
        // position. Returning true consumes the press so no normal click follows.
        localListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(
                            AdapterView<?> parent,
                            View view,
                            int position, long id) {
                        Logger.debug(TAG, "intLocalRemoteListView.....listview_remotes_local....OnItemLong....长按可删除");
                        final RemoteLocalAdapter.RemoteViewHolder holder = (RemoteLocalAdapter.RemoteViewHolder) view
                                .getTag();
                        final Remote remote = holder.remote;

                        Logger.verbose(TAG, "remote.getCtr_source_type()=" + remote.getCtr_source_type());
                        // Remotes whose source is RemoteCtrSource._default are never offered for
                        // deletion.
                        if (remote.getCtr_source_type() == RemoteCtrSource._default.getCode()) {
                            // 基础遥控器禁删。
                            return true;
                        }
                        confirmDeleteRemote(remote);
                        return true;
                    }
                });

        // Normal click shows brand, type and model in a confirm dialog; confirming hands the
        // remote to selectCloudRemote.
        localListView.setOnItemClickListener(new SingleItemClickListener() {

            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.verbose(TAG, "intLocalRemoteListView.....listview_remotes_local....OnItemClick....点击选中遥控器");

                final Remote remote = localAdapter.getRemote(position);

                if (remote == null || remote.getId() == null) {
                    // 空白行
                    return;
                }
                final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(RemotesLibActivity.this);
                Language lang = Language.getCurrent();
                String info = null;

                if (remote.getType() == -1 || remote.getType() == 0) {
                    info = BrandUtil.getBrandName(remote.getBrand(), lang)
                            + getString(R.string.DownDiyActivity_download_notice_part_two)
                            + " " + remote.getModel();
                } else {
                    info = BrandUtil.getBrandName(remote.getBrand(), lang)
                            + RemoteNameUtil.getTypeName(remote.getType()) 
                            + getString(R.string.DownDiyActivity_download_notice_part_two) 
                            + " " + remote.getModel();
                }

                builder.setTitle(R.string.public_dialog_tittle_notice);
                builder.setMessage(info);

                // 设置确认操作
                builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.info(TAG, "确认选择 " + BrandUtil.getBrandName(remote.getBrand(),Language.getCurrent()) + "的遥控器");

                        builder.setCancelable(false);

                        selectCloudRemote(remote);

                        dialog.dismiss();

                    }
                });
                // 设置取消操作
                builder.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * True when the user is the author and nobody else modified the remote (modifier 0 or the
     * user), or when the user is the last modifier. For example, user 5 with author 5 and modifier
     * 7 gives false, while user 7 gives true.
     */
    private boolean isMyRemote(Remote remote) {
        // If the app is ready, a current user must exist, because its id is read without a null
        // check.
        if (!VariableManager.getInstance().isAppReady()) {
            return false;
        }
        long user_id = VariableManager.getInstance().getCurrentUser().getId();
        long author_id = remote.getAuthor_id();
        long mender_id = remote.getModifier_id();

        Logger.info(TAG, "isMyRemote..................user_id = " + user_id + ",author_id = " + author_id + ",mender_id = " + mender_id);

        if (user_id == author_id && (mender_id == 0 || mender_id == user_id)) {
            return true;
        } else if (mender_id == user_id) {
            return true;
        }

        return false;
    }

    /**
     * Forwards the machine type (default 0) and the brand JSON from this activity's intent, then
     * finishes.
     */
    private void openSelectTemplate() {
        Intent intent = new Intent(RemotesLibActivity.this,
                SelectTemplateActivity.class);
        intent.putExtra("intent_params_machine_type",getIntent().getIntExtra("intent_params_machine_type",0));
        intent.putExtra("intent_params_brand_json",getIntent().getStringExtra("intent_params_brand_json"));
        Logger.debug(TAG, "...........INTENT_PARAMS_BRAND_JSON = " + getIntent().getStringExtra("intent_params_brand_json"));
        startActivity(intent);
        RemotesLibActivity.this.finish();
    }

    /**
     * Hides the empty view and shows the loading dialog. For LOCAL it resets the list and names
     * and starts a threaded load; for CLOUD it clears the list and starts a search whose result
     * replaces the adapter contents.
     */
    private void loadDefaultRemotes() {
        if (pageInfo == null) {
            return;
        }
        noneLayout.setVisibility(View.GONE);
        Logger.info(TAG, "loadDefaultRemotes...........pageInfo = " + pageInfo);
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this,R.style.CustomProgressDialog);
        }
        if (!loadingDialog.isShowing()) {
            Logger.verbose(TAG, "弹出等待对话框....................");
            loadingDialog.show();
        }

        if (sourceMode == SearchSource.LOCAL) {
            Logger.verbose(TAG, "loadDefaultRemotes....................搜索本地库.....");

            cloudListView.setVisibility(View.GONE);
            localListView.setVisibility(View.VISIBLE);
            if (localAdapter != null) {
                localRemotes.clear();
                localAdapter.clear();
            }
            // netHelper receives the query before loadRemotes runs, and the load relies on it
            // already being there.
            netHelper.search(pageInfo);
            localRemoteNames.clear();
            List<String> names = databaseHelper.getLocalRemoteNames();
            if (names != null) {
                localRemoteNames.addAll(names);
            }
            loadRemotes(true);
        } else {
            Logger.verbose(TAG, "loadDefaultRemotes....................用户库.....");

            cloudListView.setVisibility(View.VISIBLE);
            localListView.setVisibility(View.GONE);
            if (cloudAdapter != null) {
                cloudRemotes.clear();
                cloudAdapter.clearAdapter();
            }

            searchRemotes(pageInfo, true);
        }
    }

    /**
     * Starts a new thread per call. Both sources post MSG_LOCAL_LOADED with the list, or
     * MSG_LOCAL_EMPTY for null or empty, so either way the result is appended to localRemotes.
     */
    private void loadRemotes(final boolean isLocal) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (isLocal) {
                    netHelper.loadLocalRemotes(
                            new RemoteNetHelper.RemoteListCallback() {

                                @Override
                                public void onResult(List<Remote> remotes) {
                                    if (remotes != null && !remotes.isEmpty()) {
                                        Message msg = handler.obtainMessage(MSG_LOCAL_LOADED);
                                        msg.obj = remotes;
                                        if (!RemotesLibActivity.this.isDestroyed()) {
                                            handler.sendMessage(msg);
                                        }
                                    } else {
                                        Message msg = handler.obtainMessage(MSG_LOCAL_EMPTY);
                                        if (!RemotesLibActivity.this.isDestroyed()) {
                                            handler.sendMessage(msg);
                                        }
                                    }
                                }
                            });
                } else {
                    netHelper
                            .loadCloudRemotes(new RemoteNetHelper.RemoteListCallback() {

                                @Override
                                public void onResult(List<Remote> remotes) {
                                    if (remotes != null && !remotes.isEmpty()) {
                                        // Only the cloud branch stores the names of the remotes it
                                        // loaded.
                                        RemoteNameUtil.saveRemotes(remotes);
                                        Message msg = handler.obtainMessage(MSG_LOCAL_LOADED);
                                        msg.obj = remotes;
                                        if (!RemotesLibActivity.this.isDestroyed()) {
                                            handler.sendMessage(msg);
                                        }
                                    } else {
                                        Message msg = handler.obtainMessage(MSG_LOCAL_EMPTY);
                                        if (!RemotesLibActivity.this.isDestroyed()) {
                                            handler.sendMessage(msg);
                                        }
                                    }
                                }

                            });
                }
            }
        }).start();
    }

    /**
     * Runs only when the intent carries a city id greater than 0; it maps the remote id to the
     * current location.
     */
    private void saveCityRemote(String remoteId) {
        if (getIntent().getIntExtra("intent_params_city_id", -1) > 0) {
            LocationInfo locationInfo = VariableManager.getCurrentLocation(this);
            VariableManager.getInstance().saveStbLocationMap(remoteId, locationInfo);
        }
    }

    /**
     * Copies cloudAdapter's page number into info, which changes the caller's PageInfo (usually
     * the pageInfo field). cloudAdapter must already exist, which setupCloudListView ensures.
     */
    private void searchRemotes(PageInfo info, final boolean need_back) {
        Logger.info(TAG, "生成pageInfo...@@@@@@@@@@@");
        PageInfo pageInfo = cloudAdapter.getPageInfo();
        cloudRemotes.clear();

        RemoteCallback request = new RemoteClient(this);
        info.setPage(pageInfo.getPage());
        request.searchRemotes(info, new RemoteCallback.SearchCallback() {

            @Override
            public void onResult(int errcode, List<Remote> remote) {
                Logger.debug(TAG, "searchDiy onSearchDone ----------- errcode:" + errcode + ",remomte:" + remote);
                Message msg = new Message();
                // need_back picks between replacing the list (MSG_CLOUD_SEARCH_OK) and appending
                // to it (MSG_CLOUD_PAGE_OK); a failure or null list posts -1.
                if (errcode == 0 && remote != null) {
                    RemoteNameUtil.saveRemotes(remote);
                    if (need_back) {
                        msg.what = MSG_CLOUD_SEARCH_OK;
                        Logger.info(TAG, "获取遥控器数据成功.........");
                    } else {
                        msg.what = MSG_CLOUD_PAGE_OK;
                    }
                    cloudRemotes.addAll(remote);
                } else {
                    msg.what = -1;
                }
                if (!RemotesLibActivity.this.isDestroyed()) {
                    handler.sendMessage(msg);
                }
            }

        });
    }

    /**
     * Built once. Account login is started for a result under REQUEST_LOGIN, and third-party login
     * goes through thirdPartyLogin.
     */
    private void showLoginWarn() {
        if (loginWarnDialog == null) {
            loginWarnDialog = new LoginWarnDialog(this);
            loginWarnDialog.setLoginListener(new LoginWarnDialog.LoginListener() {
                @Override
                public void onAccountLogin() {
                    Intent intent = new Intent(RemotesLibActivity.this, TiQiaLoginActivity.class);
                    intent.putExtra("where_going_after_login", TiQiaLoginActivity.WHERE_FINISH_WITH_OK);
                    RemotesLibActivity.this.startActivityForResult(intent, REQUEST_LOGIN);
                }

                @Override
                public void onThirdPartyLogin() {
                    thirdPartyLogin(RemotesLibActivity.this);
                }
            });
        }
        if (!loginWarnDialog.isShowing()) {
            loginWarnDialog.show();
        }
    }

    /**
     * Asks ShareHelper for authorization. A cancel or error shows the failure toast; a success
     * sends the returned profile to LoginClient.
     */
    public void thirdPartyLogin(final Activity activity) {
        new ShareHelper(activity).authorize(activity, new UMAuthListener() {
            @Override
            public void onCancel(SHARE_MEDIA media, int action) {
                Toast.makeText(activity, R.string.TiQiaLoginActivity_notice_login_failure, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {
                ThirdPartyUser user = new ThirdPartyUser();
                user.setName(data.get("name"));
                user.setOpenid(data.get("openid"));
                user.setPortrait(data.get("profile_image_url"));
                user.setUnionid(data.get("unionid"));
                user.setOpenid(data.get("openid"));
                // Any gender value other than the one fixed string, including a missing value,
                // gives 1; only an exact match gives 0.
                user.setSex(!"男".equals(data.get("gender")) ? 1 : 0);
                user.setUser_id(VariableManager.getInstance().getCurrentUser() == null ? 0 : VariableManager.getInstance().getCurrentUser().getId());
                new LoginClient(IControlApplication.getAppContext())
                        .loginByThirdParty(user, VariableManager.getInstance().getClientId(), new LoginCallback.LoginResult() {
                    @Override
                    public void onLoginResult(int errcode, String message, UserInfo userInfo) {
                        if (errcode == 0 && userInfo != null) {
                            VariableManager.getInstance().setLoggedIn(true);
                            VariableManager.getInstance().setCurrentUser(userInfo);
                            // Saves the phone number as the login account when present, otherwise
                            // the email; if both are empty, nothing is saved.
                            if (userInfo.getPhone() != null && userInfo.getPhone().length() > 0) {
                                IControlApplication.peekInstance().saveLoginAccount(userInfo.getPhone());
                            } else if (userInfo.getEmail() != null && userInfo.getEmail().length() > 0) {
                                IControlApplication.peekInstance().saveLoginAccount(userInfo.getEmail());
                            }
                            // Reloads the remote, smart-scene and free-goods data for the new user
                            // before dismissing the warning.
                            RemoteManager.getInstance().reloadData();
                            RemoteDataManager.INSTANCE.refresh();
                            AppExecutors.getInstance().executor().execute(new SmartSceneTask(true));
                            FreeGoodsDataManager.getInstance().refresh(new DeviceCallback.SimpleCallback() {
                                @Override
                                public void onResult(int errcode) {
                                }
                            });
                            SmartSceneData.getInstance().reload();
                            dismissLoginWarn();
                            Toast.makeText(activity, R.string.TiQiaLoginActivity_notice_login_success, Toast.LENGTH_SHORT).show();
                            // Takes RemoteManager's current scene, while onActivityResult looks
                            // the scene up again from the intent id.
                            scene = RemoteManager.getInstance().getCurrentScene();
                            refreshRemoteCount();
                            fetchRemoteCount();
                            return;
                        }
                        // Codes 21040 and any unlisted code show the login-failure toast; 21072
                        // shows the account-deleted toast.
                        if (errcode == 21040) {
                            Toast.makeText(activity, R.string.TiQiaLoginActivity_notice_login_failure, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (errcode == 21072) {
                            Toast.makeText(activity, R.string.account_deleted, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(activity, R.string.TiQiaLoginActivity_notice_login_failure, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA media, int action, Throwable t) {
                Toast.makeText(activity, R.string.TiQiaLoginActivity_notice_login_failure, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart(SHARE_MEDIA media) {
            }
        });
    }

    /**
     * Called by onCreate after sourceMode is set. It builds both ListViews in code with the local
     * list as page 0, wires tabs, list clicks, buttons and the handler, and finds searchTextView,
     * which onCreate writes to next.
     */
    @Override
    protected void initContentView() {
        TextView localTab = (TextView) findViewById(R.id.txt_search_remote_local);
        TextView cloudTab = (TextView) findViewById(R.id.txt_search_remote_cloud);
        localListView = new ListView(this);
        cloudListView = new ListView(this);
        localListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                // Loads more when scrolling stops with the last row visible; with 30 rows, a last
                // visible position of 29 triggers it.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadingDialog.show();
                    // Loads the next local page with isLocal false, so the cloud call's results
                    // are appended to localRemotes.
                    loadRemotes(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        cloudListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    String key = searchTextView.getText().toString();
                    loadingDialog.show();
                    // Requests the next page into the cloud list, which the handler appends.
                    searchRemotes(pageInfo, false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        // Dividers are 12 dp on the local list and 9 dp, transparent, on the cloud list.
        int height = ScreenUtil.dpToPx(this, 12.0f);
        localListView.setDivider(new ColorDrawable(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.list_divider)));
        localListView.setDividerHeight(height);

        // 遥控器下载列表控件属性
        height = ScreenUtil.dpToPx(this, 9.0f);
        cloudListView.setDivider(new ColorDrawable(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.transparent)));
        cloudListView.setDividerHeight(height);
        cloudListView.setCacheColorHint(0);
        localListView.setCacheColorHint(0);
        cloudListView.setSelector(getResources().getDrawable(R.drawable.selector_list_item));
        localListView.setSelector(getResources().getDrawable(R.drawable.selector_list_item));
        viewPager = (MyViewPager) findViewById(R.id.vp_container);
        List views = new ArrayList<View>();
        views.add(localListView);
        views.add(cloudListView);
        viewPager.setAdapter(new ViewListPagerAdapter(views));
        // Page and tab styling start from sourceMode. The page listener is attached after this
        // setCurrentItem, so it does not reload here; onCreate's loadDefaultRemotes does the first
        // load.
        if (sourceMode == SearchSource.LOCAL) {
            findViewById(R.id.txt_local_control_line).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_web_control_line).setVisibility(View.GONE);
            localTab.setTextColor(ContextCompat.getColor(this, R.color.white));
            cloudTab.setTextColor(ContextCompat.getColor(this, R.color.color_80_ffffff));
            viewPager.setCurrentItem(0);
        } else {
            findViewById(R.id.txt_local_control_line).setVisibility(View.GONE);
            findViewById(R.id.txt_web_control_line).setVisibility(View.VISIBLE);
            localTab.setTextColor(ContextCompat.getColor(this, R.color.color_80_ffffff));
            cloudTab.setTextColor(ContextCompat.getColor(this, R.color.white));
            viewPager.setCurrentItem(1);
        }
        viewPager.setCanMove(true);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Restyles the tabs, switches sourceMode and reloads only when the page really
                // changes source.
                if (position == 0) {
                    if (sourceMode != SearchSource.LOCAL) {
                        findViewById(R.id.txt_local_control_line).setVisibility(View.VISIBLE);
                        findViewById(R.id.txt_web_control_line).setVisibility(View.GONE);
                        localTab.setTextColor(ContextCompat.getColor(RemotesLibActivity.this, R.color.white));
                        cloudTab.setTextColor(ContextCompat.getColor(RemotesLibActivity.this, R.color.color_80_ffffff));
                        sourceMode = SearchSource.LOCAL;
                        cloudListView.setVisibility(View.GONE);
                        localListView.setVisibility(View.VISIBLE);
                        String key = searchTextView.getText().toString();
                        loadDefaultRemotes();
                    }
                } else {
                    if (sourceMode != SearchSource.CLOUD) {
                        findViewById(R.id.txt_web_control_line).setVisibility(View.VISIBLE);
                        findViewById(R.id.txt_local_control_line).setVisibility(View.GONE);
                        localTab.setTextColor(ContextCompat.getColor(RemotesLibActivity.this, R.color.color_80_ffffff));
                        cloudTab.setTextColor(ContextCompat.getColor(RemotesLibActivity.this, R.color.white));
                        sourceMode = SearchSource.CLOUD;
                        cloudListView.setVisibility(View.VISIBLE);
                        localListView.setVisibility(View.GONE);
                        String key = searchTextView.getText().toString();
                        loadDefaultRemotes();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        cloudTab.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        localTab.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        setupLocalListView();
        setupCloudListView();
        // Each message first dismisses the loading dialog and then updates state; nothing happens
        // after the activity is destroyed.
        handler = new Handler(Looper.getMainLooper()) {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                if (!RemotesLibActivity.this.isDestroyed()) {
                    Logger.verbose(TAG, "handleMessage............msg.what = " + msg.what);
                    if (loadingDialog != null) {
                        Logger.warn(TAG, "handleMessage......取消等待弹窗......mDialog.dismiss()");
                        loadingDialog.dismiss();
                    }
                    switch (msg.what) {
                        // The first non-empty page creates the adapter over localRemotes and
                        // localRemoteNames; later pages only notify it.
                        case MSG_LOCAL_LOADED:
                            List<Remote> remotes = (List<Remote>) msg.obj;
                            RemotesLibActivity.this.localRemotes.addAll(remotes);
                            if (!localRemotes.isEmpty()) {
                                noneLayout.setVisibility(View.GONE);
                                if (localAdapter == null) {
                                    if (RemotesLibActivity.this.noneLayout.getVisibility() == View.VISIBLE) {
                                        RemotesLibActivity.this.noneLayout.setVisibility(View.GONE);
                                    }
                                    localAdapter = new RemoteLocalAdapter(RemotesLibActivity.this, localRemotes, localRemoteNames);
                                    localListView.setAdapter(localAdapter);
                                } else {
                                    localAdapter.notifyDataChanged();
                                }
                                noneLayout.setVisibility(View.GONE);
                            } else {
                                noneLayout.setVisibility(View.VISIBLE);
                            }
                            break;
                        case MSG_LOCAL_EMPTY:
                            // The empty view appears only when nothing has loaded yet, so an empty
                            // later page keeps the rows already shown.
                            if (localRemotes.isEmpty()) {
                                noneLayout.setVisibility(View.VISIBLE);
                            } else {
                                if ((localRemotes.size()) % PAGE_SIZE > 0) {
                                    noneLayout.setVisibility(View.GONE);
                                } else {
                                    noneLayout.setVisibility(View.GONE);
                                }
                            }
                            break;
                        case MSG_FINISH_SELECT:
                            finishSelect();
                            break;
                        case MSG_MATCH_FAILED:
                            Toast.makeText(getApplicationContext(),R.string.auto_match_test_more_download_failure,
                                    Toast.LENGTH_LONG).show();
                            break;

                        case MSG_FORBIDDEN:
                            Toast.makeText(getApplicationContext(),R.string.DownDiyActivity_download_forbidden,
                                    Toast.LENGTH_LONG).show();
                            break;

                        // Replaces the cloud list. If the first hit has nice other than 1, the
                        // search text is not empty and the language is simplified Chinese, it
                        // suggests building a remote.
                        case MSG_CLOUD_SEARCH_OK:
                            cloudAdapter.updateRemotes(cloudRemotes);
                            if (cloudRemotes.isEmpty()) {
                                noneLayout.setVisibility(View.VISIBLE);
                            }
                            if (!cloudRemotes.isEmpty() && cloudRemotes.get(0).getNice() != 1) {
                                if (!TextUtils.isEmpty(searchTextView.getText()) && Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
                                    showNonePerfectCodeDialog();
                                }
                            }
                            break;
                        case MSG_CLOUD_PAGE_OK:
                            cloudAdapter.appendRemotes(cloudRemotes);
                            if (cloudAdapter.getCount() > 0) {
                                noneLayout.setVisibility(View.GONE);
                            } else {
                                noneLayout.setVisibility(View.VISIBLE);
                            }
                            break;
                        // A failed search shows the empty view only when the list has no rows at
                        // all.
                        case -1:
                            if (cloudAdapter.getCount() == 0) {
                                noneLayout.setVisibility(View.VISIBLE);
                            }
                            break;
                        case MSG_NET_ERROR:
                            Toast.makeText(getApplicationContext(), R.string.webservice_base_msg_net_trasation_exception, Toast.LENGTH_LONG).show();
                            break;
                        case MSG_DOWNLOAD_OK:
                            Logger.debug(TAG, "downLoadHandler...............msg -> DOWNLOADED_REMOTE_OK");
                            RemotesLibActivity.this.finishSelect();
                            break;

                        case MSG_ERROR:
                            Toast.makeText(getApplicationContext(), R.string.DownDiyActivity_download_error, Toast.LENGTH_SHORT).show();
                            break;
                        case MSG_DOWNLOAD_ERROR:
                            Toast.makeText(getApplicationContext(), R.string.DownDiyActivity_download_error, Toast.LENGTH_SHORT).show();
                            break;
                        case MSG_DOWNLOAD_FORBIDDEN:
                            Toast.makeText(getApplicationContext(), R.string.DownDiyActivity_download_forbidden, Toast.LENGTH_SHORT).show();
                            break;

                        case MSG_DELETE_OK:
                            Toast.makeText(getApplicationContext(), R.string.DownDiyActivity_delete_success, Toast.LENGTH_LONG).show();
                            //删除diy下载
                            cloudAdapter.removeRemote((String) msg.obj);
                            break;
                        case MSG_DELETE_FAILED:
                            Toast.makeText(getApplicationContext(), R.string.DownDiyActivity_delete_failure, Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }

        };
        noneLayout = (LinearLayout) findViewById(R.id.rlayout_none);
        irHelpButton = findViewById(R.id.btn_ir_help);
        diyButton = findViewById(R.id.btn_to_diy);
        // The IR-help entry appears only for simplified Chinese; other languages hide it and
        // relabel the DIY button.
        if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
            irHelpButton.setVisibility(View.VISIBLE);
        } else {
            irHelpButton.setVisibility(View.GONE);
            diyButton.setText(R.string.public_diy);
        }
        diyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectTemplate();
            }
        });
        irHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without login this goes to login using IxtetroQrCodeScanActivity.REQUEST_LOGIN,
                // not this class's REQUEST_LOGIN.
                if (VariableManager.getInstance().isAppReady() && VariableManager.getInstance().getCurrentUser() != null) {
                    // A ready app with a current user goes straight to IR help.
                    Intent intent = new Intent(RemotesLibActivity.this, IrHelpMainActivity.class);
                    RemotesLibActivity.this.startActivity(intent);
                } else {
                    Intent intent = new Intent(RemotesLibActivity.this, TiQiaLoginActivity.class);
                    intent.putExtra("where_going_after_login", TiQiaLoginActivity.WHERE_RESULT_OK_I);

                    startActivityForResult(intent, IxtetroQrCodeScanActivity.REQUEST_LOGIN);
                }

            }
        });
        RelativeLayout leftButton = (RelativeLayout) findViewById(R.id.rlayout_left_btn);

        leftButton.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                // With returnToBase, BaseRemoteActivity is reopened with CLEAR_TOP; otherwise the
                // caller gets RESULT_OK.
                if (returnToBase) {
                    Intent intent = new Intent(RemotesLibActivity.this,
                            BaseRemoteActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    RemotesLibActivity.this.startActivity(intent);
                    RemotesLibActivity.this.finish();
                } else {
                    RemotesLibActivity.this.setResult(RESULT_OK);
                    RemotesLibActivity.this.finish();
                }
            }
        });


        searchTextView = findViewById(R.id.edittext_remotes_lib_input);
        searchBgLayout = findViewById(R.id.layout_search_bg);

        // Tapping the search area opens the brand and serial search dialog instead of editing text
        // in place.
        searchBgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoteSearchDialog();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI gets every result first, so third-party authorization can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // On login success it resolves the scene again from the intent and refreshes the count;
        // the register-success check runs only for REQUEST_LOGIN.
        if (resultCode == TiQiaLoginActivity.RESULT_LOGIN_SUCCESS) {
            int sceneId = getIntent().getIntExtra("intent_params_scene_id", -1);
            scene = RemoteManager.getInstance().getSceneById(sceneId);
            refreshRemoteCount();
            if (requestCode == RemotesLibActivity.REQUEST_LOGIN) {
                fetchRemoteCount();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With returnToBase, back starts BaseRemoteActivity in a cleared new task instead of using
        // CLEAR_TOP as the left button does.
        if (returnToBase) {
            Intent intent = new Intent(RemotesLibActivity.this,
                    BaseRemoteActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            RemotesLibActivity.this.startActivity(intent);
            RemotesLibActivity.this.finish();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Built once. One button only dismisses, and the other dismisses and opens template selection,
     * which finishes this activity.
     */
    private void showNonePerfectCodeDialog() {
        if (noPerfectCodeDialog == null) {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_none_perfect_code,null);
            Button buttonUse = contentView.findViewById(R.id.btn_load);
            Button buttonDiy = contentView.findViewById(R.id.btn_diy);
            buttonUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                }
            });
            buttonDiy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                    openSelectTemplate();
                }
            });
            builder.setView(contentView);
            noPerfectCodeDialog = builder.create();
        }
        if (!noPerfectCodeDialog.isShowing()) {
            noPerfectCodeDialog.show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While the inherited isLoading flag is set, all setup below is skipped.
        if (isLoading) {
            return;
        }
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.layout_search_local_remotes);
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.color_494c5a));
        AppStateUtil.initState(getApplicationContext());
        // Registration is paired with the unregister call in onDestroy and enables
        // onEventMainThread.
        EventBus.getDefault().register(this);
        netHelper = new RemoteNetHelper();
        Intent intent = getIntent();
        int sceneId = intent.getIntExtra("intent_params_scene_id", -1);
        // 选择所要操作的组合对象
        scene = RemoteManager.getInstance().getSceneById(sceneId);
        addAcForPlug = getIntent().getBooleanExtra("intent_params_add_ac_for_plug", false);

        Logger.debug(TAG, "onCreate.......$$$$$$$$$$$$$$$..................scene = " + scene + ", _id = " + sceneId);

        loggingInDialog = new LoadingDialog(this,R.style.CustomProgressDialog);
        loggingInDialog.setMessage(R.string.TiQiaLoginActivity_notice_logining);
        // 设置默认数据库来源
        int defaultDB = intent.getIntExtra(EXTRA_DEFAULT_DB, DB_LOCAL);
        // DB_CLOUD selects the cloud tab; everything else selects local.
        if (defaultDB == DB_CLOUD) {
            sourceMode = SearchSource.CLOUD;
        } else {
            sourceMode = SearchSource.LOCAL;
        }
        // Must run before searchTextView.setText below, because it assigns searchTextView.
        initContentView();
        // Default appliance type is 2; addAcForPlug overrides it before pageInfo is built.
        int type = intent.getIntExtra("intent_params_machine_type", 2);
        String keyWords = intent.getStringExtra(EXTRA_KEYWORDS);
        // 如果没有关键字，设置默认关键字
        if (keyWords == null || keyWords.equals("")) {
            if (SystemUtils.getDeviceModel().contains(
                    "X6")) {
                if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
                    keyWords = "长虹";
                } else
                    keyWords = "changhong";
            } else {
                keyWords = "";
            }
        }
        // 设置关键字
        searchTextView.setText(keyWords);
        if (addAcForPlug) {
            type = TclAppliance.AirCond.getCode();
        }
        pageInfo = new PageInfo();
        pageInfo.setLang(Language.getCurrent().getCode());
        pageInfo.setKeyword(keyWords);
        pageInfo.setAppliance_type(type);
        // Type 0 skips brand handling. A brand id of 0 or -1 shows only the type name and adds no
        // brand filter. Any other id shows "brand type" and filters by it; for example, id 12 sets
        // brand_id 12.
        if (type != 0) {
            String brandJsonString = intent.getStringExtra("intent_params_brand_json");
            if (brandJsonString != null) {
                Brand brand = JSON.parseObject(brandJsonString,Brand.class);
                if (brand != null) {
                    if (brand.getId() == 0 || brand.getId() == -1) {
                        String key = RemoteNameUtil.getTypeName(type);
                        // Only the displayed text changes; the pageInfo keyword keeps the value
                        // from keyWords.
                        searchTextView.setText(key);
                    } else {
                        String key = BrandUtil.getBrandName(brand,Language.getCurrent()) + " " + RemoteNameUtil.getTypeName(type);
                        searchTextView.setText(key);
                        pageInfo.setBrand_id(brand.getId());
                    }
                }
            } else {
                if (addAcForPlug) {
                    String key = RemoteNameUtil.getTypeName(type);
                    searchTextView.setText(key);
                }
            }
        }
        orderClient = new OrderClient(IControlApplication.getAppContext());
        // First load for the chosen tab, after pageInfo, netHelper and the lists all exist.
        loadDefaultRemotes();
        refreshRemoteCount();
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus and drops views, adapters and list contents; late callbacks
        // are stopped by the isDestroyed checks.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        loadingDialog = null;
        localListView = null;
        cloudListView = null;
        localAdapter = null;
        cloudAdapter = null;
        localRemotes.clear();
        cloudRemotes.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        // Event 402 carries a Brand as data and an Integer type as extra. It builds the search
        // query without a keyword, which the search button adds later, and shows "brand type" in
        // both text views.
        if (event.getCode() == 402) {

            Brand brand = (Brand) event.getData();
            Integer type = (Integer) event.getExtra();

            searchPageInfo = new PageInfo();
            searchPageInfo.setLang(Language.getCurrent().getCode());
            searchPageInfo.setAppliance_type(type);
            searchPageInfo.setBrand_id(brand.getId());

            String key = BrandUtil.getBrandName(brand,Language.getCurrent()) + " " + RemoteNameUtil.getTypeName(type);
            // brandTextView exists only after showRemoteSearchDialog has built the dialog.
            brandTextView.setText(key);
            searchTextView.setText(key);

        }

    }
    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receivers are registered only when initial setup ran.
        if (isLoading) {
            return;
        }
        registerAddControllerReceiver();
        registerAddSceneReceiver();
    }

    /**
     * LOCAL matches ViewPager page 0 and CLOUD matches page 1.
     */
    private enum SearchSource {
        LOCAL,
        CLOUD
    }

    /**
     * Serves a fixed list of views. Each page's key object is the view itself, so isViewFromObject
     * is an identity check.
     */
    private static class ViewListPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private final List<View> views;

        public ViewListPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view at that position; instantiateItem adds the same view back when the
            // page returns.
            container.removeView(views.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

}
