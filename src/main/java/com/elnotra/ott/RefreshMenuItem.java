/*
 * A popup-menu entry labelled with the re_connect string. A click dismisses the popup it was built
 * with, then sends MSG_CONNECT_RETRY to the given handler, whose owner does the reconnecting.
 */
package com.elnotra.ott;

import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;

import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.WifiManageFragment;

/**
 * Popup menu entry that closes the menu and asks the box page to connect again.
 */
public class RefreshMenuItem extends MenuItem {

    private Handler handler;

    public RefreshMenuItem(PopupWindow popupWindow, Handler handler) {
        super(popupWindow);
        this.handler = handler;
    }

    @Override
    public String getLabel() {
        return IControlApplication.getAppContext().getString(R.string.re_connect);
    }

    @Override
    public void onItemClick(View view) {
        // The popup and the handler are each checked on their own, so a null popup still lets the
        // retry message go out, and a null handler still closes the menu.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (handler != null) {
            handler.sendEmptyMessage(WifiManageFragment.MSG_CONNECT_RETRY);
        }
    }
}
