/*
 * Shows the user's scene remotes, TV channel settings and plugs either as stored on the device
 * (LOCAL) or as stored in the cloud account (CLOUD), and copies the whole set in one direction:
 * the right button uploads local data or downloads cloud data. Loading and syncing run on executor
 * threads or plain threads and report back by posting message codes to the main-thread handler
 * built in initContentView, which rebuilds or refreshes the list adapters. A download runs three
 * chains side by side (remotes, channels and plugs), and an upload sends scenes and channels
 * through ConfigSyncManager and runs a plug chain. Each chain clears its done flag when it starts
 * and sets it again when its result message is handled, and the loading or result dialog changes
 * only once every flag in its group is set. The handler exists only after initContentView has run,
 * 100 ms after onCreate, so every path that posts to it without a null check depends on that
 * order.
 */
package com.ixtetro.icontrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.callback.RemoteCallback;

import com.elnotra.SingleClickListener;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.entity.CommonDialog;
import com.elnotra.entity.remote.LocalRemote;
import com.elnotra.tv.entity.ChannelConfig;
import com.elnotra.util.AppExecutors;
import com.elnotra.util.ConfigSyncManager;
import com.elnotra.util.ControllerModeUtil;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.ChannelSettingAdapter;
import com.elnotra.view.LoadingDialog;
import com.elnotra.view.RemoteSettingsAdapter;
import com.elnotra.view.SettingSyncSocketSettingAdapter;
import com.elnotra.widget.MyExpandableListView;
import com.elnotra.widget.MyListView;
import com.elnotra.widget.SocketService;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.client.impl.SettingClient;
import com.ixtetro.database.DatabaseManager;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.network.service.PlugNetworkCallbacks;
import com.ixtetro.network.service.PlugNetworkService;
import com.ixtetro.plug.bean.PlugDevice;
import com.ixtetro.plug.bean.PlugInfo;
import com.ixtetro.remote.data.RemoteDataManager;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.tv.entity.RoomConfig;
import com.ixtetro.wifi.plug.PlugEntity;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneRemoteSettingSyncActivity extends IControlBaseActivity implements RemoteSettingsAdapter.RemoteSettingsListener, ChannelSettingAdapter.ChannelSettingListener {

    /**
     * Message codes matched on msg.what in the handler from initContentView. The handler is also
     * passed to ConfigSyncManager and to the listener and task classes, so codes such as
     * MSG_SCENES_UPLOADED, MSG_CHANNELS_UPLOADED, MSG_UPLOAD_ERROR and
     * MSG_CHANNELS_DOWNLOAD_FAILED are posted by whoever holds it, not only by this class. The
     * values only need to stay distinct from every other code in the activity.
     */
    public static final int MSG_REMOTES_DOWNLOADED = 9;
    public static final int MSG_EPG_UPLOAD_FAILED = 11;
    public static final int MSG_SCENE_REMOTES_CHANGED = 13;
    /**
     * Intent extra key read with WHERE_FROM_DEFAULT as the fallback when the caller sets nothing.
     */
    public static final String INTENT_PARAMS_KEY_WHERE_FROM ="intent_params_key_where_from";
    public static final int MSG_CHANNELS_UPLOADING = 14;
    public static final int MSG_CHANNELS_UPLOADED = 15;
    public static final int MSG_CHANNELS_DOWNLOADED = 17;
    public static final int MSG_CHANNELS_DOWNLOAD_FAILED = 18;
    public static final int MSG_CHANNELS_LOADED = 19;
    public static final int MSG_CHANNEL_REMOTES_LOADED = 16;
    public static final int MSG_PLUGS_DOWNLOADED = 20;
    public static final int MSG_PLUGS_DOWNLOAD_FAILED = 21;
    public static final int MSG_PLUG_UPLOADED = 22;
    public static final int MSG_PLUGS_UPLOAD_DONE = 23;
    public static final int MSG_MB_PLUGS_DOWNLOADED = 24;
    public static final int MSG_MB_PLUGS_DOWNLOAD_FAILED = 25;

    public static final int MSG_SCENES_UPLOADED = 4;
    public static final int MSG_UPLOAD_FAILED = 5;
    public static final int MSG_UPLOAD_ERROR = 6;

    /**
     * Private codes, posted only from inside the activity: failure and state-change updates for
     * single remotes, plus the EPG notices.
     */
    private static final int MSG_REMOTE_DOWNLOAD_FAILED = 7;
    private static final int MSG_REMOTE_STATE_CHANGED = 8;
    private static final int MSG_REMOTE_NOT_FOUND = 10;

    private static final int MSG_EPG_DOWNLOAD_FAILED = 12;

    public static final int WHERE_FROM_OTHER = 101;
    public static final int WHERE_FROM_DEFAULT = 201;

    /**
     * Negative on purpose, so it cannot collide with the load codes that start at zero; posted
     * when SystemUtils reports no network before a cloud load or download.
     */
    public static final int MSG_NETWORK_ERROR = - 1;
    private static final String TAG = "SceneRmtSetSyncActivity";
    /**
     * Codes for the initial load of either source; MSG_LOAD_SUCCESS rebuilds every adapter from
     * the lists of the current settingSource.
     */
    private final static int MSG_LOAD_SUCCESS = 0;
    private final static int MSG_LOAD_ERROR = 1;
    private final static int MSG_LOAD_EMPTY = 2;
    private final static int MSG_NOTHING_UPLOADED = 3;


    /**
     * Both result dialogs are created lazily, the first time the matching confirmation is shown,
     * and then reused; the handler refreshes the text with updateMessage right before each show,
     * so the text given at creation does not stick.
     */
    CommonDialog downloadResultDialog;
    CommonDialog uploadResultDialog;
    /**
     * A dialog over the screen while an upload runs; the upload results close it before the
     * result dialog shows.
     */
    Dialog controllerView;
    /**
     * Rebuilt on each MSG_LOAD_SUCCESS over the scene list of the current source; the upload and
     * download messages only call notifyDataSetChanged on it.
     */
    RemoteSettingsAdapter remoteSettingsAdapter;
    /**
     * Stays null until initContentView has run; paths that use it without checking rely on a load
     * or sync never starting before that point.
     */
    Handler handler;
    //本地配置下载|上传 ， 云测配置下载|上传
    SettingSource settingSource;
    //本地的遥控器设置信息
    List<Scene> localScenes;
    /**
     * Copies of cloudScenesRaw made by cloneScenes, holding LocalRemote objects whose state drives
     * the row icons. The raw list, not this one, is what clearLocalConfig saves.
     */
    List<Scene> cloudScenes;
    //本地的原始的遥控器配置
    List<Scene> localScenesRaw;
    //云测原始的配置
    List<Scene> cloudScenesRaw;
    /**
     * Cloned from the database channel rows; loadLocalSettings drops every entry whose remote
     * cannot be found, so each entry left has a remote.
     */
    List<ChannelConfig> localChannels;
    /**
     * All local plugs; the two lists below split it by device_type, 0 into localSocketPlugs and 1
     * into localMbSocketPlugs. A plug with any other type stays only in localPlugs.
     */
    List<PlugEntity> localPlugs;
    List<PlugEntity> localSocketPlugs;
    List<PlugEntity> localMbSocketPlugs;
    /**
     * Filled by the channel download; when a cloud download is confirmed, loadCloudChannels(true)
     * saves the entries held here instead of fetching them again.
     */
    List<ChannelConfig> cloudChannels;

    /**
     * Created together when cloudPlugs is null, so a non-null cloudPlugs means the two split lists
     * exist as well; the split uses the same device_type rule as the local lists.
     */
    List<PlugEntity> cloudPlugs;
    List<PlugEntity> cloudSocketPlugs;
    List<PlugEntity> cloudMbSocketPlugs;
    @BindView(R.id.imgbtn_right)
    ImageButton mImgbtnRight;
    @BindView(R.id.explv_scene_remote_settings)
    MyExpandableListView mExplvSceneRemoteSettings;

    @BindView(R.id.txt_local)
    TextView mTxtLocal;
    @BindView(R.id.txt_local_line)
    TextView mTxtLocalLine;

    @BindView(R.id.txt_cloud)
    TextView mTxtCloud;
    @BindView(R.id.txt_cloud_line)
    TextView mTxtCloudLine;
    @BindView(R.id.laytout_load_data_error)
    RelativeLayout mLaytoutLoadDataError;
    @BindView(R.id.text_error)
    TextView mTextError;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.imgbtn_share)
    ImageButton mImgbtnShare;
    @BindView(R.id.rlayout_settings_sync_channel_setting)
    RelativeLayout mRlayoutSettingsSyncChannelSetting;
    @BindView(R.id.listview_settings_sync_channel_setting)
    MyListView mListviewSettingsSyncChannelSetting;
    @BindView(R.id.rlayout_settings_sync_scene_setting)
    RelativeLayout mRlayoutSettingsSyncSceneSetting;
    @BindView(R.id.imgview_settings_scene_setting_expanded_tag)
    ImageView mImgviewSettingsSceneSettingExpandedTag;
    @BindView(R.id.text_no_remotes)
    TextView mTextNoRemotes;
    @BindView(R.id.imgview_settings_channel_setting_expanded_tag)
    ImageView mImgviewSettingsChannelSettingExpandedTag;
    @BindView(R.id.rlayout_settings_sync_socket_setting)
    RelativeLayout mRlayoutSettingsSyncSocketSetting;
    @BindView(R.id.listview_settings_sync_socket_setting)
    MyListView mListviewSettingsSyncSocketSetting;
    @BindView(R.id.imgview_settings_socket_setting_expanded_tag)
    ImageView mImgviewSettingsSocketSettingExpandedTag;
    @BindView(R.id.rlayout_select_downlaod_buyed_remotes)  // 勾选是否下载用户购买的红外数据
    RelativeLayout mRlayoutSelectDownlaodBuyedRemotes;
    /**
     * Read in downloadCloudSettings: when checked and buyedRemoteIds is non-null, those ids join
     * the download list.
     */
    @BindView(R.id.checkbox_download_buyed_remotes)
    CheckBox mCheckboxDownloadBuyedRemotes;

    SettingSyncSocketSettingAdapter socketAdapter;
    SettingSyncSocketSettingAdapter mbSocketAdapter;

    /**
     * Ids added to a cloud download only when the checkbox is ticked; a null list adds nothing.
     */
    List<String> buyedRemoteIds;
    ChannelSettingAdapter channelAdapter;
    /**
     * True means the section is open. Each header click flips its flag and icon, and switching
     * tabs sets the scene, channel and socket flags back to true.
     */
    boolean sceneExpanded = true;
    boolean channelExpanded = true;
    boolean socketExpanded = true;
    boolean mbSocketExpanded = true;
    boolean edaExpanded = true;
    /**
     * Completion flags, all true at rest. A download clears cloudSettingsDone, channelsDone and
     * plugsDone when the matching load starts; an upload clears sceneUploadDone, channelUploadDone
     * and plugUploadDone. Each result message sets its own flag and then checks the others of its
     * group, so only the last one to arrive closes the loading dialog or shows the result dialog.
     */
    boolean channelsDone = true;
    boolean cloudSettingsDone = true; // 云测遥控器配置下载完毕
    boolean remoteDownloadDone = true; // 遥控器执行下载完毕
    boolean plugsDone = true;
    boolean mbPlugsDone = true;
    boolean sceneUploadDone = true;
    boolean channelUploadDone = true;
    boolean plugUploadDone = true;
    /**
     * Reset to the success text every time the right button is pressed, so lines from an earlier
     * run are dropped; the handler appends one error line per failed part, and the dialog reads
     * the text at show time.
     */
    StringBuilder downloadMessage = new StringBuilder();
    StringBuilder uploadMessage = new StringBuilder();
    /**
     * Set back to true at the start of downloadCloudSettings and to false when downloadRemote gets
     * no result; the download result dialog's OK button leaves for BaseRemoteActivity only while
     * it is still true.
     */
    boolean remoteDownloadOk = true;
    /**
     * Ids whose download failed during the current run; clearLocalConfig skips them when it
     * rebuilds each scene's remote_ids, so failed remotes are not saved into local scenes.
     */
    List<String> failedRemoteIds = new ArrayList<>();
    @BindView(R.id.relativelayout_ixtetro_cloud_sync_btns)
    LinearLayout mRelativelayoutIxtetroCloudSyncBtns;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.linearlayout_back)
    LinearLayout mLinearlayoutBack;
    @BindView(R.id.rlayout_settings_sync_eda_setting)
    RelativeLayout mRlayoutSettingsSyncEdaSetting;
    @BindView(R.id.imgview_settings_eda_setting_expanded_tag)
    ImageView mImgviewSettingsEdaSettingExpandedTag;
    @BindView(R.id.listview_settings_sync_eda_setting)
    MyListView mListviewSettingsSyncEdaSetting;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout mRlayoutRightBtn;
    @BindView(R.id.rlayout_settings_sync_mb_socket_setting)
    RelativeLayout mRlayoutSettingsSyncMbSocketSetting;
    @BindView(R.id.imgview_settings_mb_socket_setting_expanded_tag)
    ImageView mImgviewSettingsMbSocketSettingExpandedTag;
    @BindView(R.id.listview_settings_sync_mb_socket_setting)
    MyListView mListviewSettingsSyncMbSocketSetting;

    /*保存失败的遥控器*/

    protected void markRemoteFailed(String remoteId) {
        // The contains check keeps each id in the list at most once, so a remote that fails twice
        // is still listed once.
        if (!failedRemoteIds.contains(remoteId)) {

            failedRemoteIds.add(remoteId);
        }
    }

    /**
     * Because markRemoteFailed stores each id only once, removing the first match clears the id
     * completely; an unknown id is a no-op.
     */
    protected void unmarkRemoteFailed(String remoteId) {
        if (failedRemoteIds.size() > 0 && failedRemoteIds.contains(remoteId)) {

            failedRemoteIds.remove(remoteId);
        }
    }

    /**
     * Wires the clickable parts that depend on settingSource: the retry panel, the two tabs, the
     * sync arrow and the share button. It must run before any click can happen, which
     * initContentView ensures.
     */
    private void initListeners() {

        // Retries the load for whichever source failed. The CLOUD branch leaves settingSource as
        // CLOUD, so the LOCAL check below cannot also match in the same click; exactly one branch
        // runs.
        mLaytoutLoadDataError.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Redraws the tab state (down arrow, cloud underline, share icon) because the
                // retry may follow a failed load that left the header unchanged.
                if (settingSource == SettingSource.CLOUD) {
                    mImgbtnRight.setBackgroundResource(R.drawable.navbar_down);
                    mTxtCloudLine.setVisibility(View.VISIBLE);
                    mTxtLocalLine.setVisibility(View.INVISIBLE);
                    mImgbtnShare.setVisibility(View.VISIBLE);
                    mImgbtnShare.setBackgroundResource(R.drawable.navbar_share);

                    //云端配置
                    //异步加载
                    settingSource = SettingSource.CLOUD;
                    sceneExpanded = true;
                    mImgviewSettingsSceneSettingExpandedTag.setImageResource(R.drawable.into_icon_remove);
                    channelExpanded = true;
                    mImgviewSettingsChannelSettingExpandedTag.setImageResource(R.drawable.into_icon_remove);
                    socketExpanded = true;
                    mImgviewSettingsSocketSettingExpandedTag.setImageResource(R.drawable.into_icon_remove);

                    VariableManager.isBuyedRemotesEnabled();

                    syncLoadSettings();
                }

                // Local retry: up arrow, local underline, scan icon, and the bought-remotes option
                // hidden because it only applies to downloads.
                if (settingSource == SettingSource.LOCAL) {
                    //本地配置

                    mImgbtnRight.setBackgroundResource(R.drawable.navbar_up);
                    mTxtLocalLine.setVisibility(View.VISIBLE);
                    mTxtCloudLine.setVisibility(View.INVISIBLE);

                    mImgbtnShare.setVisibility(View.VISIBLE);
                    mImgbtnShare.setBackgroundResource(R.drawable.navbar_scan_2);

                    settingSource = SettingSource.LOCAL;
                    //异步加载
                    mRlayoutSelectDownlaodBuyedRemotes.setVisibility(View.GONE);
                    syncLoadSettings();

                }
            }
        });
        // Acts only when switching away from LOCAL; tapping the tab that is already selected does
        // nothing and does not reload.
        mTxtCloud.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (settingSource == SettingSource.LOCAL) {
                    mImgbtnRight.setBackgroundResource(R.drawable.navbar_down);
                    mTxtCloudLine.setVisibility(View.VISIBLE);
                    mTxtLocalLine.setVisibility(View.INVISIBLE);

                    mImgbtnShare.setVisibility(View.VISIBLE);
                    mImgbtnShare.setBackgroundResource(R.drawable.navbar_share);

                    // The source is changed before syncLoadSettings is called, because that method
                    // picks the loader from settingSource.
                    settingSource = SettingSource.CLOUD;
                    // Reopens the scene, channel and socket sections so that the freshly loaded
                    // lists are visible even if the user collapsed them on the other tab.
                    sceneExpanded = true;
                    mImgviewSettingsSceneSettingExpandedTag.setImageResource(R.drawable.into_icon_remove);
                    channelExpanded = true;
                    mImgviewSettingsChannelSettingExpandedTag.setImageResource(R.drawable.into_icon_remove);
                    socketExpanded = true;
                    mImgviewSettingsSocketSettingExpandedTag.setImageResource(R.drawable.into_icon_remove);

                    VariableManager.isBuyedRemotesEnabled();
                    //云端配置
                    syncLoadSettings();
                }
            }
        });

        // Mirror of the cloud tab: acts only when CLOUD is selected, hides the bought-remotes row
        // and reopens the sections before loading local data.
        mTxtLocal.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (settingSource == SettingSource.CLOUD) {
                    mImgbtnRight.setBackgroundResource(R.drawable.navbar_up);
                    mTxtLocalLine.setVisibility(View.VISIBLE);
                    mTxtCloudLine.setVisibility(View.INVISIBLE);

                    mImgbtnShare.setVisibility(View.VISIBLE);
                    mImgbtnShare.setBackgroundResource(R.drawable.navbar_scan_2);

                    settingSource = SettingSource.LOCAL;

                    mRlayoutSelectDownlaodBuyedRemotes.setVisibility(View.GONE);

                    sceneExpanded = true;
                    mImgviewSettingsSceneSettingExpandedTag.setImageResource(R.drawable.into_icon_remove);
                    channelExpanded = true;
                    mImgviewSettingsChannelSettingExpandedTag.setImageResource(R.drawable.into_icon_remove);
                    socketExpanded = true;
                    mImgviewSettingsSocketSettingExpandedTag.setImageResource(R.drawable.into_icon_remove);

                    //本地配置
                    syncLoadSettings();
                }
            }
        });

        // The arrow means upload in LOCAL (up icon) and download in CLOUD (down icon); each press
        // asks for confirmation first.
        mImgbtnRight.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                // Both texts are reset on each press, so the result dialog of this run starts from
                // the success sentence and only gets this run's error lines.
                uploadMessage = new StringBuilder();
                uploadMessage.append(getString(R.string.sync_scene_remote_settings_upload_config_successful_new));
                downloadMessage = new StringBuilder();
                downloadMessage.append(getString(R.string.sync_scene_remote_settings_sync_config_successful_new));
                if (settingSource == SettingSource.LOCAL) { // 云端更新数据
                    // Upload is offered only after local scenes have been loaded at least once;
                    // before that the press does nothing.
                    if (localScenes != null) {

                        CommonDialog.DialogBuilder sceneUpdateBuilder = new CommonDialog.DialogBuilder(SceneRemoteSettingSyncActivity.this);
                        sceneUpdateBuilder.setTitle(R.string.public_dialog_tittle_notice);
                        sceneUpdateBuilder.setMessage(R.string.sync_scene_remote_settings_confirm_upload);
                        sceneUpdateBuilder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // uploadLocalSettings clears the scene and channel done flags, so
                                // the result dialog built below can only appear after both
                                // results, and the plug result, arrive.
                                uploadLocalSettings();
                            }
                        });

                        sceneUpdateBuilder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        sceneUpdateBuilder.create().show();

                        // Built once and kept; the handler replaces its text from uploadMessage
                        // when the last upload result arrives.
                        if (uploadResultDialog == null) {
                            CommonDialog.DialogBuilder builder4 = new CommonDialog.DialogBuilder(SceneRemoteSettingSyncActivity.this);
                            builder4.setMessageText(uploadMessage.toString());
                            builder4.setTitle(R.string.public_dialog_tittle_notice);
                            builder4.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            uploadResultDialog = builder4.create();

                        }
                    }
                } else {
                    //下载更新数据
                    CommonDialog.DialogBuilder sceneUpdateBuilder = new CommonDialog.DialogBuilder(SceneRemoteSettingSyncActivity.this);
                    sceneUpdateBuilder.setTitle(R.string.public_dialog_tittle_notice);
                    sceneUpdateBuilder.setMessage(R.string.sync_scene_remote_settings_confirm_download);
                    sceneUpdateBuilder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // The download runs on a new thread; downloadCloudSettings only posts
                            // to the handler and starts network calls, so the UI is touched from
                            // the handler alone.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadCloudSettings();
                                }
                            }).start();
                        }
                    });

                    sceneUpdateBuilder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    sceneUpdateBuilder.create().show();
                    // Built once and kept; the handler updates the message before showing it when
                    // every download chain has reported.
                    if (downloadResultDialog == null) {
                        CommonDialog.DialogBuilder builder4 = new CommonDialog.DialogBuilder(SceneRemoteSettingSyncActivity.this);
                        builder4.setMessageText(downloadMessage.toString());
                        builder4.setTitle(R.string.public_dialog_tittle_notice);
                        builder4.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // With CLEAR_TOP, BaseRemoteActivity comes back to the top of the
                                // task and this screen finishes; after any remote failure the user
                                // stays here to read the errors.
                                if (remoteDownloadOk == true) {
                                    Intent intent = new Intent(SceneRemoteSettingSyncActivity.this, BaseRemoteActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    SceneRemoteSettingSyncActivity.this.finish();
                                }
                            }
                        });

                        downloadResultDialog = builder4.create();
                    }

                }


            }
        });

        // LOCAL opens the QR scanner to import a configuration; CLOUD shares the cloud
        // configuration by QR code, first warning when the local remote counts differ from the
        // cloud ones.
        mImgbtnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (settingSource == SettingSource.LOCAL) {
                    Intent intent = new Intent(SceneRemoteSettingSyncActivity.this, IxtetroQrCodeScanActivity.class);
                    startActivity(intent);
                } else {

                    if (isConfigDifferent()) {
                        CommonDialog.DialogBuilder dialog = new CommonDialog.DialogBuilder(SceneRemoteSettingSyncActivity.this);
                        dialog.setTitle(R.string.share_config);
                        dialog.setMessage(R.string.local_config_diff_from_cloud);
                        dialog.setNegativeButton(R.string.go_to_share_config, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                d.dismiss();

                                Intent intent = new Intent(SceneRemoteSettingSyncActivity.this, ConfigShareQRcodeActivity.class);
                                startActivity(intent);
                            }
                        });
                        // Uploads directly, without the upload confirmation or the creation of
                        // uploadResultDialog that the sync arrow performs.
                        dialog.setPositiveButton(R.string.sync_to_cloud_first, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                d.dismiss();

                                uploadLocalSettings();
                            }
                        });
                        dialog.create().show();
                    } else {
                        Intent intent = new Intent(SceneRemoteSettingSyncActivity.this, ConfigShareQRcodeActivity.class);
                        startActivity(intent);
                    }

                }

            }

        });
    }

    /**
     * Compares only the total number of remotes across all scenes, not which remotes they are.
     * Example: local scenes with 2 and 3 remotes total 5, a single cloud scene with 5 remotes also
     * totals 5, so false is returned even if the remotes differ. No local scenes gives false;
     * local scenes with none in the cloud gives true. Scenes with no remotes never reach either
     * list because cloneScenes drops them.
     */
    private boolean isConfigDifferent() {

        if (localScenes == null || localScenes.size() == 0)
            return false;
        if (cloudScenes == null || cloudScenes.size() == 0)
            return true;
        //remote count of local scenes
        int sceneTotal = 0;
        for (Scene scene : localScenes) {
            if (scene.getRemotes() != null)
                sceneTotal += scene.getRemotes().size();
        }

        //remote count of cloud scenes
        int cloudSceneTotal = 0;
        for (Scene scene : cloudScenes) {
            if (scene.getRemotes() != null)
                cloudSceneTotal += scene.getRemotes().size();
        }


        return sceneTotal != cloudSceneTotal;
    }

    /**
     * Two modes. With force false, or when nothing is cached, the lists are emptied or created and
     * the plugs are fetched from the plug service. With force true and a cached cloud list, those
     * plugs are saved locally, their remotes are downloaded and their rows are animated, with no
     * network call for the list itself. With force true and an empty cached list, local plugs are
     * replaced by an empty list and the fetch follows.
     */
    private void loadCloudPlugs(boolean force) {
        // Cleared before any branch, so the download gate waits for MSG_PLUGS_DOWNLOADED or
        // MSG_PLUGS_DOWNLOAD_FAILED from one of the paths below.
        plugsDone = false;
        if (cloudPlugs == null) {
            cloudPlugs = new ArrayList<PlugEntity>();
            cloudMbSocketPlugs = new ArrayList<PlugEntity>();
            cloudSocketPlugs = new ArrayList<PlugEntity>();
        } else {
            if (force) {
                if (cloudPlugs.size() > 0) {
                    List<String> needDownloadRemoteIds = new ArrayList<String>();

                    //获取云侧的插座 ， 将信息保存到本地
                    List<WifiPlug> wifiPlugs = new ArrayList<WifiPlug>();

                    // Existing local plugs are cleared first, so after the loop the local store
                    // holds exactly the cloud plugs.
                    WifiPlugManager.getInstance().clearPlugs();

                    for (PlugEntity plug : cloudPlugs) {
                        // Rows move through load states 3, 2 and 1: 3 is set here and the delayed
                        // posts below set 2 and then 1.
                        plug.setLoadState(3);

                        // Collects each remote id once, so a remote shared by several plugs is
                        // downloaded once.
                        if (!needDownloadRemoteIds.contains(plug.getRemote_id())) {
                            needDownloadRemoteIds.add(plug.getRemote_id());
                        }
                        WifiPlug wifiPlug = new WifiPlug();
                        wifiPlug.setGroup(plug.getGroup());
                        wifiPlug.setToken(plug.getToken());
                        wifiPlug.setRemote_id(plug.getRemote_id());
                        wifiPlug.setWifissid(plug.getWifissid());
                        wifiPlug.setName(plug.getName());
                        // Marked as uploaded, with the name as well, because the data came from
                        // the cloud; uploadSocketStates later skips plugs flagged this way.
                        wifiPlug.setUpload(true);
                        wifiPlug.setNameUploaded(true);
                        wifiPlug.setDevice_type(plug.getDevice_type());

                        //保存
                        WifiPlugManager.getInstance().savePlug(wifiPlug);
                    }
                    // Starts the remote download chain for the plugs; it runs on while the timed
                    // row updates below play.
                    downloadRemotes(needDownloadRemoteIds, 0);

                    // Timing: each plug gets state 2 at 200 ms and state 1 at 400 ms, each
                    // followed by a refresh message, and the extra MSG_PLUGS_DOWNLOADED at 500 ms
                    // comes after all of them, so its refresh shows every row at state 1. Every
                    // one of these messages sets plugsDone.
                    if (handler != null) {
                        Message msg = handler.obtainMessage(MSG_PLUGS_DOWNLOADED);
                        handler.sendMessageDelayed(msg, 500);
                        for (final PlugEntity entity : cloudPlugs) {

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    entity.setLoadState(2);
                                    handler.sendMessage(handler.obtainMessage(MSG_PLUGS_DOWNLOADED));
                                }
                            }, 200);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    entity.setLoadState(1);
                                    handler.sendMessage(handler.obtainMessage(MSG_PLUGS_DOWNLOADED));
                                }
                            }, 400);
                        }
                    }
                    return;
                } else {
                    // The cloud has no plugs, so the local store is emptied; the code then falls
                    // through to fetch the list again from the service.
                    WifiPlugManager.getInstance().savePlugs(new ArrayList<WifiPlug>());
                }

            } else {
                // A plain reload empties the three lists in place, because the fetch below appends
                // to them and would otherwise duplicate earlier results.
                cloudPlugs.clear();
                cloudSocketPlugs.clear();
                cloudMbSocketPlugs.clear();
            }
        }

        PlugNetworkService service = new PlugNetworkService(IControlApplication.getAppContext());
        UserInfo user = VariableManager.getInstance().getUser();
        // Without a logged-in user holding a token nothing is requested and no message is posted.
        if (user == null || user.getToken() == null) {
            return;
        }
        service.loadPlugs(-1, VariableManager.getInstance().getUser().getToken(), new PlugNetworkCallbacks.OnPlugListListener() {
            @Override
            public void onPlugListResult(int resultCode, List<PlugDevice> plugs) {

                // The service callback moves to the shared executor before it touches the lists
                // and the local plug store.
                AppExecutors.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Only resultCode 10000 is treated as a list result; any other code posts
                        // MSG_PLUGS_DOWNLOAD_FAILED.
                        if (resultCode == 10000) {
                            if (plugs != null && plugs.size() > 0) {
                                for (PlugDevice device : plugs) {
                                    PlugInfo info = new PlugEntity().cloneFromWifiPlug(device);
                                    info.setDevice_type(device.getDevice_type());
                                    info.setSub_type(device.getSub_type());
                                    ((List) cloudPlugs).add(info);

                                    // device_type 1 goes into the MB socket list and 0 into the
                                    // socket list; any other value is kept only in cloudPlugs.
                                    if (info.getDevice_type() == 1) {

                                        ((List) cloudMbSocketPlugs).add(info);
                                    } else if (info.getDevice_type() == 0) {

                                        ((List) cloudSocketPlugs).add(info);
                                    }


                                }


                                // Matching uses PlugEntity.equals against the stored WifiPlug
                                // entries; where a plug is known locally, its local name, IP and
                                // sub type replace the cloud values.
                                List<WifiPlug> wifes = WifiPlugManager.getInstance().getPlugs();
                                if (wifes != null && wifes.size() > 0) {
                                    for (PlugEntity plug : cloudPlugs) {

                                        if (wifes.contains(plug)) {
                                            WifiPlug wifiPlug = wifes.get(wifes.indexOf(plug));

                                            plug.setName(wifiPlug.getName());
                                            plug.setIp(wifiPlug.getIp());
                                            plug.setNameUploaded(true);
                                            plug.setSub_type(wifiPlug.getSub_type());

                                        }
                                    }
                                }

                                // Starts the status action of SocketService only when
                                // WifiPlugManager is not already checking, so two status runs are
                                // not started; the start is moved to the UI thread.
                                if (!WifiPlugManager.getInstance().isStatusChecking()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent sintent = new Intent(application, SocketService.class);
                                            sintent.setAction("com.elnotra.socket.status");
                                            IControlApplication.getInstance().startService(sintent);
                                        }
                                    });

                                }
                                if (cloudPlugs != null && cloudPlugs.size() > 0) {
                                    // Starts the plug status chain at the first plug;
                                    // startSocketSync ignores an empty list.
                                    startSocketSync(VariableManager.getInstance().getUser().getToken(), cloudPlugs, 0);
                                }
                            }
                            if (handler != null) {
                                Message msg = handler.obtainMessage(MSG_PLUGS_DOWNLOADED);
                                handler.sendMessage(msg);
                            }

                        } else {
                            /*网络错误*/
                            if (handler != null) {
                                Message msg = handler.obtainMessage(MSG_PLUGS_DOWNLOAD_FAILED);
                                handler.sendMessage(msg);
                            }
                        }
                        // Posted after success and after failure alike, so the adapters are
                        // rebuilt from whatever the lists now hold.
                        sendLoadSuccess();
                    }
                });

            }
        });
    }

    /**
     * Same shape as loadCloudPlugs. With force true and cached channels, it downloads their
     * remotes, animates the rows, saves the channels locally and posts event 30002 without
     * fetching again. With force false the list is emptied and fetched again. When the list is
     * null, or forced but empty, it is fetched as well.
     */
    private void loadCloudChannels(boolean force) {
        channelsDone = false;
        if (cloudChannels == null) {
            cloudChannels = new ArrayList<ChannelConfig>();
        } else {
            if (force) {
                if (cloudChannels.size() > 0) {
                    //下载遥控器
                    List<String> remote_ids = new ArrayList<String>();
                    for (final ChannelConfig channel : cloudChannels) {
                        // Rows go 3, then 2 at 200 ms, then 1 at 400 ms, with a further
                        // MSG_CHANNELS_DOWNLOADED at 500 ms, the same timing as the plug rows.
                        channel.setState(3);

                        // Each remote id is collected once, so channels that share a remote cause
                        // one download.
                        if (!remote_ids.contains(channel.getRemote_id())) {
                            remote_ids.add(channel.getRemote_id());
                        }
                    }
                    downloadRemotes(remote_ids, 0);

                    if (handler != null) {
                        Message msg = handler.obtainMessage(MSG_CHANNELS_DOWNLOADED);
                        handler.sendMessageDelayed(msg, 500);
                        for (final ChannelConfig channel : cloudChannels) {

                            if (!remote_ids.contains(channel.getRemote_id())) {

                                remote_ids.add(channel.getRemote_id());
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    channel.setState(2);
                                    handler.sendMessage(handler.obtainMessage(MSG_CHANNELS_DOWNLOADED));
                                }
                            }, 200);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    channel.setState(1);
                                    handler.sendMessage(handler.obtainMessage(MSG_CHANNELS_DOWNLOADED));
                                }
                            }, 400);
                        }
                    }


                    //保存
                    databaseHelper.saveChannelConfigs(cloudChannels);

                    Event event = new Event();
                    event.setId(30002);
                    EventBus.getDefault().post(event);
                    return;
                }
            } else {
                cloudChannels.clear();
            }
        }

        // SettingsListener gets the activity and the force flag; the download result reaches the
        // screen through that listener.
        SettingClient client = new SettingClient(application);
        client.downloadChannelConfigs(VariableManager.getInstance().getUser().getId(), new SettingsListener(this, force));
    }

    /**
     * Downloads one remote picked in the cloud list. Its row goes to state 2 while working, 1 on
     * success and -1 on failure; on failure the id is marked as failed, the remote's name is
     * posted for the download message and remoteDownloadOk turns false. When the database says no
     * download is needed, the row is set to state 1 after 500 ms.
     */
    private void downloadRemote(final Remote remote) {

        if (remote instanceof LocalRemote) {
            ((LocalRemote) remote).setState(2);
            if (handler != null) {
                Message msg = new Message();
                msg.what = MSG_REMOTE_STATE_CHANGED;
                handler.sendMessage(msg);
            }
        }
        if (databaseHelper.needDownloadRemote(remote.getId())) {
            RemoteClient client = new RemoteClient(this);
            // The user id is 0 when nobody is logged in; the screen size is passed along with the
            // id.
            client.downloadRemote(true, VariableManager.getInstance().isLoggedIn() && VariableManager.getInstance().getUser() != null ? VariableManager.getInstance().getUser().getId() : 0L, remote.getId(), 0, ScreenUtil.screenWidth, ScreenUtil.screenHeight, 0, new RemoteCallback.RemoteAddResult() {
                @Override
                public void onRemoteDownloaded(int resultCode, Remote result) {
                    if (result != null) {
                        Logger.info(TAG, "downloadRemotes.........#####..............保存");

                        if (remote instanceof LocalRemote) {
                            ((LocalRemote) remote).setState(1);
                        }
                        // A later success clears an earlier failure mark, so clearLocalConfig will
                        // keep this remote in its scene.
                        unmarkRemoteFailed(remote.getId());

                        // The list's own remote object receives the keys and details from the
                        // database and is what updateRemote writes; from the downloaded result
                        // only the model is taken.
                        databaseHelper.fillRemoteKeys(remote);
                        databaseHelper.fillRemoteDetails(remote);
                        if (result.getModel() != null) {

                            // A non-empty listed model is kept, as in RemoteDownloadListener.
                            if ((remote.getModel() == null || remote.getModel().equals("")) && !result.getModel().equals("")) {
                                remote.setModel(result.getModel());
                            }
                        }
                        databaseHelper.updateRemote(remote);

                    } else {

                        //错误
                        if (remote instanceof LocalRemote) {
                            ((LocalRemote) remote).setState(-1);
                        }
                        markRemoteFailed(remote.getId());

                        Message msg = new Message();
                        msg.what = MSG_REMOTE_DOWNLOAD_FAILED;
                        msg.obj = DbManager.getInstance().getRemoteName(remote);
                        remoteDownloadOk = false;
                        handler.sendMessage(msg);
                    }

                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = MSG_REMOTE_STATE_CHANGED;
                        handler.sendMessage(msg);
                    }

                }
            });
        } else {
            if (handler != null) {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (remote instanceof LocalRemote) {
                            ((LocalRemote) remote).setState(1);
                        }
                    }
                }, 500);
                Message msg = new Message();
                msg.what = MSG_REMOTE_STATE_CHANGED;
                handler.sendMessage(msg);
            } else {
                if (remote instanceof LocalRemote) {
                    ((LocalRemote) remote).setState(1);
                }
            }
        }

    }

    /**
     * Walks remote_ids one index at a time: ids that need a download are fetched and the next
     * index is requested from the download callback, while cached ids are added from the database
     * and the next index is called at once. Example: ["a", "", "b"] handles a at 0, skips the
     * blank at 1, handles b at 2, and index 3 ends the chain. An empty or null list ends it right
     * away.
     */
    void downloadRemotes(final List<String> remote_ids, final int index) {

        // End of the chain: the managers are refreshed so that the new remotes appear, the main
        // remote ids come from the current scene, and MSG_CHANNEL_REMOTES_LOADED makes the channel
        // rows redraw with their remotes.
        if (remote_ids == null || remote_ids.size() == 0 || index < 0 || index >= remote_ids.size()) {

            RemoteManager.getInstance().refresh();
            IControlApplication.getInstance().resetRoomRemotes();

            List<String> mainRemoteIds;
            Scene scene = RemoteManager.getInstance().getCurrentScene();
            // the rooms may still be on their way when the last remote is in
            mainRemoteIds = scene == null ? null : scene.getRemote_ids();
            if (mainRemoteIds != null) {
                VariableManager.getInstance().setMainRemoteIds(mainRemoteIds);
            }
            if (handler != null) {
                Message msg = new Message();
                msg.what = MSG_CHANNEL_REMOTES_LOADED;
                handler.sendMessage(msg);
            }

            return;
        }

        final int nextIdx = index + 1;
        final String remote_id = remote_ids.get(index);
        // Null or blank ids are skipped instead of sent to the server.
        if (remote_id == null || remote_id.trim().equals("")) {
            downloadRemotes(remote_ids, nextIdx);
            return;
        }
        if (DbManager.getInstance().needDownloadRemote(remote_id)) {

            RemoteClient client = new RemoteClient(IControlApplication.getInstance());
            client.downloadRemote(true, VariableManager.getInstance().isLoggedIn() && VariableManager.getInstance().getUser() != null ? VariableManager.getInstance().getUser().getId() : 0L, remote_id, 0, ScreenUtil.screenWidth, ScreenUtil.screenHeight, 0, new RemoteCallback.RemoteAddResult() {

                @Override
                public void onRemoteDownloaded(int resultCode, final Remote result) {

                    // A null result is not recorded as a failure here; the chain just moves on to
                    // the next id.
                    if (result != null) {

                        // Links the downloaded remote to every cloud channel that names it, so the
                        // channel rows can show it.
                        if (cloudChannels != null) {
                            for (ChannelConfig config : cloudChannels) {
                                if (config.getRemote_id() != null && config.getRemote_id().equals(result.getId())) {
                                    config.setRemote(result);
                                }
                            }
                        }
                        // The database and RemoteManager writes run on the executor, while the
                        // chain goes on at once, so those writes may finish after later ids have
                        // started.
                        AppExecutors.getInstance().getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                DbManager.getInstance().saveRemote(result, false);
                                RemoteManager.getInstance().updateRemote(result);
                                DbManager.getInstance().updateRemote(result);


                                Scene scene = RemoteManager.getInstance().getCurrentScene();
                                RemoteManager.getInstance().addRemoteToScene(result, scene);
                            }
                        });

                    }
                    Logger.debug(TAG, "downloadRemotes...........................递归下载下一个遥控器....nextIdx = " + nextIdx);
                    downloadRemotes(remote_ids, nextIdx);
                }
            });
        } else {

            // Cached remotes are loaded with keys and details into RemoteManager only when it does
            // not already hold them.
            if (!RemoteManager.getInstance().containsRemote(remote_id)) {
                Remote res = DbManager.getInstance().getRemoteById(remote_id);

                DbManager.getInstance().fillRemoteKeys(res);
                DbManager.getInstance().fillRemoteDetails(res);
                RemoteManager.getInstance().addRemote(res);
            }

            if (cloudChannels != null) {
                for (ChannelConfig config : cloudChannels) {
                    if (config.getRemote_id().equals(remote_id)) {
                        config.setRemote(DbManager.getInstance().getRemoteById(remote_id));
                    }
                }
            }
            Logger.info(TAG, "downloadRemotes..............无需下载.............递归下载下一个遥控器....nextIdx = " + nextIdx);
            // On this path the next call happens on the same stack, so a run of cached ids nests
            // one call per id.
            downloadRemotes(remote_ids, nextIdx);
        }
    }

    /**
     * Download chain used by downloadCloudSettings. remoteMap gives the displayed LocalRemote for
     * each id so its row state can be updated. Ids added from buyedRemoteIds have no entry, so
     * remote is null and the instanceof checks skip the state changes. At the end clearLocalConfig
     * replaces the local configuration and MSG_REMOTES_DOWNLOADED follows 250 ms later.
     */
    void downloadRemotesByMap(final List<String> remote_ids, final int index, final Map<String, Remote> remoteMap) {

        Logger.verbose(TAG, "downloadRemotes.....############....remoteIds = " + remote_ids + " , index = " + index);
        // Cleared at every step and set again only by clearLocalConfig at the end of the chain.
        remoteDownloadDone = false;
        if (remote_ids == null || remote_ids.size() == 0 || index < 0 || index >= remote_ids.size()) {
            Logger.error(TAG, "downloadRemotes....!!!!!!!!!!..remoteIds==null||remoteIds.size()==0||index<0||index>=remoteIds.size()");
            clearLocalConfig();
            new Event(RemoteDataManager.EVENT_SYNC_STATE_CHANGED).send();

            Message msg = new Message();
            msg.what = MSG_REMOTES_DOWNLOADED;
            handler.sendMessageDelayed(msg, 250);
            return;
        }
        final int nextIdx = index + 1;
        final String remote_id = remote_ids.get(index);
        if (remote_id == null || remote_id.trim().equals("")) {
            Logger.verbose(TAG, "downloadRemotes..........@@@@..remote_id = " + remote_id + " , id无效， 递归下载下一个遥控器....nextIdx = " + nextIdx);

            downloadRemotesByMap(remote_ids, nextIdx, remoteMap);
            return;
        }

        final Remote remote = remoteMap.get(remote_id);
        if (remote instanceof LocalRemote) {
            ((LocalRemote) remote).setState(2);
            if (handler != null) {
                Message msg = new Message();
                msg.what = MSG_REMOTE_STATE_CHANGED;
                handler.sendMessage(msg);
            }
        }

        if (databaseHelper.needDownloadRemote(remote_id)) {
            RemoteClient client = new RemoteClient(this);
            client.downloadRemote(true, VariableManager.getInstance().isLoggedIn() && VariableManager.getInstance().getUser() != null ? VariableManager.getInstance().getUser().getId() : 0L, remote_id, 0, ScreenUtil.screenWidth, ScreenUtil.screenHeight, 0
                    , new RemoteDownloadListener(this, remote, remote_id, remoteMap, nextIdx, remote_ids));
        } else {
            Logger.info(TAG, "downloadRemotes..............无需下载.............递归下载下一个遥控器....nextIdx = " + nextIdx);

            if (handler != null) {
                // The 250 ms gap lets each cached row show state 2 before it turns to 1, and the
                // next step then starts from the main looper instead of nesting deeper on the
                // stack.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (remote instanceof LocalRemote) {
                            ((LocalRemote) remote).setState(1);
                        }
                        downloadRemotesByMap(remote_ids, nextIdx, remoteMap);
                    }
                }, 250);
            } else {
                if (remote instanceof LocalRemote) {
                    ((LocalRemote) remote).setState(1);
                }
                downloadRemotesByMap(remote_ids, nextIdx, remoteMap);
            }
        }
    }

    /**
     * Replaces the local configuration with the downloaded cloud data. It chooses the first
     * enabled cloud channel's remote as defaultRemoteId, or deletes every local channel row when
     * the cloud has no channels. It then rewrites the local scenes from cloudScenesRaw, reloads
     * the managers and makes sure the default remote is loaded. It is called once, at the end of
     * downloadRemotesByMap.
     */
    void clearLocalConfig() {
        RemoteDataManager.INSTANCE.reset(0);
        remoteDownloadDone = true;
        String defaultRemoteId = null;

        if (cloudChannels != null && cloudChannels.size() > 0) {
            //从频道设置中获取信号源
            for (ChannelConfig cc : cloudChannels) {
                // Only channels with a remote id and isEnable true qualify; the loop stops at the
                // first match, so list order decides.
                if (cc != null && cc.getRemote_id() != null) {
                    if (cc.isEnable()) {

                        defaultRemoteId = cc.getRemote_id();
                        break;
                    }
                }
            }
        } else {

            List<RoomConfig> channelConfigs = DbManager.getInstance().getChannelConfigs();
            if (channelConfigs != null) {
                for (RoomConfig cc : channelConfigs) {
                    DbManager.getInstance().deleteChannelConfig(cc);
                }
            }
        }

        if (cloudScenesRaw != null && cloudScenesRaw.size() > 0) {
            Logger.verbose(TAG, "downloadCloudSettings....@@@@@@@@@@@@.............删除本地配置");

            // Local scenes are deleted only when the cloud has at least one scene; an empty cloud
            // scene list leaves them untouched.
            databaseHelper.deleteScenes();

            Logger.info(TAG, "downloadCloudSettings....############............保存云测配置");

            for (Scene scene : cloudScenesRaw) {

                // remote_ids is rebuilt from the remotes actually listed, skipping failed ones.
                // Example: remotes A, B and C with B in failedRemoteIds gives [A, C]. A scene
                // without remotes keeps its existing remote_ids.
                if (scene.getRemotes() != null && scene.getRemotes().size() > 0) {
                    if (scene.getRemote_ids() == null) {

                        scene.setRemote_ids(new ArrayList<String>());
                    }
                    scene.getRemote_ids().clear();
                    for (Remote r : scene.getRemotes()) {
                        //遥控器下载失败
                        if (failedRemoteIds.size() != 0 && failedRemoteIds.contains(r.getId()))
                            continue;
                        scene.getRemote_ids().add(r.getId());

                    }
                }
            }
            databaseHelper.saveScenes(cloudScenesRaw);
        }

        Logger.info(TAG, "downloadCloudSettings....############............重新加载");

        // The reload must come after saveScenes so that the managers read the new scenes.
        RemoteManager.getInstance().reload();
        application.refreshRemoteData();
        application.loadRemoteStates();
        application.resetRoomRemotes();

        // Checked after the reload, against the reloaded set; the default channel remote is added
        // only if it is missing and exists in the database.
        if (defaultRemoteId != null && !RemoteManager.getInstance().containsRemote(defaultRemoteId)) {
            Remote res = databaseHelper.getRemoteById(defaultRemoteId);
            if (res != null) {
                databaseHelper.fillRemoteKeys(res);
                databaseHelper.fillRemoteDetails(res);
                RemoteManager.getInstance().addRemote(res);
            }
        }

        List<String> mainRemoteIds;

        Scene scene = RemoteManager.getInstance().getCurrentScene();
        mainRemoteIds = scene == null ? null : scene.getRemote_ids();
        if (mainRemoteIds != null) {
            VariableManager.getInstance().setMainRemoteIds(mainRemoteIds);
        }
    }

    /**
     * Runs on the worker thread started by the sync arrow. It gathers every distinct remote id
     * from the displayed cloud scenes, marks their rows as state 3, adds the bought remote ids
     * when asked, resets the failure record and then starts the remote, channel and plug downloads
     * one after another without waiting for each.
     */
    void downloadCloudSettings() {
        Logger.debug(TAG, "downloadCloudSettings........................");
        // With no network nothing is touched and the handler shows the network error.
        if (!SystemUtils.isNetworkAvailable()) {
            Message msg = new Message();
            msg.what = MSG_NETWORK_ERROR;
            handler.sendMessage(msg);


            return;
        }
        if (cloudScenes == null) {
            cloudScenes = new ArrayList<Scene>();
        }

        // ControllerModeUtil is reset before anything is downloaded.
        ControllerModeUtil.reset();

        List<String> remoteIds = new ArrayList<String>();
        Map<String, Remote> remoteMap = new HashMap<String, Remote>();
        for (Scene scene : cloudScenes) {

            if (scene.getRemotes() != null && scene.getRemotes().size() > 0) {

                for (Remote r : scene.getRemotes()) {
                    if (r.getId() != null) {
                        if (!remoteIds.contains(r.getId())) {
                            remoteIds.add(r.getId());
                        }
                        if (r instanceof LocalRemote) {
                            ((LocalRemote) r).setState(3);
                        }
                        // The map keeps the last object put for an id, so for a remote in several
                        // scenes it holds the copy from the last of them, while remoteIds lists
                        // the id once.
                        remoteMap.put(r.getId(), r);
                    }
                }
            }

        }

        if (handler != null) {
            Message msg = new Message();
            msg.what = MSG_REMOTE_STATE_CHANGED;
            handler.sendMessage(msg);
        }

        if (mCheckboxDownloadBuyedRemotes.isChecked() && buyedRemoteIds != null) {

            for (String s : buyedRemoteIds) {
                if (s != null) {
                    if (!remoteIds.contains(s)) {
                        remoteIds.add(s);
                    }
                }
            }
        }

        // Cleared before the chain starts so that failures of an earlier run cannot drop remotes
        // in this run's clearLocalConfig.
        failedRemoteIds.clear();
        remoteDownloadOk = true;

        downloadRemotesByMap(remoteIds, 0, remoteMap);
        // Both loaders run with force true, so they save the cloud channels and plugs already
        // shown on screen instead of fetching them again, unless those lists are still empty.
        loadCloudChannels(true);

        //加载云端插座配置
        loadCloudPlugs(true);

    }

    /**
     * Builds the list the adapters show: each scene with at least one remote is copied, with every
     * non-null remote converted by LocalRemote.cloneFromRemote. Scenes with no remotes are
     * dropped; for example 3 scenes where one has no remotes give 2. A null input gives an empty
     * list.
     */
    private List<Scene> cloneScenes(List<Scene> scenes) {
        List<Scene> localList = new ArrayList<>();
        if (scenes != null) {
            for (Scene s : scenes) {
                //转换数据库对象的remotes类型
                if (s.getRemotes() != null && s.getRemotes().size() > 0) {

                    Scene ns = new Scene();
                    ns.setImg(s.getImg());
                    ns.setRemote_ids(s.getRemote_ids());
                    ns.setName(s.getName());
                    ns.setNo(s.getNo());
                    ns.setRemote_ids_json(s.getRemote_ids_json());
                    for (Remote remote : s.getRemotes()) {
                        if (remote != null) {
                            LocalRemote lr = new LocalRemote().cloneFromRemote(remote);

                            ns.getRemotes().add(lr);
                        }
                    }
                    localList.add(ns);
                }
            }
        }
        return localList;
    }

    /**
     * One ChannelConfig per database row, in the same order; a null input gives an empty list.
     */
    private List<ChannelConfig> cloneChannels(List<RoomConfig> dbRaw) {
        List<ChannelConfig> channels = new ArrayList<>();
        if (dbRaw != null) {
            for (RoomConfig c : dbRaw) {
                channels.add(new ChannelConfig().cloneFromRoomConfig(c));
            }
        }

        return channels;
    }

    /**
     * A tap on a remote row syncs only that remote: LOCAL uploads it through ConfigSyncManager,
     * which reports on the handler, and CLOUD downloads it with downloadRemote.
     */
    @Override
    public void onRemoteClick(Remote remote) {
        if (settingSource == SettingSource.LOCAL) {
            ConfigSyncManager.getInstance(getApplicationContext()).uploadRemote(remote, handler);
        } else {
            downloadRemote(remote);
        }
    }

    /**
     * In LOCAL the given list is uploaded. In CLOUD the argument is not used:
     * loadCloudChannels(true) saves the cloud channels already held, or fetches them if there are
     * none.
     */
    @Override
    public void onChannelListChanged(List<ChannelConfig> cs) {

        if (settingSource == SettingSource.LOCAL) {
            ConfigSyncManager.getInstance(getApplicationContext()).uploadChannels(cs, handler);
        } else {
            loadCloudChannels(true);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        int fromWhere = getIntent().getIntExtra(INTENT_PARAMS_KEY_WHERE_FROM, WHERE_FROM_DEFAULT);
    }

    /**
     * The views are bound before anything else, so the bound fields exist when initContentView
     * runs. Setup and the first load are posted 100 ms later on a main-thread Handler, so the
     * handler field stays null for that time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ixtetro_cloud_sync_layout);

        ButterKnife.bind(this);

        settingSource = SettingSource.LOCAL;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initContentView();
                syncLoadSettings();
            }
        }, 100);


    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Sets up list dividers, the back button, the collapse toggle of each section and the
     * bought-remotes row, then wires initListeners. It creates the message handler last; it runs
     * on the main thread, so the handler is bound to the main looper.
     */
    @Override
    protected void initContentView() {
        StatusBarUtil.setStatusBar(this);


        mExplvSceneRemoteSettings.setDivider(new ColorDrawable(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.list_divider)));
        mExplvSceneRemoteSettings.setDividerHeight(1);
        mExplvSceneRemoteSettings.setChildDivider(new ColorDrawable(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.list_divider)));
        mListviewSettingsSyncChannelSetting.setDivider(new ColorDrawable(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.list_divider)));
        mListviewSettingsSyncChannelSetting.setDividerHeight(1);

        mIvBack.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Darkens the back area while it is pressed and restores it on release or cancel;
                // returning false lets the click listener still run.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mLinearlayoutBack.setBackgroundResource(R.color.color_dark_1);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mLinearlayoutBack.setBackgroundResource(R.drawable.listview_seleted);
                }
                return false;
            }
        });
        mIvBack.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                int fromWhere = getIntent().getIntExtra(INTENT_PARAMS_KEY_WHERE_FROM, WHERE_FROM_DEFAULT);
                onBackPressed();
            }
        });

        mExplvSceneRemoteSettings.setGroupIndicator(null);

        mRlayoutSettingsSyncChannelSetting.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (channelExpanded) {
                    mListviewSettingsSyncChannelSetting.setVisibility(View.GONE);
                    channelExpanded = false;
                    mImgviewSettingsChannelSettingExpandedTag.setImageResource(R.drawable.into_icon_add);
                } else {
                    mListviewSettingsSyncChannelSetting.setVisibility(View.VISIBLE);
                    channelExpanded = true;
                    mImgviewSettingsChannelSettingExpandedTag.setImageResource(R.drawable.into_icon_remove);
                }
            }
        });

        mRlayoutSettingsSyncSceneSetting.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                // getChildCount counts the row views the list currently holds: with rows the list
                // itself is hidden or shown, and with none the empty-list text is toggled instead.
                if (sceneExpanded) {
                    if (mExplvSceneRemoteSettings.getChildCount() != 0)
                        mExplvSceneRemoteSettings.setVisibility(View.GONE);
                    else
                        mTextNoRemotes.setVisibility(View.GONE);
                    sceneExpanded = false;
                    mImgviewSettingsSceneSettingExpandedTag.setImageResource(R.drawable.into_icon_add);
                } else {
                    if (mExplvSceneRemoteSettings.getChildCount() != 0)
                        mExplvSceneRemoteSettings.setVisibility(View.VISIBLE);
                    else
                        mTextNoRemotes.setVisibility(View.VISIBLE);
                    sceneExpanded = true;
                    mImgviewSettingsSceneSettingExpandedTag.setImageResource(R.drawable.into_icon_remove);
                }
            }
        });

        mRlayoutSettingsSyncSocketSetting.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (socketExpanded) {
                    mListviewSettingsSyncSocketSetting.setVisibility(View.GONE);
                    socketExpanded = false;
                    mImgviewSettingsSocketSettingExpandedTag.setImageResource(R.drawable.into_icon_add);
                } else {
                    mListviewSettingsSyncSocketSetting.setVisibility(View.VISIBLE);
                    socketExpanded = true;
                    mImgviewSettingsSocketSettingExpandedTag.setImageResource(R.drawable.into_icon_remove);
                }
            }
        });

        mRlayoutSettingsSyncMbSocketSetting.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mbSocketExpanded) {
                    mListviewSettingsSyncMbSocketSetting.setVisibility(View.GONE);
                    mbSocketExpanded = false;
                    mImgviewSettingsMbSocketSettingExpandedTag.setImageResource(R.drawable.into_icon_add);
                } else {
                    mListviewSettingsSyncMbSocketSetting.setVisibility(View.VISIBLE);
                    mbSocketExpanded = true;
                    mImgviewSettingsMbSocketSettingExpandedTag.setImageResource(R.drawable.into_icon_remove);
                }
            }
        });


        mRlayoutSettingsSyncEdaSetting.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (edaExpanded) {
                    mListviewSettingsSyncEdaSetting.setVisibility(View.GONE);
                    edaExpanded = false;
                    mImgviewSettingsEdaSettingExpandedTag.setImageResource(R.drawable.into_icon_add);
                } else {
                    mListviewSettingsSyncEdaSetting.setVisibility(View.VISIBLE);
                    edaExpanded = true;
                    mImgviewSettingsEdaSettingExpandedTag.setImageResource(R.drawable.into_icon_remove);
                }
            }
        });
        // The bought-remotes option appears only when the feature is enabled and the cloud source
        // is selected; onCreate always starts in LOCAL, so it starts hidden.
        if (!VariableManager.isBuyedRemotesEnabled() || settingSource != SettingSource.CLOUD) {
            mRlayoutSelectDownlaodBuyedRemotes.setVisibility(View.GONE);
        }

        initListeners();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive after the activity is destroyed are ignored, so late
                // network results never touch its views.
                if (isDestroyed()) return;
                Logger.verbose(TAG, "###########........mHandler收到消息  -> " + msg.what);
                if (msg.what == MSG_LOAD_SUCCESS) {

                    // Each success rebuilds every adapter over the lists of the current source; a
                    // section whose list is empty or null is hidden, and every scene group is
                    // expanded.
                    if (settingSource == SettingSource.LOCAL) {
                        showContent(true);
                        remoteSettingsAdapter = new RemoteSettingsAdapter(localScenes, settingSource, getApplicationContext());
                        remoteSettingsAdapter.setListener(SceneRemoteSettingSyncActivity.this);
                        if (localChannels != null && localChannels.size() > 0) {
                            mListviewSettingsSyncChannelSetting.setVisibility(View.VISIBLE);
                            mRlayoutSettingsSyncChannelSetting.setVisibility(View.VISIBLE);
                            channelAdapter = new ChannelSettingAdapter(getApplicationContext(), localChannels, settingSource);
                            channelAdapter.setListener(SceneRemoteSettingSyncActivity.this);
                            mListviewSettingsSyncChannelSetting.setAdapter(channelAdapter);
                        } else {
                            mRlayoutSettingsSyncChannelSetting.setVisibility(View.GONE);
                            mListviewSettingsSyncChannelSetting.setVisibility(View.GONE);
                        }
                        // 设置插座
                        if (localSocketPlugs != null && localSocketPlugs.size() > 0) {
                            mListviewSettingsSyncSocketSetting.setVisibility(View.VISIBLE);
                            mRlayoutSettingsSyncSocketSetting.setVisibility(View.VISIBLE);
                            socketAdapter = new SettingSyncSocketSettingAdapter(getApplicationContext(), localSocketPlugs, settingSource);
                            mListviewSettingsSyncSocketSetting.setAdapter(socketAdapter);
                        } else {

                            mRlayoutSettingsSyncSocketSetting.setVisibility(View.GONE);
                            mListviewSettingsSyncSocketSetting.setVisibility(View.GONE);
                        }
                        if (localMbSocketPlugs != null && localMbSocketPlugs.size() > 0) {
                            mListviewSettingsSyncMbSocketSetting.setVisibility(View.VISIBLE);
                            mRlayoutSettingsSyncMbSocketSetting.setVisibility(View.VISIBLE);
                            mbSocketAdapter = new SettingSyncSocketSettingAdapter(getApplicationContext(), localMbSocketPlugs, settingSource);
                            mListviewSettingsSyncMbSocketSetting.setAdapter(mbSocketAdapter);
                        } else {

                            mRlayoutSettingsSyncMbSocketSetting.setVisibility(View.GONE);
                            mListviewSettingsSyncMbSocketSetting.setVisibility(View.GONE);
                        }
                        mExplvSceneRemoteSettings.setAdapter(remoteSettingsAdapter);
                        if (localScenes == null || localScenes.isEmpty()) {
                            mTextNoRemotes.setVisibility(View.VISIBLE);
                            mExplvSceneRemoteSettings.setVisibility(View.GONE);
                        } else {
                            mTextNoRemotes.setVisibility(View.GONE);
                            mExplvSceneRemoteSettings.setVisibility(View.VISIBLE);
                            for (int i = 0; i < localScenes.size(); i++)
                                mExplvSceneRemoteSettings.expandGroup(i);
                        }
                    } else {

                        //云端设置
                        showContent(true);
                        remoteSettingsAdapter = new RemoteSettingsAdapter(cloudScenes, settingSource, getApplicationContext());
                        remoteSettingsAdapter.setListener(SceneRemoteSettingSyncActivity.this);
                        if (cloudChannels != null && cloudChannels.size() > 0) {
                            mListviewSettingsSyncChannelSetting.setVisibility(View.VISIBLE);
                            mRlayoutSettingsSyncChannelSetting.setVisibility(View.VISIBLE);
                            channelAdapter = new ChannelSettingAdapter(getApplicationContext(), cloudChannels, settingSource);
                            channelAdapter.setListener(SceneRemoteSettingSyncActivity.this);
                            mListviewSettingsSyncChannelSetting.setAdapter(channelAdapter);
                        } else {
                            mRlayoutSettingsSyncChannelSetting.setVisibility(View.GONE);
                            mListviewSettingsSyncChannelSetting.setVisibility(View.GONE);
                        }
                        // 设置插座
                        if (cloudSocketPlugs != null && cloudSocketPlugs.size() > 0) {
                            mRlayoutSettingsSyncSocketSetting.setVisibility(View.VISIBLE);
                            mListviewSettingsSyncSocketSetting.setVisibility(View.VISIBLE);
                            socketAdapter = new SettingSyncSocketSettingAdapter(getApplicationContext(), cloudSocketPlugs, settingSource);
                            mListviewSettingsSyncSocketSetting.setAdapter(socketAdapter);
                        } else {
                            mRlayoutSettingsSyncSocketSetting.setVisibility(View.GONE);
                            mListviewSettingsSyncSocketSetting.setVisibility(View.GONE);
                        }
                        if (cloudMbSocketPlugs != null && cloudMbSocketPlugs.size() > 0) {
                            mRlayoutSettingsSyncMbSocketSetting.setVisibility(View.VISIBLE);
                            mListviewSettingsSyncMbSocketSetting.setVisibility(View.VISIBLE);
                            mbSocketAdapter = new SettingSyncSocketSettingAdapter(getApplicationContext(), cloudMbSocketPlugs, settingSource);
                            mListviewSettingsSyncMbSocketSetting.setAdapter(mbSocketAdapter);
                        } else {
                            mRlayoutSettingsSyncMbSocketSetting.setVisibility(View.GONE);
                            mListviewSettingsSyncMbSocketSetting.setVisibility(View.GONE);
                        }
                        // The cloud view never shows the EDA section.
                        mRlayoutSettingsSyncEdaSetting.setVisibility(View.GONE);
                        mListviewSettingsSyncEdaSetting.setVisibility(View.GONE);
                        mExplvSceneRemoteSettings.setAdapter(remoteSettingsAdapter);
                        if (cloudScenes == null || cloudScenes.isEmpty()) {
                            mTextNoRemotes.setVisibility(View.VISIBLE);
                            mExplvSceneRemoteSettings.setVisibility(View.GONE);
                        } else {
                            mTextNoRemotes.setVisibility(View.GONE);
                            mExplvSceneRemoteSettings.setVisibility(View.VISIBLE);
                            for (int i = 0; i < cloudScenes.size(); i++)
                                mExplvSceneRemoteSettings.expandGroup(i);
                        }

                    }

                } else if (msg.what == MSG_LOAD_EMPTY) {
                    showContent(true);
                    if (optionDialog != null && optionDialog.isShowing()) {
                        optionDialog.dismiss();
                    }
                } else if (msg.what == MSG_LOAD_ERROR) {

                    showContent(false);
                    if (optionDialog != null && optionDialog.isShowing()) {
                        optionDialog.dismiss();
                    }

                } else if (msg.what == MSG_SCENES_UPLOADED) {
                    sceneUploadDone = true;
                    if (plugUploadDone && channelUploadDone) {
                        if (controllerView != null && controllerView.isShowing()) {
                            controllerView.dismiss();
                        }
                        if (uploadResultDialog != null && !uploadResultDialog.isShowing()) {
                            uploadResultDialog.updateMessage(uploadMessage.toString());
                            uploadResultDialog.show();
                        }

                    }
                    RemoteDataManager.INSTANCE.reset(0);
                    new Event(RemoteDataManager.EVENT_SYNC_STATE_CHANGED).send();

                    if (remoteSettingsAdapter != null) {
                        remoteSettingsAdapter.notifyDataSetChanged();
                    }
                    if (settingSource == SettingSource.CLOUD) {

                        loadCloudSettings();
                    }

                } else if (msg.what == MSG_SCENE_REMOTES_CHANGED) {
                    if (remoteSettingsAdapter != null) {
                        remoteSettingsAdapter.notifyDataSetChanged();
                    }
                } else if (msg.what == MSG_CHANNELS_DOWNLOAD_FAILED) {

                    channelsDone = true;
                    downloadMessage.append(String.format(getString(R.string.download_congifgs_error), getString(R.string.sync_configuration_tv_settings)));


                    if (cloudSettingsDone && plugsDone && mbPlugsDone) {
                        showContent(false);
                        if (optionDialog != null && optionDialog.isShowing()) {
                            optionDialog.dismiss();
                        }
                    }

                } else if (msg.what == MSG_CHANNELS_DOWNLOADED) {
                    channelsDone = true;
                    if (channelAdapter != null) {
                        channelAdapter.notifyDataSetChanged();
                    }

                    if (cloudSettingsDone && plugsDone && mbPlugsDone) {
                        showContent(true);
                        if (optionDialog != null && optionDialog.isShowing()) {
                            optionDialog.dismiss();
                        }

                        if (downloadResultDialog != null && !downloadResultDialog.isShowing()) {
                            downloadResultDialog.updateMessage(downloadMessage.toString());
                            downloadResultDialog.show();
                        }
                    }
                } else if (msg.what == MSG_CHANNEL_REMOTES_LOADED) {
                    if (channelAdapter != null) {
                        channelAdapter.notifyDataSetChanged();
                    }
                } else if (msg.what == MSG_CHANNELS_UPLOADING || msg.what == MSG_CHANNELS_UPLOADED) {
                    if (channelAdapter != null) {
                        channelAdapter.notifyDataSetChanged();
                    }

                    // Only the final upload message sets channelUploadDone; intermediate ones just
                    // redraw the rows.
                    if (msg.what == MSG_CHANNELS_UPLOADED) {
                        channelUploadDone = true;

                        if (localChannels != null && localChannels.size() > 0) {
                            // The state of the first local channel alone decides the error line:
                            // any state other than 1 adds the channel error.
                            if (localChannels.get(0).getState() != 1) {
                                uploadMessage.append(String.format(getString(R.string.upload_congifgs_error), getString(R.string.sync_configuration_tv_settings)));
                            }
                        }
                        if (sceneUploadDone && plugUploadDone) {
                            if (controllerView != null && controllerView.isShowing()) {
                                controllerView.dismiss();
                            }
                            if (uploadResultDialog != null && !uploadResultDialog.isShowing()) {
                                uploadResultDialog.updateMessage(uploadMessage.toString());
                                uploadResultDialog.show();
                            }

                        }

                    }

                } else if (msg.what == MSG_UPLOAD_FAILED) {
                    if (controllerView != null && controllerView.isShowing()) {
                        controllerView.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), R.string.sync_scene_remote_settings_local_uploaded_failure,
                            Toast.LENGTH_LONG).show();
                } else if (msg.what == MSG_UPLOAD_ERROR) {
                    uploadMessage.append(String.format(getString(R.string.upload_congifgs_error), msg.obj));
                    if (remoteSettingsAdapter != null) {
                        remoteSettingsAdapter.notifyDataSetChanged();
                    }
                } else if (msg.what == MSG_REMOTE_DOWNLOAD_FAILED || msg.what == MSG_REMOTE_STATE_CHANGED) {
                    showContent(true);
                    // 遥控器下载失败的处理
                    if (msg.obj != null)
                        downloadMessage.append(String.format(getString(R.string.download_congifgs_error), msg.obj));
                    if (remoteSettingsAdapter != null) {
                        remoteSettingsAdapter.notifyDataSetChanged();
                    }
                    if (channelAdapter != null) {
                        channelAdapter.notifyDataSetChanged();
                    }

                } else if (msg.what == MSG_EPG_DOWNLOAD_FAILED) {
                    showContent(false);
                    Toast.makeText(getApplicationContext(), R.string.sync_scene_remote_settings_epg_download_failed,
                            Toast.LENGTH_SHORT).show();
                } else if (msg.what == MSG_EPG_UPLOAD_FAILED) {
                    Toast.makeText(getApplicationContext(), R.string.sync_scene_remote_settings_epg_upload_failed,
                            Toast.LENGTH_SHORT).show();
                } else if (msg.what == MSG_REMOTE_NOT_FOUND) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.default_controller_name) + " " + msg.obj + " " + getString(R.string.DownDiyActivity_download_remote_not_found),
                            Toast.LENGTH_SHORT).show();
                } else if (msg.what == MSG_REMOTES_DOWNLOADED) {

                    cloudSettingsDone = true;
                    if (channelsDone && plugsDone && mbPlugsDone) {
                        showContent(true);
                        if (optionDialog != null && optionDialog.isShowing()) {
                            optionDialog.dismiss();
                        }

                        if (downloadResultDialog != null && !downloadResultDialog.isShowing()) {
                            downloadResultDialog.setTitle(R.string.public_dialog_tittle_notice);
                            downloadResultDialog.updateMessage(downloadMessage.toString());
                            downloadResultDialog.show();
                        }
                    }

                } else if (msg.what == MSG_NOTHING_UPLOADED) {
                    if (optionDialog != null && optionDialog.isShowing()) {
                        optionDialog.dismiss();
                    }
                    remoteSettingsAdapter = new RemoteSettingsAdapter(new ArrayList<Scene>(), settingSource, getApplicationContext());
                    remoteSettingsAdapter.setListener(SceneRemoteSettingSyncActivity.this);
                    mExplvSceneRemoteSettings.setAdapter(remoteSettingsAdapter);
                    Toast.makeText(getApplicationContext(), R.string.sync_scene_remote_settings_havnt_uploaded_any,
                            Toast.LENGTH_SHORT).show();
                } else if (msg.what == MSG_NETWORK_ERROR) {
                    if (settingSource == SettingSource.LOCAL) {
                        Toast.makeText(getApplicationContext(), R.string.task_net_error, Toast.LENGTH_SHORT).show();
                    } else {
                        showContent(false);
                    }
                    if (optionDialog != null && optionDialog.isShowing()) {
                        optionDialog.dismiss();
                    }
                } else if (msg.what == MSG_MB_PLUGS_DOWNLOADED) {
                    mbPlugsDone = true;
                    if (cloudSettingsDone && channelsDone && plugsDone) {
                        showContent(true);
                        if (optionDialog != null && optionDialog.isShowing()) {
                            optionDialog.dismiss();
                        }

                        if (downloadResultDialog != null && !downloadResultDialog.isShowing()) {
                            downloadResultDialog.updateMessage(downloadMessage.toString());
                            downloadResultDialog.show();
                        }
                    }

                } else if (msg.what == MSG_MB_PLUGS_DOWNLOAD_FAILED) {
                    mbPlugsDone = true;
                    if (cloudSettingsDone && channelsDone && plugsDone) {
                        showContent(false);
                        if (optionDialog != null && optionDialog.isShowing()) {
                            optionDialog.dismiss();
                        }
                    }
                } else if (msg.what == MSG_PLUGS_DOWNLOADED) {
                    plugsDone = true;
                    if (socketAdapter != null) {

                        socketAdapter.notifyDataSetChanged();
                    }
                    if (mbSocketAdapter != null) {
                        mbSocketAdapter.notifyDataSetChanged();
                    }

                    if (cloudSettingsDone && channelsDone && mbPlugsDone) {
                        showContent(true);
                        if (optionDialog != null && optionDialog.isShowing()) {
                            optionDialog.dismiss();
                        }

                        if (downloadResultDialog != null && !downloadResultDialog.isShowing()) {
                            downloadResultDialog.updateMessage(downloadMessage.toString());
                            downloadResultDialog.show();
                        }
                    }


                } else if (msg.what == MSG_PLUGS_DOWNLOAD_FAILED) {
                    plugsDone = true;
                    if (cloudSettingsDone && channelsDone && mbPlugsDone) {
                        showContent(false);
                        if (optionDialog != null && optionDialog.isShowing()) {
                            optionDialog.dismiss();
                        }
                    }

                } else if (msg.what == MSG_PLUG_UPLOADED) {
                    if (socketAdapter != null) {

                        socketAdapter.notifyDataSetChanged();
                    }
                } else if (msg.what == MSG_PLUGS_UPLOAD_DONE) {
                    plugUploadDone = true;
                    if (sceneUploadDone && channelUploadDone) {
                        if (controllerView != null && controllerView.isShowing()) {
                            controllerView.dismiss();
                        }
                        if (uploadResultDialog != null && !uploadResultDialog.isShowing()) {
                            uploadResultDialog.updateMessage(uploadMessage.toString());
                            uploadResultDialog.show();
                        }

                    }
                }
            }
        };
    }

    /**
     * true shows the scene section, hides the error panel and enables the sync arrow. false shows
     * the error panel with the no-data text, hides the scene, channel and socket sections and
     * disables the arrow, so a failed load cannot be synced. Channel and socket sections are not
     * shown again here; MSG_LOAD_SUCCESS does that. Both paths close the loading dialog.
     */
    private void showContent(boolean showContent) {

        if (showContent) {

            mRlayoutSettingsSyncSceneSetting.setVisibility(View.VISIBLE);
            mExplvSceneRemoteSettings.setVisibility(View.VISIBLE);
            mLaytoutLoadDataError.setVisibility(View.INVISIBLE);
            mImgbtnRight.setEnabled(true);

        } else {
            mRlayoutSettingsSyncSceneSetting.setVisibility(View.GONE);
            mExplvSceneRemoteSettings.setVisibility(View.GONE);
            mLaytoutLoadDataError.setVisibility(View.VISIBLE);
            mImgbtnRight.setEnabled(false);
            mTextError.setText(getResources().getString(R.string.down_load_no_data));
            mRlayoutSettingsSyncSocketSetting.setVisibility(View.GONE);
            mRlayoutSettingsSyncChannelSetting.setVisibility(View.GONE);
            mListviewSettingsSyncSocketSetting.setVisibility(View.GONE);
            mListviewSettingsSyncChannelSetting.setVisibility(View.GONE);

        }
        if (optionDialog != null && optionDialog.isShowing())
            optionDialog.dismiss();

    }

    /**
     * Picks the loader from settingSource, so callers must set the source before calling.
     */
    private void syncLoadSettings() {
        Logger.debug("SceneRmtSetSyncActivity","syncLoadSettings..........mSettingSource = " +settingSource);
        if (settingSource == SettingSource.LOCAL) {
            //加载本地
            loadLocalSettings();
        } else {
            //加载云端
            loadCloudSettings();
        }
    }

    /**
     * Shows the loading dialog, created once and reused, and hides every section. Then, on the
     * executor, it starts the plug and channel reloads, clears cloudSettingsDone and requests the
     * scenes. Error code 0 with data stores cloudScenesRaw, fills in missing channel remotes and
     * posts MSG_LOAD_SUCCESS; error code 0 without data posts MSG_LOAD_EMPTY; any other code posts
     * MSG_LOAD_ERROR.
     */
    private void loadCloudSettings() {

        if (optionDialog == null) {
            (optionDialog = new LoadingDialog(this, R.style.CustomProgressDialog))
                    .setMessage(R.string.sync_scene_remote_settings_loading_settings);
        }
        if (!optionDialog.isShowing()) {
            optionDialog.show();
        }

        mRlayoutSettingsSyncSceneSetting.setVisibility(View.INVISIBLE);
        mExplvSceneRemoteSettings.setVisibility(View.GONE);
        mRlayoutSettingsSyncChannelSetting.setVisibility(View.GONE);
        mListviewSettingsSyncChannelSetting.setVisibility(View.GONE);
        mLaytoutLoadDataError.setVisibility(View.GONE);
        mRlayoutSettingsSyncSocketSetting.setVisibility(View.INVISIBLE);
        mListviewSettingsSyncSocketSetting.setVisibility(View.GONE);
        AppExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                //无网络提示用户
                if (!SystemUtils.isNetworkAvailable()) {
                    Message msg = new Message();
                    msg.what = MSG_NETWORK_ERROR;
                    handler.sendMessage(msg);
                    return;
                }
                //加载云侧插座和频道设置
                loadCloudPlugs(false);
                loadCloudChannels(false);


                cloudSettingsDone = false;

                RemoteClient sceneRemoteClient = new RemoteClient(SceneRemoteSettingSyncActivity.this);
                sceneRemoteClient.downloadScenes(VariableManager.getInstance().getUser().getId(), new RemoteCallback.SceneSettingsCallback() {

                    @Override
                    public void onDownloaded(int errcode, List<Scene> setting) {
                        Logger.verbose(TAG, "downloadSceneRemoteSettings......onDownloaded........errcode = " + errcode + ",setting = " + setting);
                        if (errcode == 0) {
                            if (setting != null) {

                                cloudScenesRaw = setting;

                                if (cloudChannels != null && cloudChannels.size() > 0) {
                                    for (ChannelConfig config : cloudChannels) {

                                        //获取缺失遥控器
                                        if (config.getRemote() == null) {
                                            if (config.getRemote_id() != null) {
                                                for (Scene scene : cloudScenesRaw) {
                                                    if (scene != null) {
                                                        if (scene.getRemotes() != null && scene.getRemotes().size() > 0) {
                                                            for (Remote r : scene.getRemotes()) {
                                                                if (r != null) {
                                                                    if (r.getId().equals(config.getRemote_id())) {
                                                                        config.setRemote(r);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // The adapter shows the clones, whose LocalRemote state can be
                                // animated, while the raw list is kept for saving in
                                // clearLocalConfig.
                                cloudScenes = cloneScenes(cloudScenesRaw);


                                if (cloudScenes != null) {
                                    Message msg = handler.obtainMessage(MSG_LOAD_SUCCESS);
                                    handler.sendMessage(msg);
                                    Logger.debug(TAG, "获取云侧配置成功.........");
                                } else {
                                    Message msg = handler.obtainMessage(MSG_LOAD_EMPTY);
                                    handler.sendMessage(msg);
                                }
                            } else {
                                Message msg = handler.obtainMessage(MSG_LOAD_EMPTY);
                                handler.sendMessage(msg);
                            }
                        } else {
                            Message msg = handler.obtainMessage(MSG_LOAD_ERROR);
                            handler.sendMessage(msg);
                        }

                    }
                });
            }
        });

    }

    /**
     * Reads the scenes, channels and plugs from the local stores on the executor, splits the plugs
     * by device_type, starts the plug status chain, attaches remotes and providers to the channels
     * and then posts MSG_LOAD_SUCCESS. The loading dialog is created once and reused.
     */
    private void loadLocalSettings() {
        Logger.debug(TAG, "loadLocalSettings.........异步加载本地配置");
        if (optionDialog == null) {
            (optionDialog = new LoadingDialog(this, R.style.CustomProgressDialog))
                    .setMessage(R.string.sync_scene_remote_settings_loading_settings);
        }
        if (!optionDialog.isShowing()) {
            optionDialog.show();
        }

        AppExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                localScenesRaw = DbManager.getInstance().getScenes();
                localScenes = cloneScenes(localScenesRaw);
                localChannels = cloneChannels(DbManager.getInstance().getChannelConfigs());
                //加载本地插座设置
                localPlugs = WifiPlugManager.getInstance().getPlugEntities();
                localMbSocketPlugs = new ArrayList<PlugEntity>();
                localSocketPlugs = new ArrayList<PlugEntity>();
                if (localPlugs != null && localPlugs.size() > 0) {
                    // The status chain runs on its own threads while the split below continues.
                    startSocketSync(VariableManager.getInstance().getUser().getToken(), localPlugs, 0);

                    for (PlugEntity plug : localPlugs) {
                        if (plug.getDevice_type() == 1) {

                            localMbSocketPlugs.add(plug);
                        } else if (plug.getDevice_type() == 0) {

                            localSocketPlugs.add(plug);
                        }
                    }
                }
                if (localChannels != null && localChannels.size() > 0) {
                    for (ChannelConfig s : localChannels) {
                        if (s.getRemote_id() != null) {
                            Remote remote = DbManager.getInstance().findRemote(s.getRemote_id());
                            if (remote != null) {
                                s.setRemote(remote);
                            }
                        }

                        // A provider is loaded only when none is attached and provider_id is not
                        // 0.
                        if (s.getProvider() == null) {
                            if (s.getProvider_id() != 0) {
                                s.setProvider(DatabaseManager.getInstance().getProvider(s.getProvider_id()));
                            }
                        }
                    }

                    // Goes backwards so a removal never shifts entries not yet visited. Example:
                    // c0 with a remote, c1 without, c2 with: i = 2 keeps c2, i = 1 removes c1, i =
                    // 0 keeps c0, leaving two channels.
                    for (int i = localChannels.size() - 1; i >= 0; i--) {
                        if (localChannels.get(i).getRemote() == null) {
                            localChannels.remove(i);
                        }
                    }
                }


                sendLoadSuccess();
            }
        });

    }


    /**
     * Posts a fresh message each time, so several load parts can report success one after another,
     * each triggering a rebuild.
     */
    void sendLoadSuccess() {
        Message msg = new Message();
        msg.what = MSG_LOAD_SUCCESS;
        handler.sendMessage(msg);
    }

    /**
     * Needs local scenes to have been loaded; otherwise nothing happens. The scene and channel
     * done flags are cleared here and the plug flag in uploadSocketStates, so all three results
     * must arrive before the result dialog shows. ConfigSyncManager gets the displayed clones plus
     * the raw database scenes.
     */
    private void uploadLocalSettings() {
        Logger.debug(TAG, "uploadLocalSettings........................");
        if (localScenes == null)
            return;
        sceneUploadDone = false;
        channelUploadDone = false;
        //上传场景到云侧
        ConfigSyncManager.getInstance(getApplicationContext()).uploadSettings(localScenes, localChannels, handler, localScenesRaw);

        uploadSocketStates(localPlugs, 0);

    }


    /**
     * Starts one PlugStateTask thread for the given index, also handing it index + 1; an empty
     * list or an index out of range starts nothing. loadLocalSettings passes its local plugs here
     * as well, despite the parameter name.
     */
    void startSocketSync(final String token, final List<PlugEntity> cloudPlugs, final int index) {
        if (cloudPlugs != null && cloudPlugs.size() > 0 && index >= 0 && index < cloudPlugs.size()) {
            PlugStateTask task = new PlugStateTask(this, token, cloudPlugs, index, index + 1);
            new Thread(task).start();
        }
    }

    /**
     * Plug upload chain. Each call clears plugUploadDone and marks every plug not already at state
     * 1 as 2. A plug flagged as uploaded is set to 1 and the chain moves on at once; any other
     * plug goes to an UploadTask thread that receives nextIdx. Example: plugs 0 and 1 flagged and
     * plug 2 not: indexes 0 and 1 pass straight through, and index 2 starts a thread. A null or
     * empty list, or an index past the end, posts MSG_PLUGS_UPLOAD_DONE.
     */
    void uploadSocketStates(final List<PlugEntity> cloudPlugs, final int index) {
        plugUploadDone = false;
        if (cloudPlugs != null && cloudPlugs.size() > 0 && index >= 0 && index < cloudPlugs.size()) {
            for (PlugEntity plugs : cloudPlugs) {
                if (plugs.getLoadState() != 1) {
                    plugs.setLoadState(2);
                }
            }
            int nextIdx = index + 1;
            if (cloudPlugs.get(index).isUpload()) {
                cloudPlugs.get(index).setLoadState(1);
                if (handler != null) {

                    handler.sendMessage(handler.obtainMessage(MSG_PLUG_UPLOADED));
                }
                uploadSocketStates(cloudPlugs, nextIdx);
                return;
            } else {
                new Thread(new UploadTask(SceneRemoteSettingSyncActivity.this, cloudPlugs, index, nextIdx)).start();
            }
        } else {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(MSG_PLUGS_UPLOAD_DONE));
            }
        }
    }
    /**
     * Which side the screen shows. LOCAL lists device data and its arrow uploads; CLOUD lists
     * account data and its arrow downloads and replaces local data.
     */
    public enum SettingSource {
        LOCAL,
        CLOUD
    }
}
