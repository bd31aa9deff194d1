/*
 * Shows the user's control devices as a list and drives connecting to them. The list holds the
 * built-in infrared entry first, then the saved standard Bluetooth remotes, then the Wi-Fi plugs.
 * reloadDevices rebuilds the rows from DeviceManager's current device, and getView draws each
 * row's state and attaches its click handlers. A Bluetooth tap goes connectDevice, then
 * onDeviceFound, then onConnectStateChanged, and a plug tap goes to connectWifiDevice. Progress is
 * tracked across these callbacks in connectState, connectingName and connectedName, with UI work
 * posted to a main-looper handler. The receiver registered in the constructor is released by
 * unregisterStateReceiver.
 */
package com.elnotra.view;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotra.app.IControlApplication;
import com.elnotra.dev.BlueInitHelper;
import com.elnotra.dev.BlueLiteManager;
import com.elnotra.dev.BluetoothUtil;
import com.elnotra.dev.ConfigDevice;
import com.elnotra.dev.Device;
import com.elnotra.dev.DeviceManager;
import com.elnotra.dev.DeviceState;
import com.elnotra.dev.DeviceType;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.dev.SocketDevice;
import com.elnotra.dev.IxtetroBlueStd;
import com.elnotra.entity.CommonDialog;
import com.elnotra.standardremote.RemoteTypeUtil;
import com.elnotra.standardremote.StandardRemoteManager;
import com.elnotra.standardremote.StandardRemoteManagerActivity;
import com.elnotra.standardremote.StandardRemoteManagerActivity.ConnectState;
import com.elnotra.util.AppStateUtil;
import com.elnotra.util.VariableManager;
import com.tiaqiaa.plug.PlugCallbacks;
import com.ixtetro.icontrol.R;
import com.ixtetro.plug.bean.PlugDeviceInfo;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the list adapter, as the touch listener for each row's remove area, and as the scan
 * and connect callback passed to both Bluetooth managers.
 */
public class DeviceListAdapter2 extends BaseAdapter implements View.OnTouchListener, IxtetroBlueStd.DeviceScanCallback, Device.DeviceCallback {
    static {
        // Runs BlueInitHelper.init once, when the class is loaded, with the application context,
        // before any adapter instance exists.
        BlueInitHelper.init(IControlApplication.getAppContext());
    }

    /**
     * Receives the new delete-mode flag from setDeleteMode before the adapter stores it.
     */
    public interface DriveStateListener {
        void setIrDriveDelState(boolean delState);
    }

    /**
     * Called after a Bluetooth connect succeeds, unless the update dialog is shown in its place.
     */
    public interface ConnectCallback {
        void onConnectFinished();
    }

    private BroadcastReceiver receiver;
    /**
     * Bound to the main looper so that scan results, connect events and plug lookups can update
     * rows and views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Together with pendingPosition, remembers a tap made while Bluetooth was off, so the state
     * receiver can retry it once Bluetooth comes on; -1 means nothing is pending.
     */
    private boolean connectPending = false;
    private int pendingPosition = -1;
    /**
     * Indexed by list position; after reloadDevices, row 0 is the built-in infrared entry.
     */
    private List<ConfigDevice> devices = new ArrayList<ConfigDevice>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * A null scan result counts as "scan ended without a match" only while this is false; a
     * matching device sets it true, so a later null result is ignored.
     */
    private boolean foundBt;
    /**
     * Chosen on each connectDevice call from DeviceManager's Bluetooth type. In lite mode any
     * found device is connected and device names are not compared.
     */
    private boolean useLite = false;
    private DeviceListAdapter2.DriveStateListener listener;
    /**
     * connectedName and connectingName are compared with Bluetooth device names and used by
     * reloadDevices to pick row states; an empty string means none.
     */
    private String connectedName = "";
    private String connectingName = "";
    private boolean deleteMode = false;
    /**
     * Row whose red delete label has been revealed by a first tap; it is reset to -1 whenever a
     * row is drawn outside delete mode.
     */
    private int removePosition = -1;

    //wifi插座
    private String connectedToken = "";
    /**
     * May be null; onConnectStateChanged checks it before calling.
     */
    ConnectCallback callback;

    /**
     * Registers the Bluetooth state receiver, then fills the list through reloadDevices, which
     * also sets connectState for the current device.
     */
    public DeviceListAdapter2(Context context, DeviceListAdapter2.DriveStateListener listener, ConnectCallback callback) {
        super();
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;
        registerStateReceiver();
        connectState = ConnectState.NONE;
        reloadDevices();
    }

    /**
     * Shown after a standard remote connects and RemoteTypeUtil reports that its type needs an
     * update. The positive button opens StandardRemoteManagerActivity; both buttons dismiss the
     * dialog.
     */
    private void showUpdateDialog() {
        CommonDialog.DialogBuilder dialog_builder = new CommonDialog.DialogBuilder(context);
        RelativeLayout del_remove_icon_update = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.yaoyao_up_layout, null);
        dialog_builder.setView(del_remove_icon_update);
        dialog_builder.setPositiveButton(R.string.yaoyao_now_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent().setClass(context, StandardRemoteManagerActivity.class);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog_builder.setNegativeButton(R.string.yaoyao_no_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CommonDialog dialog = dialog_builder.create();
        dialog.show();
    }

    /**
     * Records the position as pending before checking Bluetooth, so that when Bluetooth is off the
     * method returns with connectPending still true and the receiver retries later. Otherwise it
     * marks the row as connecting, drops any earlier link and scan on the chosen stack, and starts
     * a scan with this adapter as the callback.
     */
    private void connectDevice(int position) {
        pendingPosition = position;
        connectPending = true;
        boolean canConnect = BluetoothUtil.checkEnabled();
        if (!canConnect) {
            return;
        }
        connectPending = false;
        // While connectState is CONTECTING, setDeleteMode refuses to toggle.
        connectState = ConnectState.CONTECTING;
        devices.get(position).setState(DeviceState.Contecting);
        // Held true while the old link is dropped and the scan is started, so a null result
        // delivered during these calls does not end the attempt; it is reset to false afterwards
        // so that a later null result does.
        foundBt = true;
        useLite = DeviceManager.getInstance().getBluetoothType() != DeviceType.BLUE_STD;
        // onDeviceFound connects a standard remote only when the found name equals this one.
        connectingName = devices.get(position).getDevName();
        pendingPosition = -1;
        if (useLite) {
            BlueLiteManager m = BlueLiteManager.getInstance(context);
            m.disconnect();
            m.stopScan();
            m.startScan(15, this);
        } else {
            IxtetroBlueStd std = IxtetroBlueStd.getInstance(context);
            std.disconnect();
            std.stopScan();
            std.startScan(15, this);
        }
        foundBt = false;
        notifyDataSetChanged();
    }

    /**
     * Any Bluetooth state change that finds Bluetooth on while a connect is pending schedules a
     * retry after 2000 ms.
     */
    private void registerStateReceiver() {
        receiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    boolean canConnect = DeviceUtils.isBluetoothOn(context);
                    if (canConnect && connectPending && pendingPosition >= 0) {
                        // retry the pending connection once bluetooth has switched on
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The flags are checked again when the retry runs. Two state
                                // broadcasts can each schedule a retry; the first runs
                                // connectDevice, which clears connectPending, so the second does
                                // nothing.
                                if (connectPending && pendingPosition >= 0) {
                                    connectDevice(pendingPosition);
                                }
                            }
                        }, 2000);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        // The Bluetooth action is added only on devices that have Bluetooth; onReceive acts on
        // that action alone.
        if (DeviceUtils.hasBluetooth(context)) {
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        }
        filter.addAction("intent_action_green_light");
        filter.addAction("intent_action_red_light");
        DeviceUtils.registerReceiver(context, receiver, filter, true);
    }

    /**
     * Sends a broadcast limited to the app's own package, carrying the selected device type's
     * code.
     */
    private void broadcastSelectedType(final DeviceType selected) {
        Intent intent = new Intent("intent_action_check_devices_user_select");
        intent.setPackage(IControlApplication.getPackageNameCached());
        intent.putExtra("intent_action_params_user_select_dev", selected.getCode());
        context.sendBroadcast(intent);
    }

    /**
     * A null result while nothing has matched is treated as the scan ending with no match. The
     * state is then reset on the main thread, a device check request is broadcast and the list is
     * rebuilt. A non-null result is connected when in lite mode or when its name equals
     * connectingName; other results are ignored.
     */
    @Override
    public void onDeviceFound(final IxtetroBlueStd.BlueDeviceInfo device) {
        if (device != null) {
            Log.e("123456", "device = " + device.name + "foundBt = " + foundBt);
        } else {
            Log.e("123456", "device = null" + "foundBt = " + foundBt);
        }
        if (device == null && !foundBt) {
            handler.post(new Runnable() {
                public void run() {
                    // Checked again on the main thread because a matching device can arrive
                    // between the post and this run.
                    if (!foundBt) {
                        connectingName = "";
                        connectState = ConnectState.NONE;
                        Intent intent = new Intent("intent_action_check_devices_request");
                        intent.setPackage(IControlApplication.getPackageNameCached());
                        intent.putExtra("intent_params_device_check_requeter", DeviceListAdapter2.class.getName());
                        IControlApplication.getAppContext().sendBroadcast(intent);
                        reloadDevices();
                    }
                }
            });
        } else if (device != null && (useLite || device.name.equals(connectingName))) {
            // Set before connecting, so a null result arriving later no longer resets the attempt.
            foundBt = true;
            int res;
            if (useLite) {
                res = BlueLiteManager.getInstance(context).connect(device, 30, this);
            } else {
                IxtetroBlueStd std = IxtetroBlueStd.getInstance(context);
                res = std.connect(device, 30, this);
            }
            // A non-zero return from connect is treated as failure; the connecting state is
            // cleared and the rows are rebuilt.
            if (res != 0) {
                handler.post(new Runnable() {
                    public void run() {
                        connectingName = "";
                        connectState = ConnectState.NONE;
                        reloadDevices();
                    }
                });
            }
        }
    }

    /**
     * Runs on the main thread through the handler. State 2 for the device being connected (any
     * device in lite mode), or state 1 in lite mode, is treated as connected; state 0 is handled
     * as a disconnect.
     */
    @Override
    public void onConnectStateChanged(final Object info, final int blue_state) {
        handler.post(new Runnable() {
            public void run() {
                IxtetroBlueStd.BlueDeviceInfo device = (IxtetroBlueStd.BlueDeviceInfo) info;
                if (info != null) {
                    Log.e("123456", "name=" + device.name + "blue_state=" + blue_state + "contectingBtName = " + connectingName + "contectedBtName" + connectedName);
                    // Because && binds tighter than ||, this reads (state 2 and (lite or name
                    // matches)) or (lite and state 1). For example, in standard mode a state 2
                    // event for a different name is ignored.
                    if (blue_state == 2 && (useLite || device.name.equals(connectingName)) || (useLite && blue_state == 1)) {
                        connectingName = "";
                        connectedName = device.name;
                        connectState = ConnectState.CONTECTED;
                        if (useLite) {
                            broadcastSelectedType(DeviceType.BLUE_LITE);
                        } else {
                            // Only standard remotes report a remoteType, so the app status, the
                            // usage event and the update check apply to them alone.
                            IControlApplication.setAppStatus(device.remoteType);
                            broadcastSelectedType(DeviceType.BLUE_STD);
                            AppStateUtil.onEvent(IControlApplication.peekInstance().getApplicationContext(), "yaoyao");
                        }
                        // When the update dialog is shown, the connect callback is not called.
                        if (!useLite && RemoteTypeUtil.needsUpdate(device.remoteType)) {
                            showUpdateDialog();
                        } else {
                            if (callback != null)
                                callback.onConnectFinished();
                        }
                    }
                    // Only state 0 for the connected or connecting name (any name in lite mode) is
                    // handled as a disconnect. connectingName is cleared before reloadDevices; the
                    // other fields are cleared after it, so the values it computed are overridden.
                    if (blue_state == 0 && (useLite || device.name.equals(connectedName) || device.name.equals(connectingName))) {
                        connectingName = "";
                        reloadDevices();
                        connectState = ConnectState.NONE;
                        connectedName = "";
                        connectingName = "";
                        // Asks the app to check its devices again now that the Bluetooth link is
                        // gone.
                        Intent intent = new Intent("intent_action_check_devices_request");
                        intent.setPackage(IControlApplication.getPackageNameCached());
                        intent.putExtra("intent_params_device_check_requeter", DeviceListAdapter2.class.getName());
                        IControlApplication.getAppContext().sendBroadcast(intent);

                    }
                }

            }
        });
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    /**
     * Rows are not exposed through getItem or getItemId; the click handlers read devices directly
     * by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Set to NONE, CONTECTING, CONTECTED or CONTECTERROR by the connect paths and by
     * reloadDevices.
     */
    private ConnectState connectState;

    /**
     * Reuses the recycled view through its ViewHolder tag. It sets the state icon and name,
     * attaches one click listener to both the row and the status icon, and then shows or hides the
     * remove controls by delete mode.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.driver_list_item, null);
            convertView.setTag(holder);
            holder.nameView = (TextView) convertView.findViewById(R.id.txt_driver_name);
            holder.removeImage = (ImageView) convertView.findViewById(R.id.img_remove_del);
            holder.removeText = (TextView) convertView.findViewById(R.id.txt_remove_del);
            holder.statusImage = (ImageView) convertView.findViewById(R.id.img_status);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.bt_process);
            holder.removeLayout = (RelativeLayout) convertView.findViewById(R.id.layout_remove_del);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the remove listener below can check, at click time, whether the row was
        // connected.
        final ConfigDevice device = devices.get(position);
        //根据连接状态设置图标
        if (device.getState() == DeviceState.Contected) {
            holder.statusImage.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.statusImage.setImageResource(R.drawable.checkbox_checked);
        }
        if (device.getState() == DeviceState.NotContected) {
            holder.statusImage.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.statusImage.setImageResource(R.drawable.checkbox_uncheck2);
        }
        if (device.getState() == DeviceState.Contecting) {
            holder.statusImage.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        }
        holder.nameView.setText(device.getDevName());
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteMode) {
                    return;
                }

                // Row 0 is the built-in infrared entry. Tapping it disconnects both Bluetooth
                // stacks and broadcasts a device check request. The row shows as connecting until
                // the list is next rebuilt.
                if (position == 0) {
                    if (devices.get(position).getState() == DeviceState.Contecting) {
                        Toast.makeText(context, R.string.standard_remote_contecting, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //disconnect all
                    IxtetroBlueStd std = IxtetroBlueStd.getInstance(context);
                    std.disconnect();
                    BlueLiteManager m = BlueLiteManager.getInstance(context);
                    m.disconnect();
                    Intent intent = new Intent("intent_action_check_devices_request");
                    intent.setPackage(IControlApplication.getPackageNameCached());
                    intent.putExtra("intent_params_device_check_requeter", DeviceListAdapter2.class.getName());
                    IControlApplication.getAppContext().sendBroadcast(intent);
                    devices.get(position).setState(DeviceState.Contecting);
                    notifyDataSetChanged();
                } else {
                    // Only Bluetooth rows that are not connected start a scan; rows already
                    // connected or connecting ignore the tap.
                    if ((devices.get(position).getState() == DeviceState.NotContected) && (DeviceManager.isBluetoothType(devices.get(position).getDeviceType()))) {
                        if (!deleteMode) {
                            if (devices.get(position).getState() == DeviceState.Contecting) {
                                Toast.makeText(context, R.string.standard_remote_contecting, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            connectDevice(position);
                        }
                    }

                    //wifi连接
                    else if (devices.get(position).getState() == DeviceState.NotContected && devices.get(position).getDeviceType() == DeviceType.TQ_IR_SOCKET_OUTLET) {

                        if (devices.get(position).getState() == DeviceState.Contecting) {
                            Toast.makeText(context, R.string.standard_remote_contecting, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        connectState = ConnectState.CONTECTING;
                        devices.get(position).setState(DeviceState.Contecting);
                        connectingName = devices.get(position).getDevName();
                        DeviceListAdapter2.this.notifyDataSetChanged();
                        connectWifiDevice(devices.get(position));
                    }
                }
            }
        };

        convertView.setOnClickListener(listener);
        holder.statusImage.setOnClickListener(listener);

        // Outside delete mode the remove controls are hidden, their listeners are removed and any
        // revealed row is forgotten, so leaving delete mode discards a half-finished removal.
        if (deleteMode) {
            holder.statusImage.setVisibility(View.GONE);
        } else {
            holder.removeImage.setVisibility(View.GONE);
            holder.removeText.setVisibility(View.GONE);
            holder.removeLayout.setBackgroundColor(Color.TRANSPARENT);
            removePosition = -1;
            holder.removeLayout.setOnClickListener(null);
            holder.removeLayout.setOnTouchListener(null);
            return convertView;
        }

        // The row at removePosition is left as is, so the red label set by its first tap stays
        // visible.
        if (position != removePosition) {
            // Only Bluetooth remotes and Wi-Fi plugs get a remove control; the built-in entry does
            // not.
            if (DeviceManager.isBluetoothType(devices.get(position).getDeviceType()) || (devices.get(position).getDeviceType() == DeviceType.TQ_IR_SOCKET_OUTLET)) {
                holder.removeImage.setVisibility(View.VISIBLE);
                holder.removeText.setVisibility(View.GONE);
                holder.removeLayout.setBackgroundColor(Color.TRANSPARENT);
                holder.removeLayout.setOnTouchListener(this);
                // Removal takes two taps. onTouch stores the label's visibility in touchVisibility
                // at ACTION_DOWN, before it forces the label on, and because it returns false this
                // click follows. On the first tap the label was GONE, so the else branch reveals
                // it; on the second tap it was VISIBLE, so the row is removed.
                holder.removeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // the delete label was already shown before this touch: perform the removal
                        if (touchVisibility == View.VISIBLE) {
                            view.setBackgroundColor(Color.TRANSPARENT);
                            view.findViewById(R.id.txt_remove_del).setVisibility(View.GONE);
                            view.findViewById(R.id.img_remove_del).setVisibility(View.VISIBLE);
                            // A standard remote is deleted from StandardRemoteManager; a lite
                            // device is not stored here, so only the list is rebuilt.
                            if (devices.get(position).getDeviceType() == DeviceType.BLUE_STD) {
                                StandardRemoteManager.getInstance(context.getApplicationContext()).removeStandard(devices.get(position).getDevName());
                                reloadDevices();

                            }  else if(devices.get(position).getDeviceType() == DeviceType.BLUE_LITE){
                                reloadDevices();
                            }else if (devices.get(position).getDeviceType() == DeviceType.TQ_IR_SOCKET_OUTLET) {
                                 // The plug to remove is identified by its token alone.
                                 WifiPlug plug =new WifiPlug();
                                plug.setToken(devices.get(position).getDevice_Token());
                                WifiPlugManager.getInstance().removePlug(plug);
                                // Removing the plug that is currently connected also asks the app
                                // to check its devices again.
                                if(device.getState() == DeviceState.Contected){
                                    Intent intent = new Intent("intent_action_check_devices_request");
                                    intent.setPackage(IControlApplication.getPackageNameCached());
                                    intent.putExtra("intent_params_device_check_requeter", DeviceListAdapter2.class.getName());
                                    IControlApplication.getAppContext().sendBroadcast(intent);
                                }
                                 reloadDevices();
                            }

                        } else {
                            // Stores the revealed row so that the redraw triggered by
                            // notifyDataSetChanged skips resetting it.
                            removePosition = position;
                            view.setBackgroundColor(0xFFFF0000);
                            ((TextView) view.findViewById(R.id.txt_remove_del)).setTextColor(0xFFFFFFFF);
                            view.findViewById(R.id.txt_remove_del).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.img_remove_del).setVisibility(View.GONE);
                            notifyDataSetChanged();
                        }
                    }
                });
            } else {
                holder.removeImage.setVisibility(View.GONE);
                holder.removeText.setVisibility(View.GONE);
                holder.removeLayout.setBackgroundColor(Color.TRANSPARENT);
                holder.removeLayout.setOnTouchListener(null);
                holder.removeLayout.setOnClickListener(null);
            }
        }

        return convertView;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    /**
     * Visibility of the delete label at the last ACTION_DOWN in a remove area; it is read by the
     * remove click listener.
     */
    int touchVisibility;

    /**
     * ACTION_DOWN records the label's visibility and shows the red delete label. ACTION_CANCEL,
     * such as when the list takes over a scroll, restores the icon. Returning false lets the click
     * listener still receive the tap.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchVisibility = v.findViewById(R.id.txt_remove_del).getVisibility();
            v.setBackgroundColor(0xFFFF0000);
            ((TextView) v.findViewById(R.id.txt_remove_del)).setTextColor(0xFFFFFFFF);
            v.findViewById(R.id.txt_remove_del).setVisibility(View.VISIBLE);
            v.findViewById(R.id.img_remove_del).setVisibility(View.GONE);
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setBackgroundColor(Color.TRANSPARENT);
            v.findViewById(R.id.txt_remove_del).setVisibility(View.GONE);
            v.findViewById(R.id.img_remove_del).setVisibility(View.VISIBLE);
        }
        return false;
    }

    public final class ViewHolder {
        public TextView nameView;
        public ProgressBar progressBar;
        public ImageView removeImage;
        public TextView removeText;
        public ImageView statusImage;
        public RelativeLayout removeLayout;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * Refuses with a toast while a connection is in progress. Otherwise it tells the listener,
     * stores the flag and redraws, so getView shows or hides the remove controls.
     */
    public void setDeleteMode(boolean deleteMode) {
        if (connectState == ConnectState.CONTECTING) {
            Toast.makeText(context, R.string.standard_remote_contecting, Toast.LENGTH_SHORT).show();
            return;
        }
        if (listener != null) {
            listener.setIrDriveDelState(deleteMode);
        }
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the rows in a fixed order: the built-in entry, then the stored standard remote
     * names, then the plugs. Row 0 is marked connected only when the current device is neither a
     * Bluetooth type nor a plug. For example, if the current device is a BLUE_STD named "A",
     * connectedName becomes "A", the "A" row is marked connected and row 0 is not.
     */
    public void reloadDevices() {
        devices.clear();
        connectedName = "";
        ConfigDevice device = new ConfigDevice();
        device.setDeviceType(DeviceType.GOOGLE);
        device.setDevName(context.getResources().getString(R.string.inner_ir));
        device.setState(DeviceState.NotContected);
        connectState = ConnectState.NONE;
        if (DeviceManager.getInstance().hasCurrentDevice()) {
            if (DeviceManager.isBluetoothType(DeviceManager.getInstance().getCurrentType())) {

                connectState = ConnectState.CONTECTED;
                connectedName = DeviceManager.getInstance().getCurrentDevice().getDeviceName();
                // A current Bluetooth device replaces any connect in progress.
                connectingName = "";
                device.setState(DeviceState.NotContected);
            } else if (DeviceManager.getInstance().getCurrentType() == DeviceType.TQ_IR_SOCKET_OUTLET) {
                SocketDevice socketDevice = (SocketDevice) DeviceManager.getInstance().getCurrentDevice();
                connectedName = socketDevice.getDeviceName();
                // Kept so that a plug row counts as connected only when both its name and its
                // token match.
                connectedToken = socketDevice.getPlug().getToken();
                device.setState(DeviceState.NotContected);
            } else {
                device.setState(DeviceState.Contected);
            }
        }
        devices.add(device);
        List<String> standards = StandardRemoteManager.getInstance(context.getApplicationContext()).getStandardNames();
        if (standards != null && standards.size() > 0) {
            for (String standard : standards) {
                //当前已连接遥控器
                if (standard.equals(connectedName) && DeviceManager.getInstance().hasCurrentDevice() && DeviceManager.getInstance().getCurrentType() == DeviceType.BLUE_STD) {
                    ConfigDevice standardDevice = new ConfigDevice();
                    standardDevice.setDeviceType(DeviceType.BLUE_STD);
                    standardDevice.setDevName(standard);
                    standardDevice.setState(DeviceState.Contected);
                    devices.add(standardDevice);
                }

                else if (standard.equals(connectingName)) {
                    // A standard whose name is still being connected keeps the CONTECTING state,
                    // which blocks delete mode.
                    connectState = ConnectState.CONTECTING;
                    ConfigDevice standardDevice = new ConfigDevice();
                    standardDevice.setDeviceType(DeviceType.BLUE_STD);
                    standardDevice.setDevName(standard);
                    standardDevice.setState(DeviceState.Contecting);
                    devices.add(standardDevice);
                } else {
                    ConfigDevice standardDevice = new ConfigDevice();
                    standardDevice.setDeviceType(DeviceType.BLUE_STD);
                    standardDevice.setDevName(standard);
                    standardDevice.setState(DeviceState.NotContected);
                    devices.add(standardDevice);
                }
            }
        }
        List<WifiPlug> plugs = WifiPlugManager.getInstance().getPlugs();
        if (plugs != null && plugs.size() > 0) {

            for (WifiPlug dev : plugs) {
                ConfigDevice plugDevice = new ConfigDevice();
                plugDevice.setDeviceType(DeviceType.TQ_IR_SOCKET_OUTLET);
                plugDevice.setDevName(dev.getName());
                if (dev.getName().equals(connectedName) && dev.getToken().equals(connectedToken)) {
                    plugDevice.setState(DeviceState.Contected);
                } else {
                    plugDevice.setState(DeviceState.NotContected);
                }
                plugDevice.setDevice_Token(dev.getToken());
                devices.add(plugDevice);
            }
        }

        notifyDataSetChanged();
    }

    //寻找
    public WifiPlug findPlugByToken(String deviceToken) {
        List<WifiPlug> plugs = WifiPlugManager.getInstance().getPlugs();
        if (plugs != null && plugs.size() > 0) {
            WifiPlug p = null;
            for (WifiPlug dev : plugs) {
                if (dev.getToken().equals(deviceToken)) {
                    p = dev;
                }
            }
            if (p == null) {
                p = new WifiPlug();
                p.setToken(deviceToken);
            }
            return p;
        } else {
            WifiPlug p = new WifiPlug();
            p.setToken(deviceToken);
            return p;
        }
    }

    /**
     * Unregisters the receiver created in the constructor through the adapter's context.
     */
    public void unregisterStateReceiver() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }


    /**
     * Makes the plug the selected device for the displayed scene first. A plug for which isRemote
     * is false is marked connected at once. Otherwise a background thread looks up the plug's info
     * and reports the outcome to the main thread.
     */
    public void connectWifiDevice(ConfigDevice device) {
        final WifiPlug plug = findPlugByToken(device.getDevice_Token());
        DeviceManager.getInstance().selectDevice(IControlApplication.peekInstance().getDisplayedSceneId(), device);

        if (!WifiPlugManager.isRemote(plug, IControlApplication.getAppContext())) {
            connectState = ConnectState.CONTECTED;
            device.setState(DeviceState.Contected);
            device.setDevName(device.getDevName());
            connectedName = device.getDevName();
            Toast.makeText(context, context.getResources().getString(R.string.standard_remote_contect_ok), Toast.LENGTH_SHORT).show();
            WifiPlugManager.getInstance().setCurrentPlug(plug, true);
            notifyDataSetChanged();
            return;
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Without a logged-in user, the lookup cannot be made, so the row is reverted
                    // to not connected on the main thread.
                    if (VariableManager.getInstance().getCurrentUser() == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                connectState = ConnectState.NONE;
                                connectingName = "";
                                device.setState(DeviceState.NotContected);
                                notifyDataSetChanged();
                            }
                        });
                        return;
                    }
                    // The lookup uses the current user's token. The result is passed to the
                    // main-thread runnable through plug state: 1 for success, 0 for failure.
                    WifiPlugApi.getInstance(VariableManager.getInstance().getCurrentUser().getToken(), plug, context).getDeviceInfo(new PlugCallbacks.OnPlugInfoListener() {
                        @Override
                        public void onPlugInfo(int ret_code, PlugDeviceInfo info) {
                            // A return code of 0 is success. The plug's details are copied from
                            // the returned info, saved and updated in the manager.
                            if (ret_code == 0) {
                                connectState = ConnectState.CONTECTED;
                                device.setState(DeviceState.Contected);
                                // Falls back to the stored plug name when the device reports none.
                                String name = info.getName() == null ? plug.getName() : info.getName();
                                plug.setName(name);
                                plug.setMac(info.getMac());
                                plug.setIp(info.getIp());
                                plug.setSn(info.getSn());
                                plug.setVersion(info.getVersion());
                                device.setDevName(name);
                                connectedName = name;
                                plug.setState(1);
                                WifiPlugManager.savePlug(plug, IControlApplication.getAppContext());
                                WifiPlugManager.getInstance().updatePlug(plug);
                            } else {
                                connectState = ConnectState.CONTECTERROR;
                                device.setState(DeviceState.NotContected);
                                plug.setState(0);
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (plug.getState() == 1) {
                                        Toast.makeText(context, context.getResources().getString(R.string.standard_remote_contect_ok), Toast.LENGTH_SHORT).show();
                                        WifiPlugManager.getInstance().setCurrentPlug(plug, true);
                                        notifyDataSetChanged();
                                    } else {
                                        // On failure the list is rebuilt from DeviceManager, which
                                        // still holds this plug as current, so its row is then
                                        // marked not connected.
                                        connectingName = "";
                                        reloadDevices();
                                        // Rows are matched by token rather than name, so only the
                                        // plug that failed is reset.
                                        for (ConfigDevice d : devices) {
                                            if (d.getDeviceType() == DeviceType.TQ_IR_SOCKET_OUTLET && plug.getToken().equals(d.getDevice_Token())) {
                                                d.setState(DeviceState.NotContected);
                                            }
                                        }
                                        notifyDataSetChanged();
                                        Toast.makeText(context, context.getResources().getString(R.string.standard_remote_contect_error), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                }
            }).start();
        }
    }
}
