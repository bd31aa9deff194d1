/*
 * Popup menu entry that switches the remote screen between pad and mouse modes. Its label comes
 * from its mode. A click hands that mode to the activity's switchTab, where 0 and 1 match the
 * keyboard and mouse tabs.
 */
package com.elnotra.ott;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.ixtetro.icontrol.R;

public class ModeMenuItem extends MenuItem {
    public static final int MODE_PAD = 0;

    public static final int MODE_MOUSE = 1;

    public static final String KEYBOARD_MODE_TEXT = "键盘模式";

    public static final String MOUSE_MODE_TEXT = "鼠标模式";

    private Context context;
    private WifiRemoteControlActivity activity;
    private int mode;

    public void setActivity(WifiRemoteControlActivity activity) {
        this.activity = activity;
    }

    public ModeMenuItem(PopupWindow popupWindow, Context context, int mode) {
        super(popupWindow);
        this.context = context;
        this.mode = mode;
    }

    @Override
    public String getLabel() {
        switch (mode) {
            case MODE_PAD:
                return context.getString(R.string.mode_pad);
            case MODE_MOUSE:
                return context.getString(R.string.mode_mouse);
            default:
                // Modes other than 0 and 1 fall back to the fixed keyboard-mode text.
                return KEYBOARD_MODE_TEXT;
        }
    }

    @Override
    public void onItemClick(View view) {
        // Until setActivity is called, clicks do nothing.
        if (activity != null) {
            activity.switchTab(mode);
        }
    }
}
