package com.elnotra.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ixtetro.icontrol.R;

/**
 * Offers the day's red packet on the coupon page. "Get it" goes to the listener (the page signs
 * the user in if needed and fetches the packet, then dismisses this); closing tells the listener,
 * which keeps the offer from coming back today.
 */
public class CouponDialog extends Dialog {

    public interface CouponDialogListener {
        void onConfirm();

        void close();
    }

    private CouponDialogListener listener;

    public CouponDialog(Context context) {
        super(context, R.style.Dialog_No_Bg);
    }

    public void setListener(CouponDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coupon);
        findViewById(R.id.btn_get_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        findViewById(R.id.img_coupon_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.close();
                }
                dismiss();
            }
        });
    }
}
