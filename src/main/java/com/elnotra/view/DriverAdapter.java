/*
 * Lists the drivers a command can go out through, as ConfigDevice rows. The phone's IR emitter
 * (DeviceType.GOOGLE) comes first, then one TQ_IR_SOCKET_OUTLET entry per plug from
 * WifiPlugManager, carrying that plug's token. The choice is the row index selectedIndex, where -1
 * means none. setSelected(ConfigDevice), setDriver and addDevice map a saved device to a row
 * through indexOf, which matches on type and, for sockets, on token. setSelected(int), select and
 * setSelectedIndex set the index directly, and getView draws the checked box on that row.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotra.dev.ConfigDevice;
import com.elnotra.dev.DeviceType;
import com.ixtetro.icontrol.R;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The drivers a remote or a room can send through: the phone's own IR emitter and every Wi-Fi
 * plug, each as a ConfigDevice. One of them is marked as chosen.
 */
public class DriverAdapter extends BaseAdapter {

    private Context context;
    /**
     * Row order is the phone emitter at 0, then the plugs in the manager's order, then any devices
     * appended by addDevice.
     */
    private List<ConfigDevice> devices = new ArrayList<>();
    private int selectedIndex = -1;

    public DriverAdapter(Context context) {
        this.context = context;
        loadDevices();
    }

    private void loadDevices() {
        // Cleared first so a reload replaces the rows instead of appending to them. This also
        // drops devices that addDevice appended.
        devices.clear();
        ConfigDevice phone = new ConfigDevice();
        phone.setDeviceType(DeviceType.GOOGLE);
        phone.setDevName(context.getString(R.string.adapter_phone_ir));
        devices.add(phone);
        List<WifiPlug> plugs = WifiPlugManager.getInstance().getPlugList();
        if (plugs != null) {
            for (WifiPlug plug : plugs) {
                ConfigDevice socket = new ConfigDevice();
                socket.setDeviceType(DeviceType.TQ_IR_SOCKET_OUTLET);
                socket.setDevice_Token(plug.getToken());
                socket.setDevName(plug.getName());
                devices.add(socket);
            }
        }
    }

    /**
     * Lists the drivers again; the choice is cleared.
     */
    public void refreshData() {
        loadDevices();
        // The index is reset because after a reload the old position may point at a different
        // driver.
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Marks the listed driver of the device as chosen, adding the device when it is not listed.
     */
    public void addDevice(ConfigDevice device) {
        if (device == null) {
            return;
        }
        int index = indexOf(device);
        if (index < 0) {
            // An unlisted device with no name gets a display name set on the caller's own object:
            // the phone IR string for GOOGLE, otherwise its token.
            if (device.getDevName() == null) {
                device.setDevName(device.getDeviceType() == DeviceType.GOOGLE ? context.getString(R.string.adapter_phone_ir) : device.getDevice_Token());
            }
            devices.add(device);
            // An appended device is the last row, so its index is size - 1.
            index = devices.size() - 1;
        }
        selectedIndex = index;
        notifyDataSetChanged();
    }

    private int indexOf(ConfigDevice device) {
        for (int i = 0; i < devices.size(); i++) {
            ConfigDevice d = devices.get(i);
            if (d.getDeviceType() != device.getDeviceType()) {
                continue;
            }
            // Types other than the socket match on type alone, so the first row of that type wins.
            // Sockets also need equal tokens, and a null token on either side never matches. A
            // saved socket with a null token is therefore appended by addDevice instead of
            // matched.
            if (d.getDeviceType() != DeviceType.TQ_IR_SOCKET_OUTLET
                    || (d.getDevice_Token() != null && d.getDevice_Token().equals(device.getDevice_Token()))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Marks the stored driver; null or an unlisted driver leaves none marked.
     */
    public void setSelected(ConfigDevice device) {
        // For an unlisted device, indexOf returns -1, which is the same value as null.
        selectedIndex = device == null ? -1 : indexOf(device);
        notifyDataSetChanged();
    }

    public void setDriver(ConfigDevice device) {
        setSelected(device);
    }

    public void setSelected(int position) {
        setSelectedIndex(position);
    }

    public void select(int position) {
        setSelectedIndex(position);
    }

    public void setSelectedIndex(int position) {
        // There is no range check. An index outside the rows leaves every box unchecked, because
        // no position equals it.
        selectedIndex = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public ConfigDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.driver_list_item, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.txt_driver_name);
            holder.status = convertView.findViewById(R.id.img_status);
            // The shared row layout's action button and remove controls are hidden, so a row here
            // offers only the name and the check box.
            convertView.findViewById(R.id.bt_process).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_remove_del).setVisibility(View.GONE);
            convertView.findViewById(R.id.img_remove_del).setVisibility(View.GONE);
            convertView.findViewById(R.id.txt_remove_del).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(devices.get(position).getDevName());
        holder.status.setImageResource(position == selectedIndex ? R.drawable.checkbox_checked : R.drawable.checkbox_uncheck);
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        ImageView status;
    }
}
