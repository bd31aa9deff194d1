/*
 * Shows one UbangDevice with an add button that calls the device's callback once and then shows
 * the device as added. The device is passed to the constructor and also stored as JSON in the
 * arguments. After the system re-creates the fragment through the empty constructor, onCreate
 * parses the device back from that JSON.
 */
package com.elnotra.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.ixtetro.icontrol.R;
import com.ixtetro.wifi.UbangDevice;

/**
 * Shows one device found by the Wi-Fi search (name, address, icon) with its add button; adding
 * hands the device to the callback it was found with and marks it added. The device is kept in
 * the arguments as well, so a fragment the system re-creates shows it again.
 */
public class DeviceDetailFragment extends Fragment {

    private UbangDevice device;
    private Button addButton;

    /**
     * Used when the system re-creates the fragment; the device then comes from the arguments.
     */
    public DeviceDetailFragment() {
    }

    public DeviceDetailFragment(UbangDevice device) {
        this.device = device;
        Bundle args = new Bundle();
        args.putString("device", JSON.toJSONString(device));
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A device given to the constructor is used as it is; only a re-created fragment parses
        // the JSON copy.
        if (device == null && getArguments() != null) {
            device = JSON.parseObject(getArguments().getString("device"), UbangDevice.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_wifi_device, container, false);
        // Without a device the layout is returned empty, and the add button gets no listener.
        if (device == null) {
            return view;
        }
        ((TextView) view.findViewById(R.id.txt_devicename)).setText(device.getName());
        ((TextView) view.findViewById(R.id.txt_desc)).setText(device.getDesc());
        ((ImageView) view.findViewById(R.id.img_icon)).setImageResource(device.getIcon());
        addButton = view.findViewById(R.id.btn_add);
        showAdded();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the device is added, taps do nothing, so the callback runs at most once for
                // each device object.
                if (device.isAdded()) {
                    return;
                }
                UbangDevice.Callback callback = device.getAddDeviceClickListener();
                if (callback != null) {
                    callback.onAddDevice(device);
                }
                // The device is marked added even when it has no callback.
                device.setAdded(true);
                showAdded();
            }
        });
        return view;
    }

    /**
     * An added device shows the gray added style, otherwise the blue add style; called when the
     * view is created and after each add.
     */
    private void showAdded() {
        if (device.isAdded()) {
            addButton.setText(R.string.device_added);
            addButton.setBackgroundResource(R.drawable.selector_gray_corner);
        } else {
            addButton.setText(R.string.device_add);
            addButton.setBackgroundResource(R.drawable.selector_blue_corner);
        }
    }
}
