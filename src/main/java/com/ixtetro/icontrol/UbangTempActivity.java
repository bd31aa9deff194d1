/*
 * Shows a screen that asks the server for a temporary share code for the current Wi-Fi plug, draws
 * that code as a QR image, and lists the accounts that already share the plug. onCreate looks up
 * the plug, binds views and listeners, then starts loadSharedDevices; the tap area and the error
 * text call requestTempCode. Both network calls run on new threads. The share result comes back to
 * the main thread as a PlugShareInfo message through the Handler, while the shared list is posted
 * on EventBus and reaches onEventMainThread only between onStart and onStop, while the activity is
 * registered.
 */
package com.ixtetro.icontrol;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.view.SharedPlugAdapter;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.network.service.PlugNetworkCallbacks;
import com.ixtetro.network.service.PlugNetworkService;
import com.ixtetro.plug.bean.PlugInfo;
import com.ixtetro.wifi.plug.PlugShareInfo;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UbangTempActivity extends IControlBaseActivity {
    private final static String TAG = "WifiPlugShareActivity";
    /**
     * Message codes that the worker thread sends to the Handler; SUCCESS leads to showQrCode and
     * FAILURE leads to showErrorView.
     */
    private static final int MSG_SHARE_SUCCESS = 1;
    private static final int MSG_SHARE_FAILURE = 2;
    private RelativeLayout rlayoutShared;
    private ListView listShared;
    /**
     * Created in onCreate on the main thread, so its handleMessage runs on the UI thread even
     * though messages are sent from worker threads.
     */
    private Handler handler;
    private RelativeLayout rlayoutLoading;
    private SharedPlugAdapter sharedAdapter;
    private TextView txtviewShared;
    private RelativeLayout rlayoutLoadingError;
    private TextView txtviewLoadingError;
    private RelativeLayout rlayoutQrcode;
    private PopupWindow popupWindow;
    private ImageView qrCodeImage;
    private TextView textCode;
    private RelativeLayout rlayoutClick;
    /**
     * Set from WifiPlugManager in onCreate; its token is sent with both network requests, so it
     * must be assigned before either request starts.
     */
    private WifiPlug wifiPlug;
    private LoadingDialog loadingDialog;
    /**
     * Holds the last successful share result with a non-empty code; showQrCode draws nothing while
     * this is still null.
     */
    private PlugShareInfo sharedPlug;
    private RelativeLayout rlayoutLeftBtn;
    private ImageButton imageButton;

    /**
     * 申请临时账号
     **/
    private void requestTempCode() {
        // Switches to the loading panel and hides the tap area, so the user cannot start a second
        // request while this one is running.
        rlayoutLoading.setVisibility(View.VISIBLE);
        rlayoutLoadingError.setVisibility(View.GONE);
        rlayoutClick.setVisibility(View.GONE);
        StatisticsUtil.onEventConfigUbang("授权管理：分享临时账号");
        // The request runs off the main thread; the callback only builds a Message and leaves all
        // view changes to the Handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the plug token, the logged-in user's token and share type 2; this assumes
                // a user is logged in, because getToken is called on getCurrentUser's result.
                new PlugNetworkService(IControlApplication.getAppContext()).shareWifiPlug(wifiPlug.getToken(),
                        VariableManager.getInstance().getCurrentUser().getToken(), 2, new PlugNetworkCallbacks.ShareCallback() {
                            @Override
                            public void onResult(int retCode, String code, String remoteId, String wifiName, int deviceType) {
                                Message message = new Message();
                                // Only retCode 10000 counts as success; any other value, for
                                // example 10703, becomes MSG_SHARE_FAILURE and shows the error
                                // panel.
                                if (retCode == 10000) {
                                    message.what = MSG_SHARE_SUCCESS;
                                } else {
                                    message.what = MSG_SHARE_FAILURE;
                                }

                                // The share info is filled for both outcomes, but the handler
                                // reads it only on success and only when its code is non-empty.
                                PlugShareInfo shareInfo = new PlugShareInfo();
                                shareInfo.setCode(code);
                                shareInfo.setDevice_token(wifiPlug.getToken());
                                shareInfo.setRemote_id(remoteId);
                                shareInfo.setWifi_name(wifiName);
                                shareInfo.setDevice_type(deviceType);
                                message.obj = shareInfo;
                                handler.sendMessage(message);
                            }
                        });
            }
        }).start();
    }

    private void bindListeners() {
        // Calls the superclass onBackPressed directly, which bypasses any onBackPressed override
        // in this class.
        rlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UbangTempActivity.super.onBackPressed();
            }
        });
        rlayoutClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTempCode();
            }
        });
        // The underlined error text acts as a retry button and runs the same request as the tap
        // area.
        txtviewLoadingError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTempCode();
            }
        });
    }

    /**
     * Leaves the tap area hidden, so after a failure the underlined error text is the only way to
     * retry.
     */
    private void showErrorView() {
        rlayoutLoading.setVisibility(View.GONE);
        rlayoutLoadingError.setVisibility(View.VISIBLE);
        rlayoutQrcode.setVisibility(View.GONE);
    }

    /**
     * 显示二维码界面
     */
    private void showQrCode(PlugShareInfo shareInfo) {
        rlayoutLoading.setVisibility(View.GONE);
        rlayoutQrcode.setVisibility(View.VISIBLE);
        rlayoutLoadingError.setVisibility(View.GONE);
        // The handler assigns sharedPlug just before calling this, so on the success path the
        // check passes and the QR code is drawn.
        if (sharedPlug != null) {
            // The whole PlugShareInfo, not only the code, is serialized to JSON with fastjson and
            // then Base64-encoded inside createQrBitmap before it is drawn at 300 by 300.
            Bitmap bitmap = createQrBitmap(JSON.toJSONString(shareInfo), 300, 300);
            qrCodeImage.setImageBitmap(bitmap);
            textCode.setText(String.format(getString(R.string.share_temp_code_tile), shareInfo.getCode()));
        }
    }

    /**
     * 生成一个二维码图片
     *
     * @return 一个bitmap位图
     */
    public Bitmap createQrBitmap(String content, int widthimage, int heightimage) {
        // Null or empty content returns null without calling the QR generator, and the caller then
        // sets a null bitmap.
        if (content == null || "".equals(content) || content.length() < 1) {
            return null;
        }
        // getBytes uses the platform default charset, and Base64.DEFAULT wraps long output with
        // line breaks, so those line breaks become part of the QR payload.
        String dataSrt = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
        return AppLauncher.createQrCode(dataSrt, widthimage, heightimage);
    }


    /**
     * 加载分享列表
     **/
    public void loadSharedDevices() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new PlugNetworkService(IControlApplication.getAppContext()).getSharedPlugs(wifiPlug.getToken(),
                        VariableManager.getInstance().getCurrentUser().getToken(), new PlugNetworkCallbacks.PlugListCallback() {
                            @Override
                            public void onResult(int retCode, List<PlugInfo> list) {
                                // A non-10000 code or a null list posts nothing, so the shared
                                // panel keeps its current visibility.
                                if (retCode == 10000 && list != null) {
                                    List<PlugInfo> shareList = new ArrayList<>();
                                    //获取临时账号列表
                                    for (PlugInfo plugInfo : list) {
                                        // Keeps only entries whose group is 3; if none match, an
                                        // empty list is still posted, and that hides the shared
                                        // panel.
                                        if (plugInfo.getGroup() == 3) {
                                            shareList.add(plugInfo);
                                        }
                                    }
                                    // EventBus matches on the erased type List, so
                                    // onEventMainThread receives this, and it would also receive
                                    // any other List posted on the default bus.
                                    EventBus.getDefault().post(shareList);
                                }
                            }
                        });

            }
        }).start();
    }

    @Override
    protected void initContentView() {
        rlayoutLeftBtn = (RelativeLayout) findViewById(R.id.rlayout_left_btn);
        RelativeLayout rlayoutRightBtn = (RelativeLayout) findViewById(R.id.rlayout_right_btn);
        rlayoutLeftBtn.setVisibility(View.VISIBLE);
        rlayoutRightBtn.setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.txtview_title);
        rlayoutLoading = (RelativeLayout) findViewById(R.id.rlayout_loading);
        TextView txtbtnRight = (TextView) findViewById(R.id.txtbtn_right);
        qrCodeImage = (ImageView) findViewById(R.id.imgview_two_code);
        rlayoutQrcode = (RelativeLayout) findViewById(R.id.rlayout_qrcode);
        textCode = (TextView) findViewById(R.id.text_code);
        listShared = (ListView) findViewById(R.id.list_shared);
        rlayoutClick = (RelativeLayout) findViewById(R.id.rlayout_click);
        rlayoutLoadingError = (RelativeLayout) findViewById(R.id.rlayout_loading_error);
        txtviewLoadingError = (TextView) findViewById(R.id.txtview_loading_error);
        // Underlines the retry text so it reads as a link.
        txtviewLoadingError.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        rlayoutShared = (RelativeLayout) findViewById(R.id.rlayout_shared);
        TextView textDesc = (TextView) findViewById(R.id.txt_share_desc);
        txtviewShared = (TextView) findViewById(R.id.txtview_shared);

        textView.setText(getResources().getString(R.string.share_temp_title));
        textDesc.setText(getString(R.string.share_temp_desc));
        // Overrides the VISIBLE set above, so the right button ends up hidden on this screen.
        rlayoutRightBtn.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_plug_share);
        StatusBarUtil.setStatusBar(this);
        loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        loadingDialog.setMessage(R.string.wifiplug_unrigster_mainaccount_loading);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SHARE_SUCCESS:
                        PlugShareInfo shareInfo = (PlugShareInfo) msg.obj;
                        // A success with an empty code is ignored, which leaves the loading panel
                        // showing and the QR panel unchanged.
                        if (shareInfo != null && !(shareInfo.getCode().equals(""))) {
                            sharedPlug = shareInfo;
                            showQrCode(sharedPlug);
                        }
                        break;
                    case MSG_SHARE_FAILURE:
                        showErrorView();
                }
            }
        };

        // Must run before loadSharedDevices, because that method's worker thread reads wifiPlug's
        // token.
        wifiPlug = WifiPlugManager.getInstance().getPlugManager().getWifiPlug();

        // Views must be looked up before bindListeners attaches click handlers to them.
        initContentView();
        bindListeners();
        loadSharedDevices();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed on destroy so that no dialog window stays attached to a finished activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<PlugInfo> plugInfoList) {
        // On the first non-empty delivery the adapter is built with this list; later deliveries
        // reuse that adapter and only call notifyDataSetChanged.
        if (plugInfoList != null && plugInfoList.size() != 0) {
            rlayoutShared.setVisibility(View.VISIBLE);
            txtviewShared.setText(getString(R.string.share_temp_shared_title));
            if (sharedAdapter == null) {
                sharedAdapter = new SharedPlugAdapter(this, plugInfoList, wifiPlug);
                listShared.setAdapter(sharedAdapter);
            } else {
                sharedAdapter.notifyDataSetChanged();
            }
        } else {
            // A null or empty list hides the shared-accounts panel.
            plugInfoList = new ArrayList<>();
            rlayoutShared.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop; lists posted while the activity is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
