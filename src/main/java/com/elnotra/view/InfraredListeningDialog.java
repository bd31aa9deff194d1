/*
 * A dialog built in code: a listening view with a notice text, above a Cancel button, inside a
 * padded vertical layout. onCreate builds the views, and onStart starts listening each time the
 * dialog is shown. The listener is told only from the button and back-key paths, both through
 * onUserCancel.
 */
package com.elnotra.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixtetro.icontrol.R;

/**
 * Shown while the phone waits for the signal of a key being learned. Only the user stops it: the
 * Cancel button or the back key tell the CancelListener; closing it from code (cancel, dismiss)
 * once the signal came does not.
 */
public class InfraredListeningDialog extends Dialog {

    public interface CancelListener {
        void cancel();
    }

    private final CancelListener listener;
    private RecInfrareds_ListeningView listeningView;

    public InfraredListeningDialog(Context context, CancelListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.DiyStepTwoActivity_receive_signal);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Converts 12 dp to pixels for the screen's density, so a density of 2.0 gives 24 px on
        // each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
        content.setPadding(padding, padding, padding, padding);

        listeningView = new RecInfrareds_ListeningView(getContext(), null);
        listeningView.setText(R.string.infrared_listening_notice);
        content.addView(listeningView);

        Button cancelButton = new Button(getContext());
        cancelButton.setText(R.string.public_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is told, so it is already closing
                // while the listener runs.
                dismiss();
                onUserCancel();
            }
        });
        content.addView(cancelButton);
        setContentView(content);
        // Touches outside the dialog do not close it, so only the button, the back key or code can
        // close it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // listeningView is set in onCreate, which the dialog runs before its first onStart, so it
        // is not null here.
        listeningView.startListening();
    }

    @Override
    public void onBackPressed() {
        // The default handling cancels the dialog, and then the listener is told that the user
        // gave up.
        super.onBackPressed();
        onUserCancel();
    }

    private void onUserCancel() {
        // The listener may be null; the dialog then just closes.
        if (listener != null) {
            listener.cancel();
        }
    }
}
