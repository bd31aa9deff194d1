/*
 * Lists the given RF devices in a multi-choice dialog, labelled by model and all ticked at first.
 * On confirm, each ticked device is saved through RfDeviceManager, and then one event is posted.
 * setDevices must come before show, because show sizes its arrays from the list at that moment.
 * The boolean array built in show is shared by the tick listener and the confirm handler, and its
 * indexes match the device list.
 */
package com.elnotra.view;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.elnotra.app.Event;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDeviceManager;
import com.ixtetro.icontrol.R;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the RF switches kept in the user's account for restoring on this phone: the ticked ones
 * are added to the current U-bang's devices.
 */
public class RFSwitchRecoverDialog {

    private final Context context;
    private List<RfDevice> devices = new ArrayList<>();

    public RFSwitchRecoverDialog(Context context) {
        this.context = context;
    }

    public void setDevices(List<RfDevice> devices) {
        // A null list becomes an empty one, so show then opens a dialog with no rows instead of
        // failing.
        this.devices = devices == null ? new ArrayList<RfDevice>() : devices;
    }

    public void show() {
        String[] names = new String[devices.size()];
        // It is final, so both anonymous listeners can capture it. Ticks are written into it and
        // read back on confirm.
        final boolean[] checked = new boolean[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).getModel();
            // With every row ticked from the start, confirming without touching anything restores
            // every device.
            checked[i] = true;
        }
        new AlertDialog.Builder(context).setTitle(R.string.public_sync)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recover(checked);
                    }
                })
                .setNegativeButton(R.string.public_cancel, null)
                .show();
    }

    private void recover(boolean[] checked) {
        // This can be null, and then devices with no owner are saved without one.
        WifiPlug gateway = WifiPlugManager.getInstance().getCurrentData().getWifiPlug();
        for (int i = 0; i < checked.length; i++) {
            if (!checked[i]) {
                continue;
            }
            RfDevice device = devices.get(i);
            // A device that already has an owner keeps it. Only an ownerless one takes the current
            // gateway's token and name.
            if (device.getOwnerId() == null && gateway != null) {
                device.setOwnerId(gateway.getToken());
                device.setOwnerName(gateway.getName());
            }
            RfDeviceManager.getInstance().saveDevice(device);
        }
        // Posted once after the loop, even when nothing was ticked.
        new Event(50001).post();
    }
}
