/*
 * Lets the user choose whether infrared output goes through the phone or through one of the plugs
 * from WifiPlugManager, and which external device is in use, with an option to pick the device
 * automatically. onCreate binds the views and hands the shared plug list to IrDriveSocketsAdapter.
 * initContentView then sets the checkboxes from DriveSettings and the stored auto flag, and only
 * after that does bindListeners attach the change handlers. A receiver for the green-light
 * broadcast refreshes the device name and may open a remote screen. The device chooser dialog
 * reports a pick through notifyDeviceSelected, which sends app-local broadcasts.
 */
package com.ixtetro.icontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.SingleClickListener;
import com.elnotra.app.IControlApplication;
import com.elnotra.dev.DeviceCheck;
import com.elnotra.dev.DeviceManager;
import com.elnotra.dev.DeviceType;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.entity.AppFlavor;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.SharedPrefsHelper;
import com.elnotra.util.VariableManager;
import com.elnotra.view.DeviceListAdapter;
import com.elnotra.view.ExternalDeviceDialog;
import com.elnotra.view.IrDriveSocketsAdapter;
import com.elnotra.voice.util.VoiceHelper;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.baseremote.DriveSettings;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.List;

public class IrDriveSettingActivity extends IControlBaseActivity {

    /**
     * Views filled in by ButterKnife.bind in onCreate; they stay null until that call.
     */
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView txtviewTitle;
    @BindView(R.id.recyclerview_sockets)
    RecyclerView recyclerViewSockets;
    @BindView(R.id.checkbox_select_ir_drive_phone)
    CheckBox checkboxSelectIrDrivePhone;
    @BindView(R.id.linearlayout_more_app_set_device)
    LinearLayout linearlayoutMoreAppSetDevice;
    @BindView(R.id.txtview_more_using_device)
    TextView txtview_more_using_device;
    @BindView(R.id.checkbox_select_dev_auto)
    CheckBox checkboxSelectDevAuto;
    RecyclerView.LayoutManager layoutManager;

    /**
     * The same list is given to socketsAdapter in onCreate; the listeners change the default marks
     * on its plugs and then ask the adapter to redraw.
     */
    List<WifiPlug> socketList;

    IrDriveSocketsAdapter socketsAdapter;

    /**
     * Index of the picked row in the chooser's device list; -1 means no row is picked. Item taps
     * set it, and the OK handler sets it again from the adapter.
     */
    int selectedDevicePos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ir_drive_setting);
        StatusBarUtil.setStatusBar(IrDriveSettingActivity.this);
        // Must run before anything below touches the bound view fields.
        ButterKnife.bind(this);
        layoutManager = new LinearLayoutManager(IrDriveSettingActivity.this);
        recyclerViewSockets.setLayoutManager(layoutManager);
        socketList = WifiPlugManager.getInstance().getPlugList();
        socketsAdapter = new IrDriveSocketsAdapter(socketList, IrDriveSettingActivity.this, checkboxSelectIrDrivePhone);
        recyclerViewSockets.setAdapter(socketsAdapter);

        // Runs before bindListeners, so setting the checkboxes here does not fire their listeners,
        // which would save the auto flag or rewrite DriveSettings.
        initContentView();

        bindListeners();

        // Registered last and unregistered in onDestroy, so the receiver lasts for the activity's
        // whole life.
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_action_green_light");
        DeviceUtils.registerReceiverSafely(this, greenLightReceiver, filter, false);
    }

    @Override
    protected void initContentView() {

        checkboxSelectDevAuto.setChecked(IControlApplication.isAutoSelectDev());

        txtview_more_using_device.setText(DeviceCheck.getDeviceName(deviceManager.getDeviceType()));

        // The plugs read back at a start carry no mark: the stored drive plug is marked again.
        WifiPlug drive = DriveSettings.getSocketDriveSetting();
        // A plug is marked only when the phone is not the default, a drive plug is stored, and the
        // tokens are equal and not null; every other plug is cleared. Example: with stored token
        // T, plugs with tokens T, U and null leave only the first one marked.
        for (WifiPlug socket : socketList) {
            socket.setSetDefaultInfaredDevice(!DriveSettings.isPhoneIrDefault() && drive != null && socket.getToken() != null && socket.getToken().equals(drive.getToken()));
        }

        // The phone box is checked when the phone is the default, when there are no plugs, or when
        // no plug ended up marked by the loop above.
        if (DriveSettings.isPhoneIrDefault()) {
            checkboxSelectIrDrivePhone.setChecked(true);
        } else {
            if (socketList.size() == 0) {
                checkboxSelectIrDrivePhone.setChecked(true);
            } else {
                // Becomes true as soon as any plug is marked, and the box is checked only if it
                // stays false.
                boolean isAllNotUsed = false;
                for (WifiPlug socket : socketList) {
                    if (socket.isSetDefaultInfaredDevice())
                        isAllNotUsed = true;
                }
                checkboxSelectIrDrivePhone.setChecked(!isAllNotUsed);
            }
        }

        txtviewTitle.setText(getString(R.string.ir_remote_default_manager));
    }

    private void bindListeners() {

        rlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Checking the box makes the phone the default and clears every plug mark. Unchecking is
        // reversed while the phone is still stored as default, so the user cannot clear it
        // directly; that reversal fires this listener again with true, which writes the same state
        // again.
        checkboxSelectIrDrivePhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    DriveSettings.setPhoneIrDefault(true);

                    for (WifiPlug s : socketList) {
                        s.setSetDefaultInfaredDevice(false);
                    }
                    socketsAdapter.notifyDataSetChanged();
                } else {
                    if (DriveSettings.isPhoneIrDefault())
                        checkboxSelectIrDrivePhone.setChecked(true);
                }
            }
        });

        checkboxSelectDevAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only when isStopped() is false; turning the option on also starts
                // DeviceManager's automatic check for this activity.
                if (!isStopped()) {
                    IControlApplication.saveAutoSelectDev(isChecked);
                    if(isChecked)
                        DeviceManager.getInstance().startAutoCheck(IrDriveSettingActivity.class);
                }
            }
        });

        // On press the row is tinted and the arrow icon swapped; release or cancel restores white
        // and the normal icon. Returning false leaves the event to the click listener below.
        linearlayoutMoreAppSetDevice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView imageView = linearlayoutMoreAppSetDevice.findViewById(R.id.imgview_more_go_into);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    v.setBackgroundColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.list_select_background));
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.into_icon_clicked));

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(0xFFFFFFFF);
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.into_icon));
                }
                return false;
            }
        });
        linearlayoutMoreAppSetDevice.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The chooser is not offered when the app flavor is TYD.
                if (IControlApplication.appOwner != AppFlavor.TYD)
                    openDeviceChooser(IrDriveSettingActivity.this);
            }
        });
    }

    /**
     * Linear search for the device type now in use; returns 0 when it is absent, so the first row
     * is shown. Example: list [A, B, C] with C in use gives 2.
     */
    private int getUsingDevicePos(List<DeviceType> list) {
        DeviceType deviceType = deviceManager.getDeviceType();
        int posOfCurDevice = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == deviceType) {
                posOfCurDevice = i;
                break;
            }
        }
        Logger.debug("BaseActivity", "getUsingDevPos...........当前在用设备 pos=" + posOfCurDevice);
        return posOfCurDevice;

    }

    /**
     * Static entry points that forward to the instance; the chooser's path dialog and OK handler
     * use notifyDeviceSelected to apply a pick.
     */
    static void openDeviceChooser(IrDriveSettingActivity activity) {
        activity.showDeviceChooser();

    }

    /**
     * 通知某个设备已经被选中
     *
     * @param devType 被选中的设备的类型
     */

    static void notifyDeviceSelected(IrDriveSettingActivity activity, DeviceType devType) {
        activity.broadcastDeviceSelected(devType);
    }

    /**
     * The three zaza types get an extra type-change broadcast, and their code is saved in shared
     * preferences. The general selection broadcast is sent for every type. setPackage keeps both
     * intents inside this app.
     */
    private void broadcastDeviceSelected(DeviceType devType) {
        if (devType == DeviceType.SMART_ZAZA ||
                devType == DeviceType.POWER_ZAZA ||
                devType == DeviceType.SUPER_ZAZA) {
            Intent intent = new Intent("com.elnotra.dev.audiodevice.action.zaza_type_cahnged");
            intent.setPackage(IControlApplication.getPackageNameCached());
            intent.putExtra("com.elnotra.dev.audiodevice.intent.action.zaza_type", devType.getCode());
            sendBroadcast(intent);
            SharedPrefsHelper.getInstance().getPreferences().edit().putInt("vaiable_user_selected_zaza_type", devType.getCode()).apply();
        }

        Intent intent = new Intent("intent_action_check_devices_user_select");
        intent.setPackage(IControlApplication.getPackageNameCached());
        intent.putExtra("intent_action_params_user_select_dev", devType.getCode()); //传递用户选择的具体设备
        sendBroadcast(intent);
    }

    private BroadcastReceiver greenLightReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("intent_action_green_light")) {
                Logger.verbose("BaseActivity", "onReceive...............INTENT_ACTION_GREEN_LIGHT........mDevManager.getDeviceType() = " + deviceManager.getDeviceType());
                // Refreshes the name from the device manager, so it shows the device actually in
                // use after the check.
                txtview_more_using_device.setText(DeviceCheck.getDeviceName(deviceManager.getDeviceType()));
                // A remote screen with rotation is started only when the device is supported, the
                // screen is portrait and the device is USB_IXTETRO or a zaza type.
                if (!VariableManager.getInstance().isNotSupported()) {
                    if (ScreenUtil.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                        if (DeviceManager.getInstance().getDeviceType() == DeviceType.USB_IXTETRO ||
                                DeviceManager.getInstance().getDeviceType() == DeviceType.SMART_ZAZA ||
                                DeviceManager.getInstance().getDeviceType() == DeviceType.SUPER_ZAZA ||
                                DeviceManager.getInstance().getDeviceType() == DeviceType.POWER_ZAZA) {
                            ExternalDeviceDialog.startRemoteActivityWithRotation(IrDriveSettingActivity.this);
                        }
                    }
                }
            }
            // Runs for every intent this receiver gets, after the device handling above.
            VoiceHelper.updateOrientation(IrDriveSettingActivity.this, ScreenUtil.getScreenOrientation());
        }
    };

    private void showDeviceChooser() {

        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.alertdialog_listview, null);
        ListView listView = (ListView) layout.findViewById(R.id.alertdialo_listview);
        // Sets the list selector only on SDK level 11 and above.
        if (SystemUtils.getSdkVersion() >= 11) {

            listView.setSelector(R.drawable.selector_list_item);
        }

        //build device list
        final List<DeviceType> list = DeviceCheck.getAvailableDevices(getApplicationContext());

        final DeviceListAdapter adapter = new DeviceListAdapter(getApplicationContext(), list,
                DeviceManager.getInstance().getDeviceType());

        listView.setDivider(new ColorDrawable(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.list_select_background)));
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
        listView.setFocusableInTouchMode(false);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Scrolls so the device now in use is visible when the dialog opens.
        listView.setSelection(getUsingDevicePos(list));

        ViewGroup.LayoutParams listViewLp = listView.getLayoutParams();

        // Large screens get half of the shorter side. Other screens wrap content unless there are
        // more than three devices, and then get two thirds of the longer side. Example: a
        // 1080x1920 normal screen with five devices gives 1280 px.
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (ScreenUtil.isLargeScreen()) {
            height = ScreenUtil.screenWidth < ScreenUtil.screenHeight ? ScreenUtil.screenWidth / 2 : ScreenUtil.screenHeight / 2;
        } else {
            if (list.size() > 3) {

                height = ScreenUtil.screenWidth > ScreenUtil.screenHeight ? (ScreenUtil.screenWidth * 2) / 3 : (ScreenUtil.screenHeight * 2) / 3;
            }
        }
        listViewLp.height = height;
        listView.setLayoutParams(listViewLp);

        builder.setView(layout);
        builder.setTitle(R.string.public_dialog_tittle_select);
        // A tap only records the row; nothing is applied until OK.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedDevicePos = position;
                adapter.setSelectedPosition(position);
            }
        });

        builder.setPositiveButton(IControlBaseActivity.okButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The adapter's selection decides here; with -1 the dialog just closes.
                selectedDevicePos = adapter.getSelectedPosition();

                if (selectedDevicePos == -1) {

                    dialog.dismiss();
                    return;
                }
                final DeviceType devType = list.get(selectedDevicePos);

                // A null entry returns without dismissing or applying anything.
                if (devType == null) {

                    return;
                }
                dialog.dismiss();
                //向设备管理器发出设备改变的请求
                Logger.info("BaseActivity", "selectDevicePos=" + selectedDevicePos);
                txtview_more_using_device.setText(DeviceCheck.getDeviceName(devType));
                Logger.verbose("BaseActivity", "devType = " + devType.toString());

                // These types need a device path, so a second dialog asks for it, prefilled with
                // the saved path. The pick is applied only after a non-blank path is saved, even
                // when the type equals the current one.
                if (devType == DeviceType.IXTETRO_DEVICE_G || devType == DeviceType.LATTICE_UART
                        || devType == DeviceType.LATTICE_I2C || devType == DeviceType.LATTICE_SPI
                        || devType == DeviceType.IXTETRO_M2M_UART || devType == DeviceType.TN_I2C) {

                    CommonDialog.DialogBuilder editPathBuilder = new CommonDialog.DialogBuilder(IrDriveSettingActivity.this);
                    final View devPathRl = getLayoutInflater().inflate(R.layout.layout_dev_path, null);
                    final EditText edittext = (EditText) devPathRl.findViewById(R.id.edittext_dev_path);
                    edittext.setText(VariableManager.getInstance().getDevicePath(devType));

                    editPathBuilder.setView(devPathRl);
                    editPathBuilder.setPositiveButtonRes(R.string.public_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Editable editable = edittext.getText();
                            // A blank or whitespace-only entry shows a toast and neither saves nor
                            // dismisses.
                            if (editable == null || editable.toString().trim().equals("")) {
                                Toast.makeText(getApplicationContext(), "输入设备路径", Toast.LENGTH_SHORT).show();
                            } else {
                                String devicePath = editable.toString().trim();
                                VariableManager.getInstance().saveDevicePath(devType, devicePath);


                                // A manual pick turns auto-selection off. setChecked also fires
                                // the auto checkbox listener, which saves false again when the
                                // activity is not stopped.
                                IControlApplication.saveAutoSelectDev(false);
                                checkboxSelectDevAuto.setChecked(false);
                                notifyDeviceSelected(IrDriveSettingActivity.this, devType);

                                dialog.dismiss();

                            }
                        }

                    });
                    editPathBuilder.create().show();
                    return;
                } else {
                    // Other types are applied only when they differ from the device now in use;
                    // choosing the current one changes nothing.
                    if (devType != deviceManager.getDeviceType()) {
                        notifyDeviceSelected(IrDriveSettingActivity.this, devType);

                        IControlApplication.saveAutoSelectDev(false);
                        checkboxSelectDevAuto.setChecked(false);
                    }
                }

            }
        });
        // Cancel adds no action of its own.
        builder.setNegativeButton(IControlBaseActivity.cancelButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        unregisterReceiver(greenLightReceiver);
    }
}
