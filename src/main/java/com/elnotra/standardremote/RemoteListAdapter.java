package com.elnotra.standardremote;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotra.dev.IxtetroBlueStd;
import com.elnotra.standardremote.StandardRemoteManagerActivity.ConnectState;
import com.ixtetro.icontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The standard Bluetooth remotes of the probe screen: stored remotes known by name and remotes a
 * scan found, each with its connection state. Tapping a row hands its position to the listener,
 * which connects it or goes on with a connected one.
 */
public class RemoteListAdapter extends BaseAdapter {

    /**
     * Told when a row is tapped; the position indexes this adapter.
     */
    public interface RemoteProbeListener {
        void onRemoteStateChanged(int position);
    }

    private Context context;
    private RemoteProbeListener listener;
    private List<RemoteDevice> remotes;
    /**
     * Posts what == 1 to the probe screen to start a full search.
     */
    private Handler handler;
    private boolean useBlueLite;
    /**
     * The names the list started with; a scan that found one of them only adds its address.
     */
    private List<String> storedNames = new ArrayList<>();

    public RemoteListAdapter(Context context, RemoteProbeListener listener, List<RemoteDevice> remotes, Handler handler, boolean useBlueLite) {
        this.context = context;
        this.listener = listener;
        this.remotes = remotes == null ? new ArrayList<RemoteDevice>() : remotes;
        this.handler = handler;
        this.useBlueLite = useBlueLite;
        for (RemoteDevice remote : this.remotes) {
            storedNames.add(remote.getName());
        }
    }

    /**
     * The row is the same entry, or the stored entry with the same name.
     */
    public void setRemoteState(RemoteDevice remote, ConnectState state) {
        if (remote == null) {
            return;
        }
        for (RemoteDevice r : remotes) {
            if (r == remote || (remote.getId() != null && remote.getId().equals(r.getId()))
                    || (r.getDeviceInfo() == null && remote.getName() != null && remote.getName().equals(r.getName()))) {
                r.setState(state);
            }
        }
        remote.setState(state);
        notifyDataSetChanged();
    }

    public void setDeviceState(IxtetroBlueStd.BlueDeviceInfo device, ConnectState state) {
        RemoteDevice remote = findRemote(device);
        if (remote != null) {
            remote.setState(state);
            notifyDataSetChanged();
        }
    }

    /**
     * A device already listed is left as it is. A stored remote with the device's name becomes the
     * found device, keeping its state; any other device is added at the end.
     */
    public void addDevice(IxtetroBlueStd.BlueDeviceInfo device) {
        if (device == null || findRemote(device) != null) {
            return;
        }
        for (int i = 0; i < remotes.size(); i++) {
            RemoteDevice r = remotes.get(i);
            if (r.getDeviceInfo() == null && r.getName() != null && r.getName().equals(device.name)) {
                RemoteDevice found = new RemoteDevice(device);
                found.setState(r.getState());
                remotes.set(i, found);
                notifyDataSetChanged();
                return;
            }
        }
        remotes.add(new RemoteDevice(device));
        notifyDataSetChanged();
    }

    /**
     * The listed entry of a scanned device, matched by id; null when it is not listed.
     */
    public RemoteDevice findRemote(IxtetroBlueStd.BlueDeviceInfo device) {
        if (device == null || device.id == null) {
            return null;
        }
        for (RemoteDevice r : remotes) {
            if (device.id.equals(r.getId())) {
                return r;
            }
        }
        return null;
    }

    public void clearStates() {
        for (RemoteDevice r : remotes) {
            r.setState(ConnectState.NONE);
        }
        notifyDataSetChanged();
    }

    /**
     * Drops what the last scan found. Stored remotes go back to being known by name only.
     */
    public void clearDevices() {
        for (int i = remotes.size() - 1; i >= 0; i--) {
            RemoteDevice r = remotes.get(i);
            if (r.getDeviceInfo() == null) {
                continue;
            }
            if (storedNames.contains(r.getName())) {
                remotes.set(i, new RemoteDevice(r.getName()));
            } else {
                remotes.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    public RemoteDevice getRemote(int position) {
        return remotes.get(position);
    }

    public ConnectState getState(int position) {
        return remotes.get(position).getState();
    }

    /**
     * Redraws the rows; with nothing listed yet a full search is started.
     */
    public void refresh() {
        notifyDataSetChanged();
        if (remotes.isEmpty() && handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public int getCount() {
        return remotes.size();
    }

    @Override
    public RemoteDevice getItem(int position) {
        return remotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_row, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.img_row_icon);
            holder.name = convertView.findViewById(R.id.txt_row_title);
            holder.address = convertView.findViewById(R.id.txt_row_subtitle);
            holder.state = convertView.findViewById(R.id.txt_row_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RemoteDevice remote = remotes.get(position);
        holder.icon.setImageResource(useBlueLite ? R.drawable.ble_colorful : R.drawable.bt_other0);
        holder.name.setText(remote.getName());
        holder.address.setText(remote.getMacAddress() == null ? "" : remote.getMacAddress());
        holder.state.setText(getStateText(remote.getState()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRemoteStateChanged(position);
                }
            }
        });
        return convertView;
    }

    private int getStateText(ConnectState state) {
        if (state == ConnectState.CONTECTING) {
            return R.string.standard_remote_contecting;
        } else if (state == ConnectState.CONTECTED) {
            return R.string.standard_remote_contect_ok;
        } else if (state == ConnectState.CONTECTERROR) {
            return R.string.standard_remote_contect_error;
        }
        return R.string.adapter_connect;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView address;
        TextView state;
    }
}
