package com.elnotra.view;

import android.content.Context;
import android.widget.Toast;

import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDeviceManager;
import com.ixtetro.icontrol.R;

/**
 * Names a newly caught RF device: the field starts with the device's name (its model); OK with a
 * non-empty name stores it on the device and saves the device.
 */
public class RfDeviceRenameDialog extends EditDialog {

    private RfDevice device;

    public RfDeviceRenameDialog(Context context) {
        super(context);
        setTitle(R.string.public_rename);
        contentEdit.setSingleLine(true);
    }

    public void setDevice(RfDevice device) {
        this.device = device;
        setContent(device == null ? null : device.getModel());
    }

    @Override
    protected boolean onConfirm(String content) {
        if (content.length() == 0) {
            Toast.makeText(getContext(), R.string.name_not_null, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (device != null) {
            device.setModel(content);
            RfDeviceManager.getInstance().updateDevice(device);
        }
        return true;
    }
}
