/*
 * Reads a QR code from the camera or from a picked photo, or opens manual entry, and routes the
 * text by which screen opened this one. Both paths store the text in scanContent and call
 * handleScanResult. Without a "jump_from" extra, the text is either Base64-decoded and returned to
 * the caller, or run as a QrCodeTask. From the UbangRFSwitch screens it is parsed as an integer
 * address. When login is needed, a successful login reruns handleScanResult on the kept text.
 * EventBus and the stopped-activity list hold this activity from onCreate to onDestroy.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.Result;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.app.zxing.view.ViewfinderView;
import com.elnotra.qrcode.QrCodeFactory;
import com.elnotra.qrcode.QrCodeScanListener;
import com.elnotra.qrcode.QrCodeTask;
import com.elnotra.util.AppConstants;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 二维码扫描
 */
public class IxtetroQrCodeScanActivity extends BaseScanActivity implements QrCodeScanListener {
    /**
     * Boolean extra; when true, the scanned text is Base64-decoded and returned through setResult
     * instead of being handled here.
     */
    public final static String EXTRA_FOR_RESULT = "intent_param_for_result"; //是否需要结果
    /**
     * Key under which the decoded text is returned to the caller.
     */
    public final static String EXTRA_SCAN_RESULT = "intent_param_scan_result"; //由于需要在activit中处理结果的数据
    /**
     * Int extra; when it equals FROM_DEVICE_WHERE, the manual input button is hidden.
     */
    public final static String EXTRA_INPUT_WHERE = "intent_param_input_where_frome";//输入来自哪里
    public final static String EXTRA_FROM_DEVICE = "intent_param_boolean_from_device";
    public static final String TAG = "IxtetroQrCodeScanActivity";
    public static int FROM_DEVICE_WHERE = 10;//来自设备
    /**
     * Request code for the login screen; onActivityResult checks only the result code, not this
     * value.
     */
    public static int REQUEST_LOGIN = 101;
    boolean forResult = false;
    int inputWhere = 0;
    @BindView(R.id.imgbtn_left)
    ImageButton imgbtnLeft;
    @BindView(R.id.imgbtn_right)
    ImageButton imgbtnRight;
    @BindView(R.id.txtview_title)
    TextView txtviewTitle;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.rlayout_scan)
    RelativeLayout rlayoutScan;
    @BindView(R.id.preview_view)
    SurfaceView previewView;
    @BindView(R.id.txtbtn_right)
    TextView txtQuit;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout rlayoutRightBtn;
    @BindView(R.id.btn_pic)
    Button btnPic;
    @BindView(R.id.btn_input)
    Button btnInput;
    /**
     * Class name taken from the "jump_from" extra; null selects the generic path in
     * handleScanResult.
     */
    String jumpFrom;
    /**
     * Kept after each scan so handleScanResult can run again on the same text once login succeeds.
     */
    String scanContent;//二维码内容
    // 正在显示加载中对话框
    private LoadingDialog progressDialog;

    /**
     * Static entry point used by the photo-decode callback; it just calls handleScanResult on the
     * given activity.
     */
    static void processScanResultFor(IxtetroQrCodeScanActivity activity) {
        activity.handleScanResult();
    }

    private void handleScanResult() {
        // Null or empty content, such as an image with no readable code, only shows the scan error
        // toast.
        if (TextUtils.isEmpty(scanContent)) {
            Toast.makeText(IxtetroQrCodeScanActivity.this, getString(R.string.scan_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (jumpFrom == null) {
            if (forResult) {
                try {
                    // Decodes the scanned text as Base64 and builds a String with the platform
                    // default charset. Malformed Base64 throws IllegalArgumentException, which the
                    // catch turns into the error toast while the activity stays open.
                    String code = new String(Base64.decode(scanContent.getBytes(), Base64.DEFAULT));
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_SCAN_RESULT, code);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.scan_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                // QrCodeFactory picks a task for the content and uses this activity as its
                // listener; a null task means the content was not recognised.
                QrCodeTask task = QrCodeFactory.create(this, scanContent, this);
                if (task != null) {
                    task.execute();
                    return;
                } else {
                    Toast.makeText(IxtetroQrCodeScanActivity.this, getString(R.string.scan_error), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else {
            // Only these two source screens are routed here, and the content must be a decimal
            // integer. For example, "1234" is passed on as address 1234, while non-numeric text
            // makes Integer.parseInt throw. The catch then posts decode_failed to the inherited
            // decodeHandler.
            if (jumpFrom.equals(UbangRFSwitchScanCatchActivity.class.getName()) || jumpFrom.equals(UbangRFSwitchCatchActivity.class.getName())) {
                try {
                    Intent intent = new Intent(this, UbangRFSwitchCatchActivity.class);
                    intent.putExtra("jump_from", getClass().getName());
                    intent.putExtra("address", Integer.parseInt(scanContent));
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    Message message = Message.obtain(decodeHandler, R.id.decode_failed);
                    message.sendToTarget();
                }
            }
        }

    }

    private void openPhotoPicker() {
        Intent it = new Intent(this, PhotoSelectActivity.class);
        // Opens the photo picker with the "Multitude" extra set to false, then takes this activity
        // off the application's stopped-activity list it joined in onCreate.
        it.putExtra("Multitude", false);
        startActivity(it);
        IControlApplication.getInstance().removeStoppedActivity(IxtetroQrCodeScanActivity.this);
    }

    public void showToast(final String msg) {
        Toast.makeText(IControlApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Creates the dialog on first use with the loading text; later calls reuse the same instance.
     */
    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
            progressDialog.setLoadingTextRes(R.string.ott_loading);
        }
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 操作某些url时需要先登陆的
     */
    @Override
    public void checkLoginRequired(String content) {
        // Only URLs starting with AppConstants.URL_PREFIX are checked. The login screen opens when
        // the app is not ready or there is no current user; otherwise nothing happens here.
        if (AppLauncher.isUrl(content) && content.startsWith(String.valueOf(AppConstants.URL_PREFIX))) {
            if (!VariableManager.getInstance().isAppReady()
                    || VariableManager.getInstance().getCurrentUser() == null) {
                Intent intent = new Intent(this, TiQiaLoginActivity
                        .class);
                intent.putExtra("where_going_after_login", TiQiaLoginActivity.WHERE_RESULT_OK_I);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
        }
    }

    @Override
    public void onScanResult(Result result) {
        // Resets the inherited inactivity timer and gives sound and vibration feedback before the
        // text is processed.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        scanContent = result.getText();
        handleScanResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login success result processes scanContent again from the start, so the factory builds
        // a fresh task for the same text.
        if (resultCode == TiQiaLoginActivity.RESULT_LOGIN_SUCCESS) {
            handleScanResult();
        }
    }

    @OnClick({R.id.rlayout_left_btn, R.id.btn_pic, R.id.btn_input})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlayout_left_btn://返回
                onBackPressed();
                break;
            case R.id.btn_pic:
                openPhotoPicker();
                break;
            case R.id.btn_input:
                Intent intent = new Intent(this, IxtetroQrcodeInputActivity.class);
                // Passes jumpFrom on unchanged to the manual input screen, null included.
                intent.putExtra("jump_from", jumpFrom);
                startActivity(intent);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ixtetro_qrcode_scan);
        StatusBarUtil.apply(this);
        ButterKnife.bind(this);
        // Paired with unregister in onDestroy; it must be done before photo events can be
        // delivered to onEventMainThread.
        EventBus.getDefault().register(this);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        IControlApplication.getInstance().addStoppedActivity(IxtetroQrCodeScanActivity.this);
        rlayoutScan.setVisibility(View.VISIBLE);
        txtviewTitle.setText(getString(R.string.ixtetro_qrcode_scan_title));
        // These extras decide the routing in handleScanResult and whether the input button is
        // shown.
        jumpFrom = getIntent().getStringExtra("jump_from");
        forResult = getIntent().getBooleanExtra(EXTRA_FOR_RESULT, false);
        inputWhere = getIntent().getIntExtra(EXTRA_INPUT_WHERE, 0);
        if (inputWhere == FROM_DEVICE_WHERE) {
            btnInput.setVisibility(View.GONE);
        } else {
            btnInput.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        IControlApplication.getInstance().removeStoppedActivity(IxtetroQrCodeScanActivity.this);
    }

    /**
     * Runs on the main thread. Only event id 31143 is handled, and its object is cast to a String
     * file path that AppLauncher decodes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        switch (event.getId()) {
            case 31143:
                AppLauncher.decodeQrCodeFromFile((String) event.getObject(), new AppLauncher.QrCodeCallback() {
                    @Override
                    public void onDecoded(Bitmap src, final String content) {
                        // Each result is posted to the UI thread and dropped if the activity was
                        // destroyed while decoding ran.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isDestroyed()) {
                                    return;
                                }
                                scanContent = content;
                                processScanResultFor(IxtetroQrCodeScanActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isDestroyed())
                                    return;
                                Toast.makeText(IxtetroQrCodeScanActivity.this, getString(R.string.scan_error), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initViews() {}
}
