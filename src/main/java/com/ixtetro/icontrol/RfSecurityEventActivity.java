/*
 * Shows the event history of one RF door or sensor device and offers a menu to rename it, change
 * its icon, set its alarm text or delete it. onCreate parses the device from the intent's JSON and
 * attaches the events fragment only if the manager's list for that owner contains it. onResume
 * replaces the device with the manager's refreshed copy and marks it current, and onPause clears
 * that and sets the manager paused. Deletion calls the server and then the plug for a networked
 * hub plug, and removes the device only locally otherwise. Both paths end in showDeleteSuccess or
 * showDeleteFailure, which do their work through runOnUiThread so network callbacks can call them
 * as well.
 */
package com.ixtetro.icontrol;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.rfdevice.DoorMagDevice;
import com.elnotra.rfdevice.RFDeviceIconSelectActivity;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.view.EditDialog;
import com.elnotra.view.LoadingDialog;
import com.elnotra.view.fragment.IxtetroSingleDeviceEventsFragment;
import com.elnotra.widget.ActionPopup;
import com.elnotra.widget.DropDownMenuFactory;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.elnotra.util.ToastUtil;
import com.tiaqiaa.plug.PlugCallbacks;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.network.service.PlugNetworkCallbacks;
import com.ixtetro.network.service.PlugNetworkService;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.List;

/**
 * 某个门磁或传感器的历史事件页面
 */
public class RfSecurityEventActivity extends BaseFragmentActivity implements EditDialog.OnConfirmListener {

    /**
     * Intent key whose value is the device serialised as JSON; onCreate reads it and the rename
     * screen is sent the same literal key.
     */
    public static final String INTENT_PARAM_DEVICE = "intent_param_device";
    /**
     * Its value is the same literal key that RfSecurityHistoryActivity reads for the family id.
     */
    public static final String INTNET_PARAM_FAMILYID = "INTNET_PARAM_FAMILYID";
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView txtviewTitle;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout rlayoutRightBtn;
    @BindView(R.id.imgbtn_right)
    ImageButton imgbtnRight;
    DoorMagDevice device;
    /**
     * Raw JSON extra, kept so it can be handed to the events fragment unchanged; it becomes null
     * if the intent lacks the extra.
     */
    String deviceJson = "";
    boolean pendingRefresh = false;
    /**
     * Created in onCreate, shown while a delete runs and dismissed by either delete outcome.
     */
    LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rf_security_event);
        StatusBarUtil.applyStatusBar(this);
        ButterKnife.bind(this);

        // The right button opens the device menu, so it is made visible here.
        rlayoutRightBtn.setVisibility(View.VISIBLE);
        imgbtnRight.setBackgroundResource(R.drawable.navbar_small);

        progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        // The dialog cannot be dismissed by a tap outside, so it stays up until a delete result
        // arrives.
        progressDialog.setCanceledOnTouchOutside(false);
        if (getIntent() != null) {
            deviceJson = getIntent().getStringExtra(INTENT_PARAM_DEVICE);
            // If parsing yields null, the title and the fragment are skipped and the page stays
            // empty.
            device = JSON.parseObject(deviceJson, DoorMagDevice.class);
            if (device != null) {
                txtviewTitle.setText(device.getModel());
                List<DoorMagDevice> doorMagDevices = RfDeviceManager.getInstance().getDevicesByOwner(device.getOwnerId());
                // contains compares with equals, so the events frame is filled only when the
                // owner's current list holds an equal device.
                if (doorMagDevices != null && doorMagDevices.contains(device)) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frame_events, IxtetroSingleDeviceEventsFragment.newInstance(deviceJson, device.getOwnerId()))
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // While this page is hidden the manager is marked paused and has no current device.
        RfDeviceManager.getInstance().setPaused(true);
        RfDeviceManager.getInstance().setCurrentDevice(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Takes the manager's refreshed copy so a rename made on another screen shows in the
        // title; a null result leaves the title unchanged and makes showPopupMenu do nothing.
        device = RfDeviceManager.getInstance().refreshDevice(device);
        if (device != null) {
            txtviewTitle.setText(device.getModel());
        }
        RfDeviceManager.getInstance().setPaused(false);
        // Registers the possibly refreshed device, or null, as current; onPause clears it again.
        RfDeviceManager.getInstance().setCurrentDevice(device);
    }

    @OnClick({R.id.rlayout_left_btn, R.id.rlayout_right_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlayout_left_btn:
                onBackPressed();
                break;
            case R.id.rlayout_right_btn:
                showPopupMenu(rlayoutRightBtn);
                break;
        }
    }

    public void showPopupMenu(View view) {
        // No device means no menu items can be built, so the button does nothing.
        if (device == null) {
            return;
        }
        ActionPopup popup = new ActionPopup(this, DropDownMenuFactory.createMenu(device), getWindow());
        popup.setListener(new ActionPopup.ActionListener() {
            @Override
            public void onAction(DropDownMenuFactory menuEnum) {
                if (menuEnum == null) {
                    return;
                }
                switch (menuEnum) {
                    case RENAME:
                        Intent renameIntent = new Intent(RfSecurityEventActivity.this, RfDeviceRenameActivity.class);
                        // Sends a JSON snapshot of the device as it is now, under the same key
                        // this page reads.
                        renameIntent.putExtra("intent_param_device", JSON.toJSONString(device));
                        startActivity(renameIntent);
                        break;
                    case DELETE:
                        deleteDevice();
                        break;
                    case SELECTICON:
                        Intent intent = new Intent(RfSecurityEventActivity.this, RFDeviceIconSelectActivity.class);
                        // The icon screen is given only the device address, not the whole device.
                        intent.putExtra("RF_DEVICE_ADDRESS", device.getAddress());
                        startActivity(intent);
                        break;
                    case ALARMCONTENT:
                        showAlarmContentDialog();
                        break;
                    default:
                        break;
                }
            }
        });
        // Drops the menu below the right button, moved 7 pixels up.
        popup.showAsDropDown(view, 0, -7);
    }

    /**
     * Removes the local record only after every remote step succeeds, so a failed remote step
     * leaves the device listed and this page open.
     */
    private void deleteDevice() {

        // The current plug can be null; that case, like any plug that fails the check below, takes
        // the local-only branch.
        final WifiPlug wifiPlug = WifiPlugManager.getInstance().getCurrentWifiPlugEntity().getWifiPlug();
        // Shown before the branch because both branches end in a result method that dismisses it.
        showDeletingProgress();
        // Networked RF hub plugs must unbind the device on the server and on the plug first
        if (wifiPlug != null && wifiPlug.isNet() && wifiPlug.getGroup() == 1 && wifiPlug.getDevice_type() == 2) {
            PlugNetworkService plugNetworkService = new PlugNetworkService(IControlApplication.getAppContext());
            // Step one unbinds the device on the server with the plug's token; any result other
            // than 10000 ends as a failure.
            plugNetworkService.deleteRfDevice(wifiPlug.getToken(), device.getAddress(), new PlugNetworkCallbacks.ResultCallback() {
                @Override
                public void onResult(int result) {
                    if (result == 10000) {
                        // Step two asks the plug to remove the device by type, address and
                        // frequency; only result code 0 removes the local record.
                        WifiPlugApi.createApi(LoginClient.getUserInfo(IControlApplication.getAppContext()).getToken(), wifiPlug, IControlApplication.getAppContext()).removeDevice(device.getType(), device.getAddress(), device.getFreq(), new PlugCallbacks.Callback() {
                            @Override
                            public void onOperationResult(int resultCode) {
                                if (resultCode == 0) {
                                    RfDeviceManager.getInstance().removeDevice(device);
                                    showDeleteSuccess();
                                } else {
                                    showDeleteFailure();
                                }
                            }
                        });
                    } else {
                        showDeleteFailure();
                    }
                }
            });
        } else {
            // Plugs that fail the check only drop the local record, and this always reports
            // success.
            RfDeviceManager.getInstance().removeDevice(device);
            showDeleteSuccess();
        }
    }

    private void showDeleteFailure() {
        // Dismisses the dialog only if it is still showing and keeps the page open so the user can
        // retry.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.show(RfSecurityEventActivity.this, getString(R.string.DownDiyActivity_delete_failure));
            }
        });
    }

    private void showDeleteSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.show(RfSecurityEventActivity.this, getString(R.string.DownDiyActivity_delete_success));
                // The device no longer exists, so its event page is closed after the toast.
                finish();
            }
        });
    }

    private void showDeletingProgress() {
        progressDialog.setMessage(getString(R.string.wifiplug_delete_user_ing));
        progressDialog.show();
    }

    /**
     * Prefills the dialog with the device's current alarm text; confirming calls
     * onNoticeContentSet on this activity.
     */
    private void showAlarmContentDialog() {
        EditDialog editDialog = new EditDialog(this);
        editDialog.setTitle(R.string.set_alarm_content_title);
        editDialog.setHint(R.string.set_alarm_content_hint);
        editDialog.setContent(device.getNoticeContent());
        editDialog.setOnConfirmListener(this);
        editDialog.show();
    }

    @Override
    public void onNoticeContentSet(Dialog dialog, String content) {
        // Sets the field on this page's device object and then has the manager save its device
        // list.
        device.setNoticeContent(content);
        RfDeviceManager.getInstance().saveDevices();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
