/*
 * Shows one infrared remote as an interactive key layout inside a scroll view, and routes what the
 * user does with it to dialogs, infrared sending and storage. A layout class is picked by remote
 * kind and built with featureHandler. The layout, its adapters and dialogs post feature messages
 * to that main-looper handler, which opens the matching dialog, sends a key or forwards the
 * message to the inherited handler. Popup menu actions cover rename, skin, upload, widgets, driver
 * binding, relayout and panel-key setup. Relayout runs through startRelayout, a window-level
 * panel, and one of three exits that return the layout to NORMAL. An advertisement is fetched on a
 * worker thread and comes back through EventBus to show as a pendant. setRemote, setRemoteLayout
 * and setParentFragment must be called before onCreateView, and setRemoteLayout only after
 * onCreate.
 */
package com.ixtetro.icontrol;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.callback.RemoteCallback;

import com.alibaba.fastjson.JSON;
import com.example.autoscrollviewpager.AdLoader;
import com.example.autoscrollviewpager.AutoScrollBanner;
import com.elnotra.SingleClickListener;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.dev.ConfigDevice;
import com.elnotra.dev.DeviceManager;
import com.elnotra.dev.DeviceType;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.dev.IrData;
import com.elnotra.entity.ChooseDialog;
import com.elnotra.entity.CommonDialog;
import com.elnotra.entity.UpDownEditText;
import com.elnotra.standardremote.StandardRemoteActivity;
import com.elnotra.util.ActivityUtil;
import com.elnotra.util.AdClickHandler;
import com.elnotra.util.AppExecutors;
import com.elnotra.util.AppStateUtil;
import com.elnotra.util.AudioPlayer;
import com.elnotra.util.ControllerModeUtil;
import com.elnotra.util.DialogUtils;
import com.elnotra.util.IrSender;
import com.elnotra.util.JsonUtil;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.util.RemoteQualityUtil;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.SharedPrefsHelper;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.CustomKeyAdapter;
import com.elnotra.view.DriverAdapter;
import com.elnotra.view.FavoriteChannelAdapter;
import com.elnotra.view.MyView;
import com.elnotra.view.remotelayout.AirRemoteLayoutNew;
import com.elnotra.view.remotelayout.FanRemoteLayout;
import com.elnotra.view.remotelayout.RemoteLayout;
import com.elnotra.widget.ActionPopup;
import com.elnotra.widget.DropDownMenuFactory;
import com.tiaqiaa.plug.PlugCallbacks;
import com.ixtetro.airadvancedset.AIRAdvanceSetActivity;
import com.ixtetro.client.bean.Advertisement;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.icontrol.baseremote.DriveSettings;
import com.ixtetro.icontrol.baseremote.RemoteResolver;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.entity.remote.KeyStyle;
import com.ixtetro.icontrol.loc.LocationManager;
import com.ixtetro.icontrol.remote.RemoteManagerFragment;
import com.ixtetro.icontrol.util.LanguageUtil;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.ircode.impl.IrCodeBuilder;
import com.ixtetro.local.LocalIrDb;
import com.ixtetro.plug.bean.PlugSignal;
import com.ixtetro.remote.entity.AirState;
import com.ixtetro.remote.entity.Brand;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.PowerState;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteBase;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.wifi.plug.WifiPlugApi;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * State shared with the superclass includes the inherited handler, scene and sync-prompt view
 * fields, which this class reads and assigns directly.
 */
public class NormalIrRemoteFragment extends SyncStatusBaseFragment {
    private static final String TAG = "NormalIrRemoteFragment";

    /**
     * Sent to the inherited handler with arg1 set to 0 when layout editing starts and to 1 when
     * any of the three edit exits returns the layout to NORMAL.
     */
    public static final int MSG_LAYOUT_REFRESH = 1010;
    /**
     * Posted to featureHandler from the upload callback, which may run off the main thread, so
     * that the result toast is shown on the main looper.
     */
    public static final int MSG_UPLOAD_OK = 1111106;
    public static final int MSG_UPLOAD_FAILED = 1111107;
    public static final int MSG_REMOTE_CHANGED = 1111112;
    /**
     * featureHandler does not handle this itself; it re-sends the same code to the inherited
     * handler.
     */
    public static final int MSG_BIND_DRIVER_DONE = 1111113;
    /**
     * featureHandler answers this code by showing the cached no-device dialog.
     */
    public static final int MSG_NO_DEVICE_NOTICE = 1111114;
    /**
     * featureHandler answers this code by starting AddKeyActivity for REQUEST_ADD_KEY; a 10001
     * result then reopens the custom key grid.
     */
    public static final int MSG_START_ADD_KEY = 11112011;
    public static final int REQUEST_MACRO_KEY = 9080;
    /**
     * onActivityResult matches this request code only together with result code 10001.
     */
    public static final int REQUEST_ADD_KEY = 10000;
    /**
     * The request code and RESULT_FIX_KEY share the value 10002, and onActivityResult requires
     * both before it rebuilds the layout.
     */
    public static final int REQUEST_FIX_KEY = 10002;
    public static final int RESULT_FIX_KEY = 10002;
    /**
     * The intent extra carries the key type of the key being re-matched, not the key id.
     */
    public static final String INTENT_PARAMS_FIX_REMOTE_KEY = "intent_params_fix_remote_key";

    private RelativeLayout contentLayout;
    private View bannerView;
    private ImageButton helpButton;
    private TextView noIrText;
    /**
     * The pendant ad image, made visible only after its bitmap or GIF has loaded while the
     * fragment is still added.
     */
    private GifImageView adImage;
    ScrollView remoteScrollView;
    ViewFlipper flipper;
    /**
     * Built on first use and cached, so later no-device notices reuse the same dialog instead of
     * inflating a new one.
     */
    private CommonDialog noDeviceDialog;
    /**
     * Replaced each time the driver dialog opens, and read back in the item click listener to
     * persist the chosen device.
     */
    private DriverAdapter driverAdapter;
    Unbinder unbinder;

    /**
     * This is the view held by remoteScrollView. onCreate resets it to null, reloadRemoteLayout
     * replaces it, and handleVolumeKey reads infrared codes from it.
     */
    private RemoteLayout remoteLayout;
    /**
     * Set through setRemote before the view is created. If it is still null in onCreateView, it is
     * resolved from the current remote number, which is also stored in scene.
     */
    private Remote remote;

    /**
     * A main-looper handler created in initHandler before any layout is built, because every
     * layout, the custom key adapter and the style dialog are given it to post feature messages.
     */
    private Handler featureHandler;

    /**
     * Created lazily on the first popup menu action and kept for later actions.
     */
    private ActivityUtil skinHelper;

    /**
     * Told about layout editing through onNetworkStateChanged and onLoginStateChanged. It gets
     * (false, true) on entering edit mode and (true, false) on each exit path.
     */
    private SyncStatusBaseFragment parentFragment = null;

    /**
     * The extra value 0, or a missing extra, selects the white key style, and any other integer
     * selects black. The broadcast is ignored while no layout exists.
     */
    private BroadcastReceiver skinChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "action_remote_layout_skin_changed") && remoteLayout != null) {
                remoteLayout.setKeyStyle(intent.getIntExtra("action_param_new_sckstyle", 0) == 0 ? KeyStyle.white : KeyStyle.black);
            }
        }
    };

    // 缺省位置提示
    private void showDefaultPositionNotice() {
        // 该遥控器全局缺省位置提示已经显示过 则不显示
        if (VariableManager.getInstance().isForceDefaultPosition(remote.getId())) {
            return;
        }

        // 提示全局都已经显示过缺省位置提示
        VariableManager.getInstance().setForceDefaultPosition(remote.getId());
        // 显示缺省位置提示
        Toast.makeText(getContext(), R.string.notice_use_default_position, Toast.LENGTH_LONG).show();
    }


    /**
     * Rebuilds the layout for the current remote and puts it in the scroll view. Used after a
     * reset, after a fix-key result and when a remote-modified event matches this remote.
     */
    private void reloadRemoteLayout() {
        // A ScrollView accepts only one direct child, so the old layout must leave its parent
        // before the new one is added.
        if (remoteLayout != null && remoteLayout.getParent() != null) {
            ((ViewGroup) remoteLayout.getParent()).removeView(remoteLayout);
        }

        // Air remotes get AirRemoteLayoutNew, remotes of type 3 get FanRemoteLayout, and all
        // others get RemoteLayout. The same choice is made in onCreateView, so change both
        // together.
        if (RemoteManager.getInstance().isAirRemote(remote)) {
            remoteLayout = new AirRemoteLayoutNew(getActivity(), remote, featureHandler, false);
        } else if (remote.getType() == 3) {
            remoteLayout = new FanRemoteLayout(getActivity(), remote, featureHandler, false);
        } else {
            remoteLayout = new RemoteLayout(getActivity(), remote, featureHandler);
        }

        // init runs before the layout is attached.
        remoteLayout.init();
        remoteLayout
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true marks touches that reach the layout view itself as
                        // consumed, so they end there.
                        return true;
                    }
                });
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        remoteScrollView.addView(remoteLayout, param);
    }

    /**
     * Listens for the same action string the receiver checks. Unregistration goes through the
     * activity in unregisterSkinReceiver, so both must use the same activity.
     */
    private void registerSkinReceiver() {
        IntentFilter receiverFilter = new IntentFilter("action_remote_layout_skin_changed");
        DeviceUtils.registerReceiver(getActivity(), skinChangedReceiver, receiverFilter, false);
    }


    /**
     * Builds the popup from DropDownMenuFactory.buildMenu for the current remote and runs the
     * chosen action. Nothing opens while no layout exists, because most actions dereference
     * remoteLayout.
     */
    private void showRemoteMenu(View anchor) {
        Logger.debug(TAG, "showPopWindow.......");
        if (remoteLayout == null) {
            return;
        }

        ActionPopup popup = new ActionPopup(getActivity(), DropDownMenuFactory.buildMenu(remote, getActivity()), getActivity().getWindow());
        popup.setActionListener(new ActionPopup.ActionListener() {
            @Override
            public void onAction(DropDownMenuFactory action) {
                // Created here rather than in onCreateView, so it exists only once an action has
                // been chosen.
                if (skinHelper == null) {
                    skinHelper = new ActivityUtil(getActivity());
                }

                if (action == null) {
                    return;
                }

                switch (action) {
                    case RENAME:
                        showRenameDialog(remoteLayout);
                        break;
                    case BOUND_TV:
                        remoteLayout.bindTv();
                        break;
                    case UNBOUND_TV:
                        remoteLayout.unbindTv();
                        break;
                    // A failure while applying the skin is logged, and the menu simply closes.
                    case SKIN: {

                        try {
                            skinHelper.applySkin(scene, remoteLayout);
                        } catch (Exception e) {
                            Logger.error(TAG, "Change Skin err:" + e);
                        }

                    }
                    break;
                    // editIrCodes needs a remote number, so a fresh one is allocated and kept in
                    // scene when none has been set yet.
                    case EDIT_IR:

                        if (scene == null) {
                            scene = RemoteManager.getInstance().newRemoteNo();
                        }

                        skinHelper.editIrCodes(remote, scene.getNo());
                        break;
                    // Uploading requires an attached activity and a ready app state. Location
                    // lookup starts before the confirmation, and uploadRemote runs only on the
                    // positive button.
                    case UPLOAD: {
                        if (getActivity() == null) {
                            return;
                        }
                        if (!VariableManager.getInstance().isAppReady()) {
                            Toast.makeText(getActivity(), R.string.layout_mote_account_not_login, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        LocationManager.getInstance(getActivity()).startLocate();

                        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getActivity());
                        builder.setTitle(R.string.public_dialog_tittle_notice);
                        builder.setMessage(getString(R.string.txt_simple_upload) + " “" + DbManager.getInstance().getRemoteName(remote) + "” ?");
                        builder.setPositiveButton(R.string.public_ok, (dialog, which) -> {
                            uploadRemote(remote);
                            dialog.dismiss();
                        });
                        builder.setNegativeButton(R.string.public_cancel, (dialog, which) -> {
                            dialog.dismiss();
                        });

                        builder.create().show();
                    }
                    break;

                    // The intent carries the remote id under the scene-id extra, and under the
                    // style extra the value of IControlApplication.getRemoteCount(), which this
                    // class also passes to KeyStyle.fromValue.
                    case SUPER_AIR: {
                        Intent intent = new Intent(getContext(), AIRAdvanceSetActivity.class);
                        intent.putExtra("intent_params_scene_id", remote.getId());
                        intent.putExtra("com.elnotra.broadcast.displayed_remote_style", IControlApplication.getRemoteCount());
                        intent.putExtra("com.elnotra.broadcast.displayed_remote_name", DbManager.getInstance().getRemoteName(remote));
                        getContext().startActivity(intent);
                    }
                    break;

                    // The radio buttons rb1, rb2 and rb3 map to panel key positions 0, 1 and 2.
                    // For example, checking rb2 calls configureWifiPlugKey(1) and closes the
                    // dialog, while any other id leaves it open with a toast.
                    case BOARD: {
                        if (getActivity() == null) {
                            return;
                        }
                        ChooseDialog.Builder builder = new ChooseDialog.Builder(getActivity(), KeyStyle.fromValue(IControlApplication.getRemoteCount()));
                        builder.setTitle("请选择面板按键");
                        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_mb_config, null);
                        builder.setView(contentView);

                        Dialog dialog = builder.create();
                        // The radio group is looked up on the created dialog, so create must come
                        // before this lookup.
                        RadioGroup radioGroup = dialog.findViewById(R.id.rg);
                        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                int pos = -1;
                                if (checkedId == R.id.rb1) {
                                    pos = 0;
                                } else if (checkedId == R.id.rb2) {
                                    pos = 1;
                                } else if (checkedId == R.id.rb3) {
                                    pos = 2;
                                }
                                Log.e(TAG, "select " + pos);
                                if (pos >= 0) {
                                    configureWifiPlugKey(pos);
                                    builder.dismiss();
                                } else {

                                    Toast.makeText(getContext(), "选择面板按键位置不存在!", Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        dialog.show();
                    }
                    break;
                    // Deletion is not done here; code 101 goes to the inherited handler, as
                    // featureHandler also does for the same code.
                    case DELETE:
                        if (handler != null) {
                            // delete remote
                            handler.sendEmptyMessage(101);
                        }
                        break;
                    // Adding uses the id of the remote the layout shows, while removing uses the
                    // id in the remote field.
                    case ADD_WIDGET:
                        VariableManager.getInstance().addWidgetRemoteId(remoteLayout.getLayoutedRemote().getId());
                        Toast.makeText(getActivity(), R.string.txt_remote_menu_add_in_widget_ok, Toast.LENGTH_SHORT).show();
                        StatisticsUtil.logAddWidget();
                        break;
                    case REMOVE_WIDGET:
                        VariableManager.getInstance().removeWidgetRemoteId(remote.getId());
                        Toast.makeText(getActivity(), R.string.txt_remote_menu_delete_from_widget_ok, Toast.LENGTH_SHORT).show();
                        StatisticsUtil.logRemoveWidget();
                        break;
                    // Only the air conditioner layout has a help view; the action does nothing for
                    // other layouts.
                    case Help:
                        if (remoteLayout instanceof AirRemoteLayoutNew) {
                            ((AirRemoteLayoutNew) remoteLayout).showHelp();
                        }

                        break;
                    case COMMENT:
                        skinHelper.showComment(remoteLayout.getLayoutedRemote());
                        break;
                    // Remotes of type 7 with layout id 70 are reset instead of edited.
                    // startRelayout applies the same check.
                    case RELAYOUT:
                    case RESET_LAYOUT:
                        if (remote.getType() == 7 &&
                                remote.getLayout_id() == 70) {
                            resetLayout();
                        } else {
                            startRelayout();
                        }
                        break;
                    case STANDARD: {

                        // DIY air conditioners (remote category 3) and UEI-format remotes are
                        // refused with a toast.
                        if (RemoteManager.getInstance().getRemoteCategory(remote) == 3) {
                            Toast.makeText(getActivity(), "DIY空调不能下载到摇摇!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (remote.isUei()) {
                            Toast.makeText(getActivity(), "UEI码格式的遥控器不能下载到摇摇!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Intent intent = new Intent(getActivity(), StandardRemoteActivity.class);
                        startActivity(intent);
                    }
                    break;
                    case BIND_DRIVER: {
                        showDriverSelectDialog();
                    }
                    break;
                    // Opens the remote library with default database 11, filtered by this remote's
                    // machine type and brand, and with its model as the search keywords.
                    case PERFECT_CODE:

                        Intent intent = new Intent(getContext(), RemotesLibActivity.class);
                        intent.putExtra("intent_params_default_db", 11);
                        intent.putExtra("intent_params_machine_type", remote.getType());
                        intent.putExtra("intent_params_brand_json", JSON.toJSONString(remote.getBrand()));
                        intent.putExtra("intent_params_keywords", remote.getModel());
                        startActivity(intent);

                        break;
                    default:
                        break;
                }

            }
        });

        // The popup opens below the anchor, raised by 7 pixels.
        popup.showAsDropDown(anchor, 0, -7);
    }


    /**
     * Resets to the default: it deletes the stored layout row, releases the layout, rebuilds a new
     * one with reloadRemoteLayout, then sends the same exit notifications as the other edit exits.
     */
    private void resetLayout() {
        if (remoteLayout != null) {
            DbManager.getInstance().deleteLayout(remote.getLayout_id());
            remoteLayout.releaseLayout();
            remoteLayout.setRemoteLayoutState(RemoteLayout.RemoteLayoutState.NORMAL);

            reloadRemoteLayout();

            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = MSG_LAYOUT_REFRESH;
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }

            if (parentFragment != null) {
                parentFragment.onNetworkStateChanged(true);
                parentFragment.onLoginStateChanged(false);

            }
        }
    }

    /**
     * Accepts the edits: it returns to NORMAL and recycles the layout without rebuilding it. The
     * notifications match the other edit exits (arg1 1, then parent true and false).
     */
    private void finishRelayout() {
        if (remoteLayout != null) {
            remoteLayout.setRemoteLayoutState(RemoteLayout.RemoteLayoutState.NORMAL);
            remoteLayout.recycleLayout();

            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = MSG_LAYOUT_REFRESH;
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }

            if (parentFragment != null) {
                parentFragment.onNetworkStateChanged(true);
                parentFragment.onLoginStateChanged(false);

            }
        }
    }


    /**
     * Opened by message 1111104. It needs remoteLayout to be non-null, and returns early when
     * there is no activity or no air state for the shown remote.
     */
    private void showAirTimeSettingDialog(Message msg) {
        Logger.verbose(TAG, "mFeatureKeyHandler..........handleMessage....msg = " + msg + "......mRemoteLayout = " + remoteLayout);

        if (getActivity() == null) {
            return;
        }

        Remote airRemote = remoteLayout.getLayoutedRemote();

        AirState airState = RemoteManager.getInstance().getAirState(airRemote);
        if (airState == null) {
            return;
        }

        final View contentInput = getActivity().getLayoutInflater().inflate(R.layout.layout_air_remote_time_setting_dialog_input, null);

        UpDownEditText editText = (UpDownEditText) contentInput.findViewById(R.id.updownEdittext_input_time);
        editText.setHourMinute(true);
        // The timer accepts 30 to 720 minutes, that is half an hour to twelve hours, stepping by
        // 30. Choosing 90 sends 90 minutes to sendAirCommand.
        editText.setRange(30, 720);
        editText.setup();
        editText.setDefaultIncreaseNum(30);

        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getActivity());
        builder.setView(contentInput);
        builder.setTitle(R.string.public_dialog_tittle_notice);

        // While the air conditioner is off, the button is labelled as a power-on timer; otherwise
        // it is labelled as a power-off timer.
        int displayResId = airState.getPower() == PowerState.POWER_OFF ? R.string.air_time_power_on : R.string.air_time_power_off;

        RemoteKey remoteKey = null;

        // The key comes from the message bundle under "msg_params_key" and may stay null if the
        // bundle lacks it.
        if (null != msg.getData()) {
            remoteKey = (RemoteKey) msg.getData().getSerializable("msg_params_key");
        }

        final RemoteKey finalRemoteKey = remoteKey;
        builder.setPositiveButton(displayResId,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        int minutes = editText.getInputNum();
                        IrSender.getInstance().sendAirCommand(airRemote, finalRemoteKey, minutes);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Reads and writes the driver setting under the pair (scene number, remote id), so scene must
     * be set before this opens.
     */
    private void showDriverSelectDialog() {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getContext());
        builder.setTitle(R.string.default_driver_settings);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.default_driver_select_dialog, null);

        ListView listView = (ListView) view.findViewById(R.id.listviewDriver);

        listView.setAdapter(driverAdapter = new DriverAdapter(getContext()));

        ConfigDevice configDevice = DriveSettings.getRemoteDriveSetting(scene.getNo(), remote.getId());

        driverAdapter.setSelected(configDevice);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The pick is shown and saved at once. A driver bind for this remote is requested
                // only while no device is connected.
                driverAdapter.select(position);

                DriveSettings.setRemoteDriveSetting(scene.getNo(), remote.getId(), driverAdapter.getItem(position));
                if (!DeviceManager.getInstance().isDeviceConnected()) {
                    DeviceManager.getInstance().bindDriver(0, remote.getId(), true);
                }
                builder.dismiss();
            }
        });
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens the custom key grid. The adapter gets the dialog through a SoftReference, which does
     * not by itself keep the dialog reachable. The edit button toggles edit mode and swaps its
     * label.
     */
    private void showCustomKeysDialog(final boolean scrollToFirstEmpty) {
        if (remote == null || remote.getId() == null || getActivity() == null) {
            return;
        }
        Logger.debug(TAG, "showCustomKeys............###########..............1");
        final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(
                getActivity());
        Logger.debug(TAG, "showCustomKeys............###########..............2");
        builder.setTitle(R.string.dialog_feature_custom);
        Logger.debug(TAG, "showCustomKeys............###########..............3");
        View contentView = getActivity().getLayoutInflater().inflate(
                R.layout.layout_custom_key_grid, null);
        GridView gridview = (GridView) contentView
                .findViewById(R.id.gridview_custom_key);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The grid is 9 unit heights tall on a tablet and 8 on a phone. For example, with
        // unitHeight 60 a phone grid is 480 pixels.
        if (ScreenUtil.getInstance(getActivity()).isPad()) {
            param.height = ScreenUtil.unitHeight * 9;
        } else {
            param.height = ScreenUtil.unitHeight * 8;
        }
        gridview.setLayoutParams(param);
        builder.setView(contentView);
        Dialog dialog = builder.create();
        final CustomKeyAdapter adapter = new CustomKeyAdapter(getActivity(),
                remote, remoteLayout, new SoftReference<>(dialog), featureHandler);
        gridview.setAdapter(adapter);

        builder.setPositiveButton(R.string.public_edit,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (adapter.isEditMode()) {
                            builder.setButtonText(R.string.public_edit);
                            adapter.endEdit();
                        } else {
                            builder.setButtonText(R.string.public_finish);
                            adapter.startEdit();
                        }

                    }
                });

        // Selection goes to the last cell, count minus one. For example, with 12 cells position 11
        // is selected.
        if (scrollToFirstEmpty) {
            gridview.setSelection(adapter.getCount() - 1);
        }

        // Dialogs are not shown while the host activity reports itself stopped. The same guard is
        // used by the other dialogs in this class.
        if (!isActivityBusy()) {
            dialog.show();
        }

    }

    /**
     * Opens the favorite channel grid. A tap deletes the channel in edit mode and otherwise sends
     * its key. Adding a channel goes through a second dialog opened by the adapter's callback
     * message.
     */
    private void showFavoriteChannelDialog() {
        if (remote == null || remote.getId() == null || getActivity() == null) {
            return;
        }

        final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getActivity());
        builder.setTitle(R.string.dialog_feature_favorite);

        View contentView = getActivity().getLayoutInflater().inflate(R.layout.layout_favorite_channel_grid, null);
        GridView gridview = (GridView) contentView.findViewById(R.id.gridview_favorite_channel);

        final FavoriteChannelAdapter adapter = new FavoriteChannelAdapter(getActivity(), remote);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In edit mode the channel is removed from the database before it is removed from
                // the adapter, so both stay in step at the same position.
                if (adapter.isEditMode()) {
                    DbManager.getInstance().deleteFavorite(adapter.getItem(position));
                    adapter.removeItem(position);
                } else {
                    if (VariableManager.getInstance().isVibratable())
                        SystemUtils.vibrate(getActivity());

                    RemoteKey key = adapter.getItem(position);
                    Logger.verbose(TAG, "gridview.setOnItemClick...............拆分“记忆键”再发送.........");
                    IrSender.getInstance().sendSingleKey(remote, key);
                }
            }
        });

        gridview.setAdapter(adapter);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The grid is 10 unit heights tall on a tablet and 7 on a phone.
        if (ScreenUtil.getInstance(getActivity()).isPad()) {
            param.height = ScreenUtil.unitHeight * 10;
        } else {
            param.height = ScreenUtil.unitHeight * 7;
        }
        gridview.setLayoutParams(param);
        builder.setView(contentView);

        builder.setPositiveButton(R.string.public_edit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (adapter.isEditMode()) {
                    adapter.setEditMode(false);
                    builder.setButtonText(R.string.public_edit);
                } else {
                    adapter.setEditMode(true);
                    builder.setButtonText(R.string.done);
                }
            }
        });

        final Dialog favDialog = builder.create();

        // Built with the no-argument constructor, so it uses the looper of the thread running this
        // method. That is the main looper when the call comes from featureHandler.
        Handler mAddFavChHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (isActivityDestroyed()) {
                    return;
                }
                Logger.debug(TAG, "mAddFavChHandler.....handleMessage...........msg = " + msg.what);

                if (msg.what == FavoriteChannelAdapter.MSG_ADD_CHANNEL) {
                    if (getActivity() == null) {
                        return;
                    }

                    // The favorite dialog is cancelled while the add dialog is open. Both of the
                    // add dialog's buttons reopen it, but the macro key button does not.
                    favDialog.cancel();

                    final CommonDialog.DialogBuilder addChDialogBuilder = new CommonDialog.DialogBuilder(getActivity());
                    addChDialogBuilder.setTitle(R.string.dialog_feature_add_favorite_channel);

                    View chContentView = getActivity().getLayoutInflater().inflate(R.layout.layout_favorite_channel_add, null);
                    addChDialogBuilder.setView(chContentView);
                    final EditText editChNum = (EditText) chContentView.findViewById(R.id.edittext_channel_number);
                    final EditText editChName = (EditText) chContentView.findViewById(R.id.edittext_channel_name);
                    Button btnMacroKeySetting = (Button) chContentView.findViewById(R.id.btn_macro_key_setting);

                    addChDialogBuilder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            if (editChNum.getText() == null || editChNum.getText().toString().trim().length() == 0) {
                                Toast.makeText(getActivity(), R.string.dialog_feature_add_favorite_channel_chNum_empty_notice, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (editChName.getText() == null || editChName.getText().toString().trim().length() == 0) {
                                Toast.makeText(getActivity(), R.string.dialog_feature_add_favorite_channel_chName_empty_notice, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Both fields were checked to be non-blank above, but the number is
                            // parsed with Integer.parseInt, so it must be a decimal int or parsing
                            // throws.
                            int channelNum = Integer.parseInt(editChNum.getText().toString().trim());
                            String channelName = editChName.getText().toString().trim();
                            Logger.verbose(TAG, "handleMessage..PositiveButton..添加“收藏频道”.....channelNum = " + channelNum);
                            Logger.debug(TAG, "handleMessage..PositiveButton..添加“收藏频道”.....channelName = " + channelName);
                            RemoteKey key = new RemoteKey();
                            // A channel "12" named "News" becomes a key with a fresh local id, the
                            // remarks "12" and the name "News". bindKeyToNumber then attaches the
                            // digit sending for 12 to it.
                            key.setId(LocalIrDb.nextId());
                            // favorite channel key
                            key.setType(-90);
                            key.setRemote_id(remote.getId());
                            key.setRemarks(channelNum + "");
                            key.setName(channelName);
                            RemoteManager.getInstance().bindKeyToNumber(remote, key, channelNum);

                            // The new key is added to the in-memory key list only when that list
                            // exists, and is saved to the database either way.
                            if (remote.getKeys() != null) {
                                remote.getKeys().add(key);
                            }

                            DbManager.getInstance().saveKey(key);

                            dlg.dismiss();
                            if (!isActivityBusy()) {
                                favDialog.show();
                            }

                            adapter.notifyDataSetChanged();

                        }
                    });

                    addChDialogBuilder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            dlg.dismiss();

                            if (!isActivityBusy()) {
                                favDialog.show();
                            }

                        }
                    });

                    final CommonDialog addChDialog = addChDialogBuilder.create();

                    btnMacroKeySetting.setOnClickListener(new SingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {

                            addChDialog.dismiss();

                            // The macro key result comes back in onActivityResult, which reopens
                            // the favorite dialog 200 ms later through message 1111101.
                            Intent intent = new Intent(getActivity(), MacroKeySettingActivity.class);
                            startActivityForResult(intent, REQUEST_MACRO_KEY);
                        }
                    });

                    if (!isActivityBusy()) {
                        addChDialog.show();
                    }

                }
            }
        };

        adapter.setCallback(mAddFavChHandler);

        if (!isActivityBusy()) {
            favDialog.show();
        }
    }


    /**
     * The dialog is built once and reused. Later calls only show it, and only when it is not
     * already showing and the activity is not stopped.
     */
    private void showNoDeviceDialog() {
        if (getActivity() == null) {
            return;
        }

        if (noDeviceDialog == null) {
            KeyStyle style = KeyStyle.white;
            if (remoteLayout != null) {
                style = KeyStyle.fromValue(
                        IControlApplication.getRemoteCount());
            }

            final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getActivity());
            builder.setTitle(R.string.remote_using_no_device_notice);
            View contentView = getActivity().getLayoutInflater().inflate(
                    R.layout.dialog_no_device_notice, null);
            final TextView textNoticeTip3 = (TextView) contentView.findViewById(R.id.txtview_no_device_notice_ebay);

            TextView txtview_build_in_devices_notice = contentView.findViewById(R.id.txtview_build_in_devices_notice);
            TextView txtview_build_in_devices_flag = contentView.findViewById(R.id.txtview_build_in_devices_flag);
            TextView textNoticeTip4 = (TextView) contentView.findViewById(R.id.txtview_no_device_notice_3);
            TextView textNoticeTip5 = (TextView) contentView.findViewById(R.id.txtview_no_device_notice_4);
            TextView textNoticeTipFlag = (TextView) contentView.findViewById(R.id.txtview_no_device_notice_link_flag);
            noDeviceDialog = builder.create();

            contentView.findViewById(R.id.btn_build_in_device_help).setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    startActivity(new Intent(getActivity(), DriverHelpeActivity.class));
                    noDeviceDialog.dismiss();
                }
            });

            // The extra notice line is shown only when the device brand string contains a
            // particular substring.
            if (SystemUtils.getDeviceBrand() != null && SystemUtils.getDeviceBrand().toLowerCase().contains("zte")) {
                TextView starOneText = (TextView) contentView.findViewById(R.id.txtview_no_device_notice_starone);
                starOneText.setVisibility(View.VISIBLE);

                View.OnClickListener onClickListener = new SingleClickListener() {

                    @Override
                    public void onSingleClick(View v) {
                        startActivity(new Intent(getActivity(), MoreCustomVersionsActivity.class));
                        builder.dismiss();
                    }
                };

                // Index 2 of getCompoundDrawables is the right-hand drawable, so the touch handler
                // is installed only when one is set.
                if (starOneText.getCompoundDrawables()[2] != null) {

                    // a touch on the right-hand drawable acts as a click
                    starOneText.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // A touch counts when x lies between width minus total right padding
                            // and width minus plain right padding, which is the drawable's span.
                            // For example, with width 300, total padding 60 and padding 10, x must
                            // be above 240 and below 290.
                            if ((event.getX() > (starOneText.getWidth() - starOneText.getTotalPaddingRight())) && (event.getX() < ((starOneText.getWidth()
                                    - starOneText.getPaddingRight())))) {
                                onClickListener.onClick(v);
                            }

                            // Returning false leaves normal touch handling in place.
                            return false;
                        }

                    });
                }
            }
            // The tip line is hidden when its text is missing or blank.
            if (textNoticeTip3.getText() == null || textNoticeTip3.getText().toString().trim().equals("")) {
                textNoticeTip3.setVisibility(View.GONE);
            }
            builder.setView(contentView);
            builder.setPositiveButton(R.string.i_get_hardware_limit,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });

        }

        if (noDeviceDialog != null && !noDeviceDialog.isShowing() && !isActivityBusy()) {
            noDeviceDialog.show();
        }
    }

    /**
     * Asks whether a remote really lacks infrared. Yes marks it as a no-infrared remote, No starts
     * a new match, and Retry only closes the dialog.
     */
    private void showNoIrConfirmDialog(final Context context, final Remote noIrRemote) {
        if (getActivity() == null) {
            return;
        }
        final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(context);
        builder.setTitle(R.string.ixtetro_no_ir_confirm);
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_no_ir_confirm, null);

        final Button btnYes = (Button) contentView.findViewById(R.id.btn_yes);
        final Button btnNo = (Button) contentView.findViewById(R.id.btn_no);
        final Button btnRetry = (Button) contentView.findViewById(R.id.btn_retry);

        btnYes.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {

                ControllerModeUtil.markNoIrRemote(noIrRemote.getId());
                builder.dismiss();
            }
        });

        btnNo.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                AppStateUtil.prepareMatch(IControlApplication.getAppContext());
                Intent intent = null;
                // Types needing an exact match open NewExactMatchRemoteActivity, and all others
                // open AutoMatchRemoteActivity. A fresh remote number is allocated into scene for
                // the new match.
                if (RemoteNameUtil.needExactMatch(noIrRemote.getType())) {
                    intent = new Intent(context, NewExactMatchRemoteActivity.class);
                } else {
                    intent = new Intent(context, AutoMatchRemoteActivity.class);
                }
                intent.putExtra("intent_params_machine_type", noIrRemote.getType());
                scene = RemoteManager.getInstance().newRemoteNo();
                intent.putExtra("intent_params_scene_id", scene.getNo());
                // The match activity starts only when the remote has a brand; without one the
                // dialog just closes.
                if (noIrRemote.getBrand() != null) {
                    intent.putExtra("intent_params_brand_json", JSON.toJSONString(noIrRemote.getBrand()));

                    // For brand id -1, the ids of every other listed brand of this type go along,
                    // skipping null entries and ids 0 and -1.
                    if (noIrRemote.getBrand().getId() == -1) {
                        ArrayList<Long> brandNumbers = new ArrayList<>();

                        List<Brand> brands = DbManager.getInstance().listBrands(noIrRemote.getType(), null);
                        for (Brand brand : brands) {
                            if (brand == null || brand.getId() == 0 || brand.getId() == -1) {
                                continue;
                            }

                            brandNumbers.add(brand.getId());
                        }
                        intent.putExtra("intent_params_other_brand_numbers", brandNumbers);
                    }
                    intent.putExtra("intent_params_no_ir_machine", noIrRemote.getId());
                    startActivity(intent);

                }

                builder.dismiss();
            }
        });

        btnRetry.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                builder.dismiss();
            }
        });
        builder.setView(contentView);
        builder.create().show();
    }

    /**
     * Offers to re-match one key. It applies only to exact-match remote types with a brand, and
     * needs a connected device, a positive key type and a live activity.
     */
    private void showFixRemoteKeyDialog(final Context context, final RemoteKey key) {
        if (key == null || remote == null || remote.getBrand() == null || !RemoteNameUtil.needExactMatch(remote.getType()))
            return;

        // Key type 1800 on the special remote types binds a TV instead of offering a re-match.
        if (key.getType() == 1800 && RemoteNameUtil.isSpecialType(remote.getType())) {
            remoteLayout.bindTv();
        } else {
            if (key.getType() <= 0 || !DeviceManager.getInstance().isDeviceConnected() || context == null || isActivityDestroyed())
                return;

            final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(context);
            builder.setTitle(R.string.public_dialog_tittle_notice);
            builder.setMessageResource(R.string.ask_fix_remote_key);
            builder.setNegativeButton(R.string.public_no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.public_yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    Intent intent = new Intent(context, NewExactMatchRemoteActivity.class);
                    intent.putExtra("intent_params_machine_type", remote.getType());
                    intent.putExtra(INTENT_PARAMS_FIX_REMOTE_KEY, key.getType());
                    intent.putExtra("intent_params_brand_json", JSON.toJSONString(remote.getBrand()));
                    // The remote and key are handed to RemoteManager before the activity starts.
                    // The result RESULT_FIX_KEY rebuilds the layout.
                    RemoteManager.getInstance().prepareRemote(remote);
                    RemoteManager.getInstance().prepareKey(key);
                    startActivityForResult(intent, REQUEST_FIX_KEY);
                }
            });
            builder.create().show();

        }
    }

    private void showRemoteStyleDialog() {
        if (remote == null || remote.getId() == null) {
            return;
        }

        int theme;
        // The white dialog theme is used when getRemoteCount equals the white key style value, and
        // the black theme otherwise.
        if (IControlApplication.getRemoteCount() == KeyStyle.white.getValue()) {
            theme = R.style.Dialog;
        } else {
            theme = R.style.DialogBlack;
        }

        Dialog dialog = new CustomKeyDialog2(getActivity(), remote, theme, featureHandler);

        dialog.show();
    }

    /**
     * Adds the edit panel straight to the WindowManager, outside the fragment's views. Every exit
     * path therefore removes it before finishing, resetting or restoring the layout.
     */
    private void showRelayoutPanel() {
        Logger.debug(TAG, "showRelayoutOKCancel..........................................");
        final WindowManager windowManager = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        final MyView myView = (MyView) getActivity().getLayoutInflater().inflate(R.layout.layout_remote_relayout_okcancel_pannel, null);
        myView.setCallBack(new MyView.CloseCallback() {

            @Override
            public void onClose() {
                windowManager.removeView(myView);
                restoreLayoutState();
            }
        });

        final Button btnRelayoutOK = (Button) myView.findViewById(R.id.btn_relayout_ok);
        // The colour changes on press and release, and returning false lets the click listener
        // still fire.
        btnRelayoutOK.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    btnRelayoutOK.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.brilliant_blue));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    btnRelayoutOK.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.lightgray_e9));
                }
                return false;
            }
        });
        btnRelayoutOK.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {

                windowManager.removeView(myView);
                finishRelayout();
            }
        });

        final Button btnRelayoutReset = (Button) myView.findViewById(R.id.btn_relayout_reset);
        btnRelayoutReset.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                windowManager.removeView(myView);
                resetLayout();
            }
        });
        btnRelayoutReset.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    btnRelayoutReset.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.brilliant_blue));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    btnRelayoutReset.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.lightgray_e9));
                }
                return false;
            }
        });


        final Button btnRelayoutCancel = (Button) myView.findViewById(R.id.btn_relayout_cancel);
        btnRelayoutCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only this button's colour change checks isAdded.
                    if (isAdded()) {
                        btnRelayoutCancel.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.brilliant_blue));
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    if (isAdded()) {
                        btnRelayoutCancel.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.lightgray_e9));
                    }
                }
                return false;
            }
        });
        btnRelayoutCancel.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                windowManager.removeView(myView);
                restoreLayoutState();
            }
        });

        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        // Integer arithmetic multiplies before dividing. For example, a ScreenUtil height of 45
        // gives 45 * 7 / 2 = 157.
        layoutParams.height = ScreenUtil.getInstance(getActivity().getApplicationContext()).getHeight() * 7 / 2;

        // FLAG_KEEP_SCREEN_ON keeps the display awake while the panel is up. FLAG_NOT_TOUCH_MODAL
        // passes touches outside the panel to the window behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.windowAnimations = 0;
        windowManager.addView(myView, layoutParams);
    }

    /**
     * Discards the edits: refreshLayout runs before the state returns to NORMAL. It is used by
     * Cancel and by the panel's close callback.
     */
    private void restoreLayoutState() {
        if (remoteLayout != null) {
            remoteLayout.refreshLayout();
            remoteLayout.setRemoteLayoutState(RemoteLayout.RemoteLayoutState.NORMAL);

            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = MSG_LAYOUT_REFRESH;
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }

            if (parentFragment != null) {
                parentFragment.onNetworkStateChanged(true);
                parentFragment.onLoginStateChanged(false);

            }
        }
    }

    private void unregisterSkinReceiver() {
        getActivity().unregisterReceiver(skinChangedReceiver);
    }

    /**
     * Stores power signals on panel button index (0 to 2) of the connected plug. The connected
     * device must be of type TQ_IR_SOCKET_OUTLET and its name must contain a set word; otherwise
     * only a toast appears.
     */
    private void configureWifiPlugKey(int index) {
        if (DeviceManager.getInstance().getConnectedDevice() != null &&
                DeviceManager.getInstance().getConnectedDevice().getType() == DeviceType.TQ_IR_SOCKET_OUTLET &&
                DeviceManager.getInstance().getConnectedDevice().getName().contains("面板")) {

            Toast.makeText(getContext(), "配置按键" + (index + 1), Toast.LENGTH_LONG).show();

            List<RemoteKey> keys = remote.getKeys();
            if (keys != null) {
                List<PlugSignal> signals = new ArrayList<>();
                IrCodeBuilder builder = new IrCodeBuilder(getContext());
                if (RemoteManager.getInstance().isAirRemote(remote)) {

                    for (RemoteKey key : remote.getKeys()) {
                        if (key.getType() == 882) {
                            continue;
                        }

                        key.getType();
                    }

                    // getAirState must return a state here, because its mode, wind and temperature
                    // feed both code builds.
                    AirState airState = RemoteManager.getInstance().getAirState(remote);
                    List<InfraredCode> ocodes = builder.buildPowerOnCodes(remote, airState, PowerState.POWER_ON, airState.getMode(), airState.getWind_amount(),
                            airState.getTemp(), 0);
                    // The power-on codes are combined into one signal, while only the first
                    // power-off code is used. The list sent is therefore on first, then off.
                    if (ocodes != null && ocodes.size() > 0) {
                        InfraredCode inf = IrData.CombineInfrared(IControlApplication.getAppContext(), ocodes);
                        PlugSignal signal = new PlugSignal();
                        signal.setData(inf.getData());
                        signal.setFreq(inf.getFreq());
                        signals.add(signal);
                    }
                    ocodes = builder.buildPowerOffCodes(remote, airState, PowerState.POWER_OFF, airState.getMode(), airState.getWind_amount(),
                            airState.getTemp(), 0);
                    if (ocodes != null && ocodes.size() > 0) {
                        PlugSignal signal = new PlugSignal();
                        signal.setData(ocodes.get(0).getData());
                        signal.setFreq(ocodes.get(0).getFreq());
                        signals.add(signal);
                    }
                } else {
                    RemoteKey powerKey = null;
                    // The loop does not break, so when several keys have type 800 the last one is
                    // used.
                    for (RemoteKey key : remote.getKeys()) {
                        // power key
                        if (key.getType() == 800) {
                            powerKey = key;
                        }
                    }

                    if (powerKey != null) {
                        // A power key without codes ends the method silently. With no power key at
                        // all, an empty signal list is still sent.
                        if (powerKey.getInfrareds() == null || powerKey.getInfrareds().size() == 0) {
                            return;
                        }
                        for (InfraredCode code : powerKey.getInfrareds()) {

                            PlugSignal signal = new PlugSignal();
                            signal.setData(code.getData());
                            signal.setFreq(code.getFreq());
                            signals.add(signal);
                        }
                    }
                }

                // The plug request uses the current user's token and the current plug, so a
                // logged-in user and a current plug are required.
                PlugCallbacks plug = WifiPlugApi.create(VariableManager.getInstance().getCurrentUser().getToken(),
                        WifiPlugManager.getInstance().getCurrent().getWifiPlug(), getContext());
                Log.e(TAG, "配置" + signals.size() + "个信号到第" + index + "个按键!");
                plug.send(signals, index, 0, "", new PlugCallbacks.Callback() {
                    @Override
                    public void onResult(final int result) {
                        // A result of 0 means success. The callback may run off the main thread,
                        // so toasts are posted through the inherited handler and are skipped when
                        // it is null.
                        if (result != 0) {
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), "配置失败", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } else {
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), "配置成功", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }
                });
            }

        } else {

            Toast.makeText(getContext(), "请先连接云帆遥控面板设备!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Uploads the stored copy loaded by id, not the passed object. On success it writes that copy
     * back, applies the server's brand, marks the passed remote uploaded and posts the result
     * toast.
     */
    private void uploadRemote(final Remote remote) {
        RemoteClient client = new RemoteClient(getActivity());
        final Remote localRemote = DbManager.getInstance().getRemoteById(remote.getId());
        Logger.error("123456", "上传remote_id=" + localRemote.getId());
        // The nice flag becomes 2 before upload only if it is not already 1, the app is ready, the
        // current user wrote the remote and it passes the quality check.
        if (localRemote.getNice() != 1 && VariableManager.getInstance().isAppReady() && VariableManager.getInstance().getCurrentUser() != null
                && VariableManager.getInstance().getCurrentUser().getId() == localRemote.getAuthor_id() && RemoteQualityUtil.isQualified(localRemote)) {
            localRemote.setNice(2);
        }
        client.uploadRemote(localRemote, new RemoteCallback.UploadCallback() {
            @Override
            public void onUploaded(int result, Remote serverRemote) {
                if (result == 0) {
                    Logger.error("123456", "上传成功！！！！！！！，传输此次传输的遥控器名称和id .....remote_name=" + remote.getName() + ",remote_id=" + remote.getId());
                    DbManager.getInstance().updateRemote(localRemote);
                    if (serverRemote != null) {
                        Logger.error(TAG, "上传成功....##########..........需要重置品牌关联....exBrand = " + JsonUtil.toJson(serverRemote));
                        DbManager.getInstance().updateRemoteBrand(serverRemote.getBrand(), localRemote);
                    }
                    UserInfo user = VariableManager.getInstance().getCurrentUser();
                    if (user != null && remote.getAuthor_id() == user.getId()) {
                        AppStateUtil.onRemoteUploaded(getActivity().getApplicationContext());
                    }
                    remote.setUploaded(true);
                    // Both result messages are skipped once the activity is gone, so no toast is
                    // built on a destroyed activity.
                    if (!isActivityDestroyed()) {
                        featureHandler.sendMessage(featureHandler.obtainMessage(MSG_UPLOAD_OK));
                    }
                } else if (!isActivityDestroyed()) {
                    featureHandler.sendMessage(featureHandler.obtainMessage(MSG_UPLOAD_FAILED));
                }
            }
        });
    }

    /**
     * Clearing bannerView makes a second call do nothing.
     */
    private void removeBanner() {
        if (remoteLayout != null && bannerView != null) {
            remoteLayout.removeView(bannerView);
            bannerView = null;
        }
    }

    /**
     * Runs on the main looper, so messages posted from any thread by layouts, adapters or
     * callbacks show dialogs on the main thread. Codes 101, MSG_BIND_DRIVER_DONE and the panel on
     * and off codes are only forwarded to the inherited handler.
     */
    private void initHandler() {
        featureHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 1111101) {
                    // favorite channels
                    showFavoriteChannelDialog();
                } else if (msg.what == MSG_NO_DEVICE_NOTICE) {
                    showNoDeviceDialog();
                } else if (msg.what == 1111105) {
                    // send a remote key

                    if (VariableManager.getInstance().isVibratable())
                        SystemUtils.vibrate(getActivity());

                    RemoteKey key = null;
                    if (msg.getData() != null) {
                        key = (RemoteKey) msg.getData().getSerializable("msg_params_key");
                    }

                    IrSender.getInstance().sendKeyCommand(remote, key);

                } else if (msg.what == 1111102) {
                    // remote style
                    showRemoteStyleDialog();
                } else if (msg.what == 1111103) {
                    // custom keys
                    showCustomKeysDialog(false);
                } else if (msg.what == 1111104) {
                    // air conditioner timer
                    showAirTimeSettingDialog(msg);
                } else if (msg.what == 1111117) {
                    Logger.debug("112", "MSG_NO_IR_TIP dialog");
                    DialogUtils.showNoIrVirtualTip(getActivity(), "点击遥控按钮", false);

                    // The spoken tip plays only for simplified and traditional Chinese, and only
                    // when nothing is already playing.
                    Language current = Language.getCurrent();

                    switch (current) {
                        case SIMPLIFIED_CHINESE:
                        case TRADITIONAL_CHINESE:
                            AudioPlayer player = AudioPlayer.getInstance();
                            if (!player.isPlaying()) {
                                try {
                                    player.playAsset(getActivity(), "no_ir.mp3");
                                } catch (IOException e) {
                                    Log.e(TAG, e.getMessage());
                                }
                            }
                            break;
                        default:

                            break;
                    }
                } else if (msg.what == 1111119) {
                    // fix a remote key
                    RemoteKey remoteKey = (RemoteKey) msg.obj;
                    showFixRemoteKeyDialog(getActivity(), remoteKey);
                } else if (msg.what == 1111118) {
                    // confirm a remote without ir
                    Remote no_ir_remote = (Remote) msg.obj;
                    if (no_ir_remote != null) {
                        showNoIrConfirmDialog(getActivity(), no_ir_remote);
                    }
                } else if (msg.what == MSG_UPLOAD_OK) {
                    try {
                        Toast.makeText(getActivity(), R.string.UploadDiyActivity_notice_upload_reult_ok,
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == MSG_UPLOAD_FAILED) {
                    Toast.makeText(
                            getActivity(),
                            R.string.UploadDiyActivity_notice_upload_failure,
                            Toast.LENGTH_SHORT).show();
                } else if (msg.what == 101) {
                    // delete remote
                    if (handler != null) {
                        handler.sendEmptyMessage(101);
                    }
                } else if (msg.what == MSG_BIND_DRIVER_DONE) {
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_BIND_DRIVER_DONE);
                    }
                } else if (msg.what == MSG_START_ADD_KEY) {
                    Intent intent = new Intent(getActivity(), AddKeyActivity.class);
                    startActivityForResult(intent, REQUEST_ADD_KEY);
                } else if (msg.what == RemoteManagerFragment.MSG_PANEL_ON) {
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(RemoteManagerFragment.MSG_PANEL_ON));
                    }
                } else if (msg.what == RemoteManagerFragment.MSG_PANEL_OFF) {
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(RemoteManagerFragment.MSG_PANEL_OFF));
                    }
                }
            }
        };
    }

    private boolean isActivityDestroyed() {
        return getActivity() == null || getActivity().isDestroyed();
    }

    /**
     * Casts the host to IControlBaseActivity, so the fragment must be hosted by one. A true result
     * makes the callers skip showing their dialogs.
     */
    private boolean isActivityBusy() {
        return ((IControlBaseActivity) getActivity()).isStopped();
    }


    /**
     * Takes no arguments; the remote, layout and parent are given later through the setters.
     */
    public static NormalIrRemoteFragment newInstance() {
        NormalIrRemoteFragment normalIrRemoteFragment = new NormalIrRemoteFragment();
        return normalIrRemoteFragment;

    }

    /**
     * Volume up asks the layout for its type 809 codes and volume down for type 810. The result is
     * true only when codes were found and sent, so a false result can leave the hardware key to
     * the system.
     */
    public boolean handleVolumeKey(int keyCode, Remote remote) {
        Logger.debug(TAG, "onVolChanged..#####.....音量控制...keyCode = " + keyCode + " , remote = " + remote);
        if (remote == null || remote.getKeys() == null) {
            return false;
        }

        List<InfraredCode> inftmp = null;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (remoteLayout != null) {
                    inftmp = remoteLayout.getKeysByCode(809);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (remoteLayout != null) {
                    inftmp = remoteLayout.getKeysByCode(810);
                }

                break;
            default:
                break;
        }

        // Other key codes, a missing layout or an empty code list all return false.
        if (inftmp == null || inftmp.size() == 0)
            return false;
        else {

            IrSender.getInstance().sendVolumeCodes(inftmp);
            return true;
        }
    }

    public void showRenameDialog(final RemoteLayout mRemoteLayout) {
        if (mRemoteLayout == null || mRemoteLayout.getLayoutedRemote() == null || getActivity() == null) {
            return;
        }
        final Remote layoutedRemote = mRemoteLayout.getLayoutedRemote();
        final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getActivity());
        builder.setTitle(R.string.dialog_title_rename_remote);
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_rename_remote, null);
        final EditText edittext_rename_remote = (EditText) contentView.findViewById(R.id.edittext_rename_remote);
        edittext_rename_remote.setText(RemoteNameUtil.getDisplayName(layoutedRemote));

        builder.setView(contentView);
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A blank name shows a toast and returns before dismiss, so the dialog stays open
                // for another try.
                if (edittext_rename_remote.getText() == null || edittext_rename_remote.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), R.string.notice_rename_remote_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                layoutedRemote.setName(edittext_rename_remote.getText().toString().trim());
                // The name is stored under the current remote number, then MSG_REFRESH_ALL asks
                // the handler to refresh the displayed names.
                DbManager.getInstance().updateRemoteName(layoutedRemote, RemoteManager.getInstance().getCurrentRemoteNo());
                // refresh the remote name
                handler.sendMessage(handler.obtainMessage(RemoteManagerFragment.MSG_REFRESH_ALL));

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Opens the remote menu anchored on the given root view.
     */
    @Override
    public void initContentView(View rootView) {
        showRemoteMenu(rootView);
    }

    public void setParentFragment(SyncStatusBaseFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * The argument is cast to Remote, so passing any other RemoteBase subtype throws
     * ClassCastException.
     */
    public void setRemote(RemoteBase remoteBase) {
        this.remote = (Remote) remoteBase;
        Log.e(TAG, "set remote:" + remote);
    }

    /**
     * onCreate sets the layout back to null, so a layout set before onCreate is discarded and
     * onCreateView builds a new one.
     */
    public void setRemoteLayout(RemoteLayout remoteLayout) {
        this.remoteLayout = remoteLayout;
    }

    public void showAdPendant(Advertisement ad) {
        // Once the click flag for this ad id is set, later calls return before loading anything.
        boolean clicked = SharedPrefsHelper.getInstance().getPrefs().getBoolean("pendant_ad_clicked" + ad.getId(), false);
        boolean shown = SharedPrefsHelper.getInstance().getPrefs().getBoolean("pendant_ad_clicked" + ad.getId(), false);
        if (clicked || shown) {

            return;
        }

        String imgUrl;
        // Language codes 0 and 1 use the main image URL, and all others use the English URL.
        if (LanguageUtil.getLanguageCode() == 0 || LanguageUtil.getLanguageCode() == 1) {
            imgUrl = ad.getImg_url();

        } else {
            imgUrl = ad.getImg_url_en();
        }
        if (AdClickHandler.isGifAd(ad)) {
            AdLoader.with(IControlApplication.getAppContext()).load(imgUrl, new AdLoader.Callback() {
                @Override
                public void onLoaded(GifDrawable drawable, String url) {
                    // The image is shown only if the fragment is still added when loading
                    // finishes, and the show time is recorded only then.
                    if (drawable != null && isAdded()) {
                        adImage.setVisibility(View.VISIBLE);
                        adImage.setImageDrawable(drawable);
                        SharedPrefsHelper.getInstance().getPrefs().edit().putLong("pendant_ad_show_time", System.currentTimeMillis()).apply();
                    }

                }
            });
        } else {
            AutoScrollBanner.with(IControlApplication.getAppContext()).load(imgUrl, new AutoScrollBanner.BitmapLoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap, String url) {
                    if (bitmap != null && isAdded()) {
                        adImage.setVisibility(View.VISIBLE);
                        adImage.setImageBitmap(bitmap);
                        SharedPrefsHelper.getInstance().getPrefs().edit().putLong("pendant_ad_show_time", System.currentTimeMillis()).apply();
                    }
                }
            });
        }

        // A click hides the pendant, logs it, stores the click flag for this ad id and lets
        // AdClickHandler act on the ad.
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adImage.setVisibility(View.GONE);
                StatisticsUtil.logAdClick(ad.getName());
                SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean("pendant_ad_clicked" + ad.getId(), true).apply();
                AdClickHandler.handleClick(getActivity(), ad);
            }
        });
    }

    /**
     * Does nothing without a layout, while already in EDIT state, or when the layout has no
     * remote. Remotes of type 7 with layout id 70 are reset instead of edited.
     */
    public void startRelayout() {
        Logger.error(TAG, "startRelayout.............................. 开始“重布局按键坐标 ” ");

        if (remoteLayout != null && remoteLayout.getRemoteLayoutState() != RemoteLayout.RemoteLayoutState.EDIT) {
            if (remoteLayout.getLayoutedRemote() == null) {
                return;
            }

            if (remote.getType() == 7 &&
                    remote.getLayout_id() == 70) {
                resetLayout();
            } else {
                // Entering edit mode sends arg1 0 to the handler and (false, true) to the parent.
                // Each exit path sends the opposite.
                remoteLayout.setRemoteLayoutState(RemoteLayout.RemoteLayoutState.EDIT);
                showRelayoutPanel();

                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = MSG_LAYOUT_REFRESH;
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                }

                if (parentFragment != null) {
                    parentFragment.onNetworkStateChanged(false);
                    parentFragment.onLoginStateChanged(true);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This branch tests the result code against 9080, and data must carry extras then. Only a
        // macro key with a remote id and at least one infrared code is kept, but the favorite
        // dialog reopens 200 ms later either way.
        if (resultCode == REQUEST_MACRO_KEY) {
            // add macro key callback
            String macroKeyJson = data.getExtras().getString("intent.data.key.macro_key_json", null);
            Logger.verbose(TAG, "onActivityResult..............宏键配置完成..............macro_key_json = " + macroKeyJson);
            if (macroKeyJson != null) {
                RemoteKey key = JSON.parseObject(macroKeyJson, RemoteKey.class);
                if (key != null && key.getRemote_id() != null && key.getInfrareds() != null && key.getInfrareds().size() > 0) {
                    RemoteManager.getInstance().addMacroKey(key);
                    DbManager.getInstance().saveMacroKey(key);
                }
            }
            featureHandler.sendEmptyMessageDelayed(1111101, 200);
        }
        // Result 10001 from the add-key screen reopens the custom key grid scrolled to its last
        // cell, 200 ms later.
        if (requestCode == REQUEST_ADD_KEY && resultCode == 10001) {

            Logger.info(TAG, "onActivityResult.................组合其他遥控器按键完成、、、弹出“扩展键”");

            if (featureHandler != null) {
                featureHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showCustomKeysDialog(true);
                    }
                }, 200);
            }

        }

        if (requestCode == REQUEST_FIX_KEY && resultCode == RESULT_FIX_KEY) {
            reloadRemoteLayout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment instance never reuses a layout from earlier, so onCreateView builds one
        // unless setRemoteLayout is called afterwards.
        remoteLayout = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("gah", "tip :::::::::::onCreateView");
        View view = inflater.inflate(R.layout.fragment_normal_remote_layout, null);
        unbinder = ButterKnife.bind(this, view);
        // featureHandler must exist before any layout is built, because each layout constructor
        // receives it.
        initHandler();

        remoteScrollView = (ScrollView) view.findViewById(R.id.rlayout_remote);
        // Any exception while resolving or building the layout is logged and the view is still
        // returned, with remoteLayout possibly null and then not attached.
        try {

            if (remote == null) {
                Log.e(TAG, "remote is null!!!");
                scene = RemoteManager.getInstance().getCurrentRemoteNo();
                remote = (Remote) RemoteResolver.resolve(scene);
            }
            // The one-time default-position notice is considered only for remotes already in the
            // database.
            boolean showDefaultPositionNotice = DbManager.getInstance().hasRemote(remote);
            if (remoteLayout == null) {
                if (RemoteManager.getInstance().isAirRemote(remote)) {
                    remoteLayout = new AirRemoteLayoutNew(getActivity(), remote,
                            featureHandler, false);
                } else {
                    if (remote.getType() == 3) {
                        remoteLayout = new FanRemoteLayout(getActivity(), remote, featureHandler,
                                false);
                    } else {
                        remoteLayout = new RemoteLayout(getActivity(), remote,
                                featureHandler);
                    }
                }

            }

            remoteLayout.init();
            remoteLayout.setOnTouchListener(new View.OnTouchListener() {
                                                @Override
                                                public boolean onTouch(View view, MotionEvent event) {

                                                    return true;
                                                }
                                            }
            );
            if (showDefaultPositionNotice) {
                showDefaultPositionNotice();
            }
        } catch (Exception e) {
            Logger.error(TAG, "normalIrCreateView err:" + e);
        }

        // The sync prompt views are stored in inherited fields; either close icon dismisses the
        // prompt, and the error area or the right-hand text starts a sync.
        syncBannerLayout = (RelativeLayout) view.findViewById(R.id.rlayout_connect_help);
        syncPromptLayout = (LinearLayout) view.findViewById(R.id.ll_sync_config_state);
        syncProgressLayout = (RelativeLayout) view.findViewById(R.id.rl_config_ing);
        syncErrorLayout = (RelativeLayout) view.findViewById(R.id.rl_config_error);
        networkErrorLayout = (RelativeLayout) view.findViewById(R.id.rl_config_sync);
        changeHintText = (TextView) view.findViewById(R.id.text_config_desc);
        syncButtonText = (TextView) view.findViewById(R.id.text_config_right);
        progressText = (TextView) view.findViewById(R.id.text_config_ing);
        errorText = (TextView) view.findViewById(R.id.text_config_error);
        syncIcon = (ImageView) view.findViewById(R.id.img_config_delete);
        errorIcon = (ImageView) view.findViewById(R.id.img_config_delete_error);
        syncIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSyncPrompt();
            }
        });
        errorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSyncPrompt();
            }
        });
        syncErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSyncIfNeeded();
            }
        });
        syncButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSyncIfNeeded();
            }
        });

        adImage = (GifImageView) view.findViewById(R.id.gifview_ad_img);
        helpButton = (ImageButton) view.findViewById(R.id.imgbtn_help);
        noIrText = (TextView) view.findViewById(R.id.text_no_ir);
        helpButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                DialogUtils.showNoIrVirtualTip(getActivity(), "标题上的帮助按钮", false);

            }
        });

        if (remoteLayout != null) {

            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // A layout from an earlier view may still have a parent, and a view can be added to
            // only one parent, so it is detached first.
            if (remoteLayout.getParent() != null) {
                ((ViewGroup) remoteLayout.getParent()).removeView(remoteLayout);
            }
            remoteScrollView.addView(remoteLayout, param);
        }

        // Registering before fetchAd means the ad event posted by the worker thread finds this
        // subscriber.
        EventBus.getDefault().register(this);
        fetchAd();
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the subscriber registered in onCreateView, so events stop before the views
        // are gone.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Delivered on the main thread. A remote-modified event (code 100058) rebuilds the layout only
     * when its id matches this remote's id, compared with Objects.equals so null ids do not throw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        switch (event.getCode()) {
            case 32240:
                // advertisement retrieved
                Advertisement ad = (Advertisement) event.getData();
                showAdPendant(ad);
                break;
            case 100058:
                // remote modified
                if (Objects.equals(((Remote) event.getData()).getId(), remote.getId())) {
                    reloadRemoteLayout();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Language lan = Language.getCurrent();
        // Category 3 remotes in simplified Chinese hide both the banner and the sync prompt.
        // Otherwise the banner shows only while no device is connected.
        if (remote != null && remote.getCategory() == 3 && lan == Language.SIMPLIFIED_CHINESE) {
            hideBanner();
            syncPromptLayout.setVisibility(View.GONE);
        } else {
            if (DeviceManager.getInstance().isDeviceConnected()) {
                hideBanner();
            } else {
                showBanner();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void fetchAd() {
        AppExecutors.getInstance().getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The ad lookup runs on the work executor. An event is posted only when an ad
                // exists, and it reaches onEventMainThread on the main thread.
                Advertisement ad = VariableManager.getInstance().getRandomMessage(14);
                if (ad == null) {
                    return;
                }
                Event ev = new Event(32240, ad);
                ev.post();
            }
        });
    }

    /**
     * Turns on the decor view's drawing cache and returns the cached bitmap, which may be null.
     * The cache stays enabled afterwards.
     */
    public Bitmap captureScreen() {
        getActivity().getWindow().getDecorView().setDrawingCacheEnabled(true);
        Bitmap bmp = getActivity().getWindow().getDecorView().getDrawingCache();

        Logger.debug(TAG, "getScreenBitmap...................bmp = " + bmp);

        return bmp;
    }

    /**
     * Null before onCreateView has built a layout, or when that build failed.
     */
    public RemoteLayout getRemoteLayoutView() {
        return remoteLayout;
    }
}
