/*
 * Shows a login warning with two ways to log in and a close mark. Both login buttons close the
 * dialog first and then call their own method on the single listener, which is read at tap time;
 * the close mark calls nothing. All texts and click handlers are set in the constructor.
 */
package com.elnotra.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtetro.icontrol.R;

/**
 * Tells the user that this needs an account, and offers logging in with the app's own account or
 * with a third-party one. Either choice closes the dialog first.
 */
public class LoginWarnDialog extends Dialog {

    public interface LoginListener {
        void onAccountLogin();

        void onThirdPartyLogin();
    }

    private LoginListener loginListener;

    public LoginWarnDialog(Context context) {
        super(context, R.style.Dialog_No_Bg);
        setContentView(R.layout.dialog_login_warn);
        ((TextView) findViewById(R.id.text_login_warn)).setText(R.string.login_dialog_tip);
        Button accountButton = (Button) findViewById(R.id.btn_login_account);
        accountButton.setText(R.string.public_login);
        // Dismissing before the callback means the account-login step starts with this dialog
        // already closed.
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Without a listener, both login buttons act like the close mark.
                if (loginListener != null) {
                    loginListener.onAccountLogin();
                }
            }
        });
        Button thirdPartyButton = (Button) findViewById(R.id.btn_login_third_party);
        thirdPartyButton.setText(R.string.login_dialog_third_party);
        // Same order as the account button: close, then hand over to the listener.
        thirdPartyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (loginListener != null) {
                    loginListener.onThirdPartyLogin();
                }
            }
        });
        // Closing from the mark reports nothing, so the caller cannot tell it apart from other
        // dismissals here.
        findViewById(R.id.img_login_warn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null leaves the buttons only closing the dialog.
     */
    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }
}
