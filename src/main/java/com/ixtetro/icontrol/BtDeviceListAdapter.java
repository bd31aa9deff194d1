/*
 * Lists devices and drives Bluetooth connections to standard remotes, showing each remote's
 * connection state in its row. A tap on a row or its add button goes through onItemClick. For an
 * idle or failed remote it calls connectRemote, and for a connected one it opens the machine type
 * screen. connectRemote disconnects the current link, resets every remote to NONE, and asks
 * IxtetroBlueStd to connect with this adapter as callback. onDeviceStateChanged then updates the
 * remote with the matching address and refreshes the list on the main thread. Only items of type 0
 * are treated as remotes.
 */
package com.ixtetro.icontrol;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotra.SingleClickListener;
import com.elnotra.app.IControlApplication;
import com.elnotra.dev.BlueInitHelper;
import com.elnotra.dev.BluetoothUtil;
import com.elnotra.dev.Device;
import com.elnotra.dev.IxtetroBlueStd;
import com.elnotra.dev.IxtetroBlueStd.BlueDeviceInfo;
import com.elnotra.standardremote.RemoteDevice;
import com.elnotra.standardremote.StandardRemoteManagerActivity;
import com.elnotra.standardremote.StandardRemoteManagerActivity.ConnectState;
import com.elnotra.util.RemoteManager;
import com.ixtetro.bluetooth.BtDeviceItem;
import com.ixtetro.icontrol.util.Logger;

import java.util.List;

public class BtDeviceListAdapter extends BaseAdapter implements Device.DeviceCallback
{
    /**
     * Replaceable through setDevices. Type 0 items hold a RemoteDevice, and items of other types
     * are never cast.
     */
    List<BtDeviceItem> devices;


    private static final String TAG = "BtDeviceListAdapter";
    /**
     * Bound to the main looper, so the refresh posted from onDeviceStateChanged runs on the UI
     * thread whatever thread delivers the callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    static {
        // Runs once, when the class is first loaded, before any adapter exists.
        BlueInitHelper.init(IControlApplication.getAppContext());
    }


    private Context context;

    public BtDeviceListAdapter(List<BtDeviceItem> devices, Context context) {
        this.devices = devices;
        this.context = context;
    }

    private void connectRemote(RemoteDevice device) {
        // With Bluetooth off nothing changes, including the states of the listed remotes.
        if (!BluetoothUtil.isBluetoothEnabled())
            return;
        // Dropping the current link and resetting all remotes first means that, after this call,
        // only the chosen remote can be in a connecting or error state.
        IxtetroBlueStd.getInstance(IControlApplication.getAppContext()).disconnect();
        this.resetConnectingStates();
        // Without device info, no connect call is made and the remote is only marked as
        // connecting.
        if (device.getDeviceInfo() == null) {
            device.setState(ConnectState.CONTECTING);
        } else {
            int result = IxtetroBlueStd.getInstance(IControlApplication.getAppContext()).connect(device.getDeviceInfo(), 30, this);
            // A non-zero result is a failure, shown as an error state and a toast. Zero means the
            // attempt is under way, and its outcome arrives through onDeviceStateChanged.
            if (result != 0) {
                device.setState(ConnectState.CONTECTERROR);
                Toast.makeText(context, R.string.standard_remote_contect_error, Toast.LENGTH_SHORT).show();
            } else {
                device.setState(ConnectState.CONTECTING);
            }
        }
        this.notifyDataSetChanged();
    }

    private void onItemClick(BtDeviceItem device, ViewHolder viewHolder) {

        // Only type 0 items are remotes. Every other type is refused with a toast.
        if (device.getType() != 0) {
            Toast.makeText(context, "not support!", Toast.LENGTH_LONG).show();
            return;
        }
        RemoteDevice btDeviceItem = (RemoteDevice) device.getDevice();

        if (btDeviceItem.getState() == ConnectState.NONE || btDeviceItem.getState() == ConnectState.CONTECTERROR) {
            connectRemote(btDeviceItem);
        }
        // connectRemote never sets CONTECTED, so a single tap either starts a connection or opens
        // the next screen, never both.
        if (btDeviceItem.getState() == ConnectState.CONTECTED) {
            Intent intent = new Intent(context, MachineTypeSelectActivityForStandard.class);
            // The current scene number from RemoteManager goes to the next screen as an extra.
            intent.putExtra("intent_params_scene_id", RemoteManager.getInstance().getCurrentScene().getNo());
            context.startActivity(intent);
        }

    }

    /**
     * Connected remotes are cleared too, so connecting to one remote shows every other remote as
     * idle.
     */
    private void resetConnectingStates() {
        for (BtDeviceItem item : devices) {
            if (item.getType() != 0) {
                continue;
            }
            RemoteDevice remoteDevice = (RemoteDevice) item.getDevice();
            remoteDevice.setState(ConnectState.NONE);
        }
        this.notifyDataSetChanged();
    }

    private void updateRemoteState(BlueDeviceInfo b, ConnectState state) {
        for (BtDeviceItem item : devices) {
            if (item.getType() != 0) {
                continue;
            }
            RemoteDevice remoteDevice = (RemoteDevice) item.getDevice();
            // Matches by Bluetooth address and stops at the first hit. Remotes without device info
            // are never matched.
            if (remoteDevice.getDeviceInfo() != null && remoteDevice.getDeviceInfo().address.equals(b.address)) {
                remoteDevice.setState(state);
                // A successful connect also flags the item as added, which switches its button to
                // the added label in getView.
                if (state == ConnectState.CONTECTED) {
                    item.setAdded(true);
                }
                break;
            }
        }
    }

    @Override
    public void onDeviceStateChanged(Object deviceInfo, int state) {
        Logger.d(TAG, "onDeviceStateChanged state=" + state);
        // A null device info also skips the refresh.
        if (deviceInfo == null)
            return;
        BlueDeviceInfo b = (BlueDeviceInfo) deviceInfo;
        // States 1 and 2 both count as connected, and 0 counts as failed. Any other value changes
        // no state but still triggers a refresh.
        if (state == 1 || state == 2) {
            updateRemoteState(b, ConnectState.CONTECTED);
        } else if (state == 0) {
            updateRemoteState(b, ConnectState.CONTECTERROR);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
        return;
    }

    public void setDevices(List<BtDeviceItem> devices) {
        // A null argument empties the current list in place, which also clears a list shared with
        // the caller. Otherwise the reference is swapped with no copy.
        if (devices == null) {
            this.devices.clear();
        } else {
            this.devices = devices;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_wifi_device, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.txt_devicename);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.txt_desc);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
            viewHolder.addButton = (Button) convertView.findViewById(R.id.btn_add);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.bt_process);
            viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.img_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final BtDeviceItem item = devices.get(position);
        viewHolder.name.setText(item.getName());
        viewHolder.desc.setText(item.getDesc());
        viewHolder.icon.setImageResource(item.getIconRes());
        if (item.isAdded()) {
            viewHolder.addButton.setText(R.string.device_added);
            viewHolder.addButton.setBackgroundResource(R.drawable.selector_gray_corner);
        } else {
            viewHolder.addButton.setText(R.string.device_add);
            viewHolder.addButton.setBackgroundResource(R.drawable.selector_blue_corner);
        }
        // Non-remote items get a null device and so always show the add button.
        RemoteDevice device = item.getType() == 0 ? (RemoteDevice) item.getDevice() : null;
        // Idle and connected remotes show the button, a connecting remote shows the progress bar,
        // and a failed remote shows the status icon.
        if (device == null || device.getState() == ConnectState.NONE || device.getState() == ConnectState.CONTECTED) {
            viewHolder.addButton.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.statusIcon.setVisibility(View.GONE);
        } else if (device.getState() == ConnectState.CONTECTING) {
            viewHolder.addButton.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.statusIcon.setVisibility(View.GONE);
        } else if (device.getState() == ConnectState.CONTECTERROR) {
            viewHolder.addButton.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
        }
        // Listeners are reattached on each bind, so a recycled row acts on the item it currently
        // shows.
        viewHolder.addButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onItemClick(item, viewHolder);
            }

        });
        convertView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onItemClick(item, viewHolder);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView desc;
        Button addButton;
        ProgressBar progressBar;
        ImageView statusIcon;
    }
}
