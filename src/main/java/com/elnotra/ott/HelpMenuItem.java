/*
 * Labelled with the app's help string. A tap dismisses the popup, then starts the web page
 * activity with the help address in the "intent_param_url" extra.
 */
package com.elnotra.ott;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.ixtetro.icontrol.BaseWebActivity;
import com.ixtetro.icontrol.R;

/**
 * Popup menu entry that closes the menu and opens the TV box help page.
 */
public class HelpMenuItem extends MenuItem {

    private static final String HELP_URL = "https://help.example/h5/ott_box_help/otthelp.html";

    private Context context;

    public HelpMenuItem(PopupWindow popupWindow, Context context) {
        super(popupWindow);
        this.context = context;
    }

    @Override
    public String getLabel() {
        return context.getString(R.string.help);
    }

    @Override
    public void onItemClick(View view) {
        // The popup may still be null until bindToPopup gives this entry the built one.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        Intent intent = new Intent(context, BaseWebActivity.class);
        intent.putExtra("intent_param_url", HELP_URL);
        context.startActivity(intent);
    }
}
