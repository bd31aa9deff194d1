/*
 * Builds the dialog from the shared dialog_common layout. The title and message views get the
 * no-emitter texts, and both buttons are labelled and shown. Each button closes the dialog first;
 * only the positive one then starts MallShopMainActivity with the context passed to the
 * constructor.
 */
package com.elnotra.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtetro.icontrol.R;
import com.ixtetro.mall.main.MallShopMainActivity;

/**
 * Tells the user that this phone has no infrared emitter, so remotes cannot be learned with it,
 * and offers the shop, where an IR accessory can be bought.
 */
public class DiyNoIrDialog extends Dialog {

    public DiyNoIrDialog(final Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_common);
        TextView titleText = (TextView) findViewById(R.id.txtview_dialog_title);
        titleText.setText(R.string.has_no_ir_device);
        // The shared layout's parts are shown one by one, so each view this dialog uses is made
        // visible here.
        titleText.setVisibility(View.VISIBLE);
        TextView messageText = (TextView) findViewById(R.id.txtview_dialog_message);
        messageText.setText(R.string.diy_no_ir_message);
        messageText.setVisibility(View.VISIBLE);

        Button closeButton = (Button) findViewById(R.id.btn_dialog_negative);
        closeButton.setText(R.string.public_cancel);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button buyButton = (Button) findViewById(R.id.btn_dialog_positive);
        buyButton.setText(R.string.buy_now);
        buyButton.setVisibility(View.VISIBLE);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(context, MallShopMainActivity.class);
                // Starting an activity from a context that is not an Activity, such as the
                // application context, needs a new task, or startActivity throws.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
    }
}
