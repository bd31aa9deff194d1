package com.elnotra.ott;

import android.view.View;
import android.widget.PopupWindow;

/**
 * One entry of the controller's popup menu. The menu's adapter shows getLabel and calls
 * onItemClick; the popup the entry lives in is set again with bindToPopup once it is built.
 */
public abstract class MenuItem {

    protected PopupWindow popupWindow;

    public MenuItem(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public void bindToPopup(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public abstract String getLabel();

    public abstract void onItemClick(View view);
}
