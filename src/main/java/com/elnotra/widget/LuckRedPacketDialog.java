/*
 * Shows a dialog with a close button and an open button and forwards each tap to a listener
 * supplied by the caller. Both constructors end in the themed one, which inflates the layout and
 * wires the buttons at once. The listener is therefore read only at tap time, and setListener must
 * be called before either button can be tapped.
 */
package com.elnotra.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.ixtetro.icontrol.R;

public class LuckRedPacketDialog extends Dialog {
    /**
     * Used without a null check, so a tap before setListener throws NullPointerException.
     */
    LuckRedPacketListener listener;
    public LuckRedPacketDialog(@NonNull Context context) {
        this(context, R.style.Dialog_No_Bg);
    }
    private void initViews() {
        this.setContentView(R.layout.dialog_luck_red);
        View closeView = this.findViewById(R.id.btn_close_redpacket);
        View openView = this.findViewById(R.id.btn_open_redpacket);
        LuckRedPacketDialog t=this;
        // Close dismisses the dialog first and then notifies the listener; open only notifies and
        // leaves the dialog showing.
        closeView.setOnClickListener(v->{
            t.dismiss();
            t.listener.close();
        });
        openView.setOnClickListener(v->{
            t.listener.onOpen();
        });
    }

    public void setListener(LuckRedPacketListener listener) {
        this.listener = listener;
    }

    public LuckRedPacketDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
    }

    public interface  LuckRedPacketListener{
        void onOpen();
        void close();
    }
}
