/*
 * Lets the user rename a door-magnet RF device that arrives as JSON. onCreate parses the intent
 * extra into a DoorMagDevice and fills the field with its model, which acts as the name. The right
 * title button checks the trimmed text and calls renameDevice. For one plug group and device type,
 * the rename goes to the server first, and the local copy changes only on result 10000; otherwise
 * the local copy is updated at once. Success and failure both close the progress dialog on the UI
 * thread, and success also finishes the screen.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.rfdevice.DoorMagDevice;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.util.ToastUtil;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.network.service.PlugNetworkCallbacks;
import com.ixtetro.network.service.PlugNetworkService;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

public class RfDeviceRenameActivity extends BaseActivity {

    @BindView(R.id.txtview_title)
    TextView txtviewTitle;
    @BindView(R.id.txtbtn_right)
    TextView txtUnregister;
    @BindView(R.id.editview_remark)
    EditText editviewRemark;
    @BindView(R.id.activity_rf_device_rename)
    RelativeLayout activityRfDeviceRename;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.imgbtn_right)
    ImageButton imgbtnRight;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout rlayoutRightBtn;

    LoadingDialog progressDialog;

    String deviceJson;

    DoorMagDevice device;

    @OnClick({R.id.rlayout_left_btn, R.id.rlayout_right_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlayout_left_btn:
                onBackPressed();
                break;
            case R.id.rlayout_right_btn:
                // The empty check uses the trimmed text, the same as the name passed on.
                if (TextUtils.isEmpty(editviewRemark.getText().toString().trim())) {
                    ToastUtil.show(this, getString(R.string.name_not_null));
                    return;
                }
                // There is no break after this call, so it falls into default, which only breaks.
                renameDevice(editviewRemark.getText().toString().trim());
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rf_device_rename);
        StatusBarUtil.setStatusBar(this);
        ButterKnife.bind(this);
        // If the extra is missing, device stays null and the field starts empty.
        deviceJson = getIntent().getStringExtra("intent_param_device");
        progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        progressDialog.setCanceledOnTouchOutside(false);
        if (deviceJson != null) {
            device = JSON.parseObject(deviceJson, DoorMagDevice.class);
            editviewRemark.setText(device.getModel());
        }
        txtviewTitle.setText(this.getString(R.string.public_rename));
        txtUnregister.setText(this.getString(R.string.public_finish));
        txtUnregister.setVisibility(View.VISIBLE);
        imgbtnRight.setVisibility(View.GONE);
        rlayoutRightBtn.setVisibility(View.VISIBLE);
    }

    private void renameDevice(final String newName) {
        WifiPlug wifiPlug = WifiPlugManager.getInstance().getCurrent().getWifiPlug();
        // The dialog is shown before either path; both paths end in showRenameSuccess or
        // showRenameError, which dismiss it.
        showProgressDialog();
        // this plug type keeps the name on the server, so rename it there first
        if (wifiPlug != null && wifiPlug.getGroup() == 1 && wifiPlug.getDevice_type() == 2) {
            PlugNetworkService plugNetworkService = new PlugNetworkService(IControlApplication.getInstance());
            // The device is identified on the server by its address; the result handlers post to
            // the UI thread themselves, so the callback can arrive on any thread.
            plugNetworkService.renameRfDevice(device.getAddress(), newName, new PlugNetworkCallbacks.RenameCallback() {
                @Override
                public void onResult(int resultType) {
                    // Only 10000 counts as success; the model changes locally only after the
                    // server accepts, so a failure leaves the stored name as it was.
                    if (resultType == 10000) {
                        device.setModel(newName);
                        RfDeviceManager.getInstance().updateDevice(device);
                        notifyRenameSucceeded(RfDeviceRenameActivity.this);
                    } else {
                        notifyRenameFailed(RfDeviceRenameActivity.this);
                    }
                }
            });
        } else {
            device.setModel(newName);
            RfDeviceManager.getInstance().updateDevice(device);
            showRenameSuccess();
        }
    }

    /**
     * Static bridge used from the anonymous callback.
     */
    static void notifyRenameFailed(RfDeviceRenameActivity action) {
        action.showRenameError();
    }

    private void showRenameError() {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null and isShowing checks let this run even if the dialog is already gone.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.show(RfDeviceRenameActivity.this, getString(R.string.ubang_rename_error));
            }
        });
    }

    static void notifyRenameSucceeded(RfDeviceRenameActivity action) {
        action.showRenameSuccess();
    }

    private void showRenameSuccess() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.show(RfDeviceRenameActivity.this, getString(R.string.ubang_rename_ok));
                // The screen closes only after a successful rename; on error the user stays and
                // can retry.
                finish();
            }
        });
    }

    private void showProgressDialog() {
        progressDialog.setMessage(getString(R.string.ubang_rename_ing));
        progressDialog.show();
    }
}
