/*
 * Lists a name for each sensor picture, taken from the model name of the type at the same index. A
 * tap stores that picture's path as the icon of the device with the given address, saves it
 * through the manager and closes the screen.
 */
package com.elnotra.rfdevice;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixtetro.icontrol.IControlBaseActivity;

import java.util.Arrays;

/**
 * Chooses the icon of an RF sensor (the device whose address comes as RF_DEVICE_ADDRESS): one of
 * the sensor pictures, stored as the device's icon name.
 */
public class RFDeviceIconSelectActivity extends IControlBaseActivity {

    /**
     * The pictures, each with the device type it shows.
     */
    static final String[] ICONS = {"pics/icon_door_mag.png", "pics/rf_body_detect_icon.png", "pics/img_rf_doorbell.png",
            "pics/yanwu_2.png", "pics/ranqi_2.png"};
    /**
     * Parallel to ICONS: index i of one belongs with index i of the other.
     */
    static final int[] ICON_TYPES = {3, 6, 7, 11, 12};

    private byte[] address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        address = getIntent().getByteArrayExtra("RF_DEVICE_ADDRESS");
        String[] names = new String[ICONS.length];
        for (int i = 0; i < ICONS.length; i++) {
            names[i] = RfDeviceFactory.modelName(ICON_TYPES[i]);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectIcon(ICONS[position]);
            }
        });
        setContentView(list);
    }

    private void selectIcon(String iconName) {
        // Every stored device whose address bytes match is updated, one per owning gateway. The
        // screen closes even when none match.
        for (RfDevice device : RfDeviceManager.getInstance().getDevices()) {
            if (Arrays.equals(device.getAddress(), address)) {
                device.setIconName(iconName);
                RfDeviceManager.getInstance().updateDevice(device);
            }
        }
        finish();
    }
}
