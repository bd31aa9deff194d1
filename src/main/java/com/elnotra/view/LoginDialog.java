/*
 * Shows a login prompt on a background-less dialog style, with a fixed tip and a login button. The
 * login button closes the dialog and then notifies the listener, while the close mark only closes
 * it. The listener is read when the button is tapped, so it may be set after construction.
 */
package com.elnotra.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtetro.icontrol.R;

/**
 * Asks the user to log in before taking part; its button hands over to the listener and closes
 * the dialog, the close mark only closes it.
 */
public class LoginDialog extends Dialog {

    public interface OnLoginListener {
        void onLogin();
    }

    private OnLoginListener onLoginListener;

    public LoginDialog(Context context) {
        // The layout and texts are set in the constructor, so the views exist as soon as the
        // dialog is created.
        super(context, R.style.Dialog_No_Bg);
        setContentView(R.layout.dialog_login);
        ((TextView) findViewById(R.id.text_login_tip)).setText(R.string.login_dialog_tip);
        Button loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setText(R.string.public_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the callback runs, so anything the listener opens
                // appears with this dialog already gone.
                dismiss();
                // With no listener set, the button just closes the dialog.
                if (onLoginListener != null) {
                    onLoginListener.onLogin();
                }
            }
        });
        findViewById(R.id.img_login_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnLoginListener(OnLoginListener onLoginListener) {
        this.onLoginListener = onLoginListener;
    }
}
