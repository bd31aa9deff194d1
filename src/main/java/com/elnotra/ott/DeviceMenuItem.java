package com.elnotra.ott;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixtetro.icontrol.baseremote.BaseRemote;

/**
 * Popup menu entry labelled with the current box's name. A click closes the menu and shows the
 * box's name and IP address.
 */
public class DeviceMenuItem extends MenuItem {

    private Context context;
    private BaseRemote device;

    public DeviceMenuItem(PopupWindow popupWindow, Context context, Handler handler, BaseRemote device) {
        super(popupWindow);
        this.context = context;
        this.device = device;
    }

    @Override
    public String getLabel() {
        return device == null ? "" : device.getName();
    }

    @Override
    public void onItemClick(View view) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (device == null || device.getOtt() == null) {
            return;
        }
        Toast.makeText(context, device.getName() + " " + device.getOtt().getIp(), Toast.LENGTH_SHORT).show();
    }
}
