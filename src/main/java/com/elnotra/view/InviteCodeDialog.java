/*
 * Builds a dialog for typing an invitation code and forwards its close and confirm views to an
 * InviteCodeListener. initView runs from the constructor, but the lambdas read the listener field
 * only at click time, so setListener must be called before the buttons are used. A confirm click
 * is accepted at most once per CLICK_INTERVAL_MS, and callers read the typed text through
 * getInputEdit.
 */
package com.elnotra.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.ixtetro.icontrol.R;

public class InviteCodeDialog extends Dialog {

    private InviteCodeListener listener;
    private EditText inputEdit;
    private Context context;

    public EditText getInputEdit() {
        return inputEdit;
    }

    public InviteCodeDialog(@NonNull Context context) {
        this(context, R.style.Dialog_No_Bg);
    }

    public InviteCodeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    public void setListener(InviteCodeListener listener) {
        this.listener = listener;
    }

    private void initView() {
        setContentView(R.layout.dialog_input_invite_code);
        inputEdit = findViewById(R.id.edt_inputInviteCode);
        View closeView = findViewById(R.id.close_inputInviteCode);
        View confirmView = findViewById(R.id.confirm_inputInviteCode);
        closeView.setOnClickListener((v) -> listener.close());
        confirmView.setOnClickListener((v)-> {
            // Ignore repeated clicks within CLICK_INTERVAL_MS.
            long now = System.currentTimeMillis();
            // Example: after a confirm click accepted at 5000 ms, a click at 5800 is ignored and
            // one at 6001 is accepted. The first click passes because lastClickTime starts at 0.
            if (now - lastClickTime > CLICK_INTERVAL_MS) {
                lastClickTime = now;
                listener.onConfirm();
            }
        });
    }


    public interface InviteCodeListener {
        void onConfirm();
        void close();
    }


    public static final long CLICK_INTERVAL_MS = 1000L;

    private long lastClickTime = 0;
}
