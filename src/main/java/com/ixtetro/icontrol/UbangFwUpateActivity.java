/*
 * Shows the firmware of the plug selected in WifiPlugManager and lets the user install a newer
 * build. onCreate turns the plug's reported version string into digits and shows them.
 * queryLatestFirmware then asks PlugNetworkService for the newest firmware for the plug's device
 * type and sub type. A strictly newer result is stored in newFirmware, and refreshNewVersionView
 * enables the update button, whose click hands that firmware to upgradeFirmware to run
 * WifiPlugApi.updateFirmware on a worker thread. Both network steps share one LoadingDialog, and
 * their callbacks touch views only through runOnUiThread.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.ToastUtil;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.tiaqiaa.plug.PlugCallbacks;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.network.service.PlugNetworkService;
import com.ixtetro.network.service.PlugServiceCallbacks;
import com.ixtetro.plug.bean.PlugFirmwareInfo;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UbangFwUpateActivity extends BaseActivity {

    com.ixtetro.network.service.PlugNetworkService plugService;

    /**
     * Null until the query finds a build newer than the installed one; while it stays null the
     * update button remains disabled.
     */
    PlugFirmwareInfo newFirmware;

    /**
     * Digits-only installed version, set in onCreate before initViews reads it; it is also shown
     * as the new version when nothing newer exists.
     */
    String currentVersion;


    /**
     * Created lazily by showProgressDialog and reused for both the firmware query and the upgrade.
     */
    LoadingDialog progressDialog;

    WifiPlug wifiPlug;

    /**
     * Built in onCreate from the login token and the selected plug; it carries out the actual
     * upgrade.
     */
    private WifiPlugApi plugUpgrader;


    @BindView(R.id.imgbtn_left)
    ImageButton mImgbtnLeft;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    @BindView(R.id.imgbtn_right)
    ImageButton mImgbtnRight;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout mRlayoutRightBtn;
    @BindView(R.id.txtview_newversion)
    TextView mTxtviewNewversion;
    @BindView(R.id.txtview_lastversion)
    TextView mTxtviewLastversion;
    @BindView(R.id.txtview_releasenotes)
    TextView mTxtviewReleasenotes;
    @BindView(R.id.btnUpdate)
    Button mBtnUpdate;

    /**
     * Posts the dismissal to the UI thread so network and upgrade callbacks can call it from any
     * thread; on the UI thread runOnUiThread runs it at once. It does nothing if the dialog was
     * never created or is already hidden.
     */
    private void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Call this on the UI thread, because it shows the dialog before the blocking updateFirmware
     * call moves to a new thread.
     */
    private void upgradeFirmware(final PlugFirmwareInfo firmwareInfo) {
        showProgressDialog(R.string.ixtetro_wifiplug_setting_update);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The int version is turned into a string by concatenation, so 124 becomes "124".
                plugUpgrader.updateFirmware(firmwareInfo.getUrl(), firmwareInfo.getVersion() + "", new PlugCallbacks.Callback() {
                    @Override
                    public void onResult(final int result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                // Only result 0 counts as success: it sends event 32219 carrying
                                // the plug and closes the screen. Any other value leaves the
                                // screen open, so the user can press update again.
                                if (result == 0) {
                                    ToastUtil.show(UbangFwUpateActivity.this, IControlApplication.getAppContext().getString(R.string.ubang_firmware_update_success));
                                    new Event(32219, wifiPlug).send();
                                    finish();
                                } else {
                                    ToastUtil.show(UbangFwUpateActivity.this, IControlApplication.getAppContext().getString(R.string.ubang_firmware_update_error));
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Stamps the plug's upgrade time with now and saves it before the request, so the stamp is
     * kept whether or not the query succeeds.
     */
    private void queryLatestFirmware() {
        showProgressDialog(R.string.get_firmware_info);
        Date date = new Date();
        wifiPlug.setUpgradeTime(date);
        WifiPlugManager.getInstance().saveWifiPlug(wifiPlug);
        plugService.getFirmwareInfo(wifiPlug.getDevice_type(), wifiPlug.getSub_type(), new PlugServiceCallbacks.FirmwareCallback() {
            @Override
            public void onFirmwareInfo(int errorCode, PlugFirmwareInfo firmwareInfo) {
                String currentVersion = "";
                // Repeats onCreate's parsing. For device type 2 the digits lie between the first V
                // at or after index 10 and "_TJUB", so "ABCDEFGHIJ_V123_TJUB" gives "123". Other
                // types take the third underscore-separated part and drop every non-digit, so
                // "a_b_v1.2.3" gives "123".
                if (wifiPlug.getDevice_type() == 2) {
                    currentVersion = wifiPlug.getVersion().substring(wifiPlug.getVersion().indexOf("V", 10) + 1, wifiPlug.getVersion().indexOf("_TJUB"));
                } else {
                    String version = wifiPlug.getVersion();
                    version = version.split("_")[2];
                    Pattern pt_rule = Pattern.compile("[^0-9]");
                    Matcher matcher = pt_rule.matcher(version);
                    version = matcher.replaceAll("");
                    currentVersion = version;
                }

                // A build is kept only when errorCode is 10000, the info is present and its
                // version is strictly greater. With installed "123", version 124 is stored and 123
                // is not; otherwise newFirmware keeps its earlier value.
                if (errorCode == 10000 && firmwareInfo != null && firmwareInfo.getVersion() > Integer.parseInt(currentVersion)) {
                    newFirmware = firmwareInfo;
                }
                // Both calls post to the UI thread, so this callback may arrive on any thread.
                refreshNewVersionView();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Runs after currentVersion is set, because the current-version label is filled here.
     */
    private void initViews() {
        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTxtviewTitle.setText(R.string.firmware_update);
        mRlayoutRightBtn.setVisibility(View.GONE);
        mTxtviewLastversion.setText(getString(R.string.current_version, currentVersion));
    }

    private void refreshNewVersionView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With nothing newer, the new-version label repeats the installed version and the
                // button is disabled.
                if (newFirmware == null) {
                    mTxtviewNewversion.setText(getString(R.string.new_version_code, currentVersion));
                    mBtnUpdate.setEnabled(false);

                } else {
                    mTxtviewNewversion.setText(getString(R.string.new_version_code, newFirmware.getVersion()));
                    mTxtviewReleasenotes.setText(newFirmware.getLog());
                    mBtnUpdate.setEnabled(true);
                    // The listener reads newFirmware when clicked, so it installs whatever the
                    // field holds at that moment.
                    mBtnUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            upgradeFirmware(newFirmware);
                        }
                    });
                }
            }
        });
    }


    /**
     * Creates the dialog on first use only, with outside touches ignored, then swaps its message;
     * call it on the UI thread.
     */
    private void showProgressDialog(int resId) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(resId);
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubang_fw_upate);
        StatusBarUtil.apply(this);
        ButterKnife.bind(this);
        // The selected plug feeds plugUpgrader and the version parsing below, so it must be read
        // first.
        wifiPlug = WifiPlugManager.getInstance().getSelectedDevice().getWifiPlug();
        plugUpgrader = WifiPlugApi.create(LoginClient.getInstance(IControlApplication.getInstance()).getToken(), wifiPlug, IControlApplication.getInstance());
        plugService = new PlugNetworkService(IControlApplication.getInstance());

        // Must run before initViews, which displays currentVersion; queryLatestFirmware traces the
        // same parsing with worked examples.
        if (wifiPlug.getDevice_type() == 2) {
            currentVersion = wifiPlug.getVersion().substring(wifiPlug.getVersion().indexOf("V", 10) + 1, wifiPlug.getVersion().indexOf("_TJUB"));
        } else {
            String version = wifiPlug.getVersion();
            version = version.split("_")[2];
            Pattern pt_rule = Pattern.compile("[^0-9]");
            Matcher matcher = pt_rule.matcher(version);
            version = matcher.replaceAll("");
            currentVersion = version;
        }
        initViews();
        queryLatestFirmware();

    }
}
