/*
 * A styled dialog on the shared common layout, with a title, a message and two buttons. "Later"
 * adds one to the refusal count kept by VariableManager and stores a null last-show time. "Rate
 * now" stores a fixed marker time and then opens the store page for this package. The dialog only
 * writes these values; deciding when to show it again is left to whoever reads them.
 */
package com.elnotra.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnotra.util.VariableManager;
import com.ixtetro.icontrol.R;

import java.util.Date;

/**
 * Asks the user to rate the app. "Rate now" opens the app's store page and asks no more; "Later"
 * closes it and waits one day longer than last time before asking again.
 */
public class RateDialog extends Dialog {

    /**
     * The stored last-show time that switches the prompt off for good.
     */
    private static final long NEVER_AGAIN_TIME = 1111111111L;

    public RateDialog(Context context) {
        // The title, message and both buttons of dialog_common are each made visible below, so
        // none of them shows unless it is set here.
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_common);
        TextView titleText = (TextView) findViewById(R.id.txtview_dialog_title);
        titleText.setText(R.string.rate_dialog_title);
        titleText.setVisibility(View.VISIBLE);
        TextView messageText = (TextView) findViewById(R.id.txtview_dialog_message);
        messageText.setText(R.string.rate_dialog_message);
        messageText.setVisibility(View.VISIBLE);

        Button laterButton = (Button) findViewById(R.id.btn_dialog_negative);
        laterButton.setText(R.string.rate_dialog_later);
        laterButton.setVisibility(View.VISIBLE);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VariableManager.getInstance().increaseRejectGoMarketTimes();
                // Passes null as the last-show time. What that stores is decided by
                // VariableManager.
                VariableManager.getInstance().saveLastShowMarketTime(null);
                dismiss();
            }
        });
        Button rateButton = (Button) findViewById(R.id.btn_dialog_positive);
        rateButton.setText(R.string.rate_dialog_rate);
        rateButton.setVisibility(View.VISIBLE);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before the store is launched, so the prompt stays off even if no store app
                // opens.
                VariableManager.getInstance().saveLastShowMarketTime(new Date(NEVER_AGAIN_TIME));
                dismiss();
                try {
                    // The market: link is built from this app's own package name.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
                    // NEW_TASK lets the activity start even when the dialog's context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
