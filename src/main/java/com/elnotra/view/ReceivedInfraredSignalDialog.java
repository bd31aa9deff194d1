/*
 * A dialog built in code with a message line and Close and Confirm buttons. It reports the learned
 * signal, or a failure, for the given machine type. setSignal may be called before or after
 * onCreate: showSignal does nothing until the views exist, and onCreate calls it again. Close
 * dismisses the dialog and then calls the listener's close. Confirm only calls onConfirm and
 * leaves dismissing to the listener. Confirm is enabled only for a usable signal.
 */
package com.elnotra.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnotra.dev.IControlIRData;
import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.icontrol.R;

/**
 * Shows the signal just learned: its carrier frequency and length, or that the receive failed (a
 * negative quality). Confirm tells the listener to go on with the signal (onConfirm); Close drops
 * it and ends listening (close).
 */
public class ReceivedInfraredSignalDialog extends Dialog {

    public interface SignalDialogListener {
        void onConfirm();

        void close();
    }

    private SignalDialogListener listener;
    /**
     * machineType and signal are kept here so that onCreate can show them if setSignal came first.
     */
    private int machineType;
    private IControlIRData signal;
    private TextView messageView;
    private Button confirmButton;

    public ReceivedInfraredSignalDialog(Context context) {
        super(context);
    }

    public void setListener(SignalDialogListener listener) {
        this.listener = listener;
    }

    /**
     * The signal learned for a remote of this machine type.
     */
    public void setSignal(int machineType, IControlIRData signal) {
        this.machineType = machineType;
        this.signal = signal;
        showSignal();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.DiyStepTwoActivity_receive_signal);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());
        content.setPadding(padding, padding, padding, padding);

        messageView = new TextView(getContext());
        content.addView(messageView);

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button closeButton = new Button(getContext());
        closeButton.setText(R.string.received_signal_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is told to close.
                dismiss();
                if (listener != null) {
                    listener.close();
                }
            }
        });
        confirmButton = new Button(getContext());
        confirmButton.setText(R.string.public_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here, so it stays open unless the listener closes
                // it.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        // Equal weights with a width of zero split the row into two halves.
        buttons.addView(closeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        content.addView(buttons);
        setContentView(content);
        // Shows any signal that was set before the views existed.
        showSignal();
    }

    private void showSignal() {
        // Called from setSignal before onCreate has run, so the views may not exist yet.
        if (messageView == null) {
            return;
        }
        String type = RemoteNameUtil.getMachineTypeName(machineType);
        // A null signal, a negative quality, or a null or empty buffer each count as a failed
        // receive, and Confirm is then disabled.
        if (signal == null || signal.getQuality() < 0 || signal.getBuffer() == null || signal.getBuffer().length == 0) {
            messageView.setText(getContext().getString(R.string.received_signal_failed, type));
            confirmButton.setEnabled(false);
        } else {
            // The frequency divided by 1000 as a float goes into the message, so 38000 becomes
            // 38.0, together with the buffer's length.
            messageView.setText(getContext().getString(R.string.received_signal_info, type,
                    signal.getFreq() / 1000f, signal.getBuffer().length));
            confirmButton.setEnabled(true);
        }
    }
}
