/*
 * Both buttons first check the account text with getAccountType and stop with a toast when it is
 * neither an e-mail address nor a mobile number. Sending the code disables its button until
 * LoginClient answers. Submitting also needs a non-empty code and password, and shows a loading
 * dialog until the answer comes. Each answer becomes a toast, with 0 mapped to success and 2001 to
 * an unregistered account; only a successful reset closes the screen.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.LoginClient;

import java.util.regex.Pattern;

import app.callback.ResultCallbacks;

/**
 * Sets a new password for an account, by phone number or e-mail address: a verify code is sent to
 * it, then the code and the new password are given.
 */
public class TiQiaFindPassword extends IControlBaseActivity {

    /**
     * What an account name is: an e-mail address, a mainland mobile number, or neither.
     */
    public enum AccountType {
        None,
        Email,
        Phone
    }

    private static final String EMAIL_PATTERN = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
    /**
     * Eleven digits, the first 1 and the second from 3 to 9: 13812345678 matches, while
     * 12812345678 (second digit 2) and 1381234567 (ten digits) do not.
     */
    private static final String PHONE_PATTERN = "[1][3456789]\\d{9}";

    EditText accountEdit;
    EditText codeEdit;
    EditText passwordEdit;
    Button sendCodeButton;
    LoadingDialog loadingDialog;
    LoginClient loginClient;

    /**
     * Null gives None rather than an error. The name is trimmed, and each pattern must match all
     * of it, as matches() requires; the e-mail pattern is tried first.
     */
    private static AccountType getAccountType(String account) {
        if (account == null) {
            return AccountType.None;
        }
        String name = account.trim();
        if (Pattern.compile(EMAIL_PATTERN).matcher(name).matches()) {
            return AccountType.Email;
        }
        if (Pattern.compile(PHONE_PATTERN).matcher(name).matches()) {
            return AccountType.Phone;
        }
        return AccountType.None;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        StatusBarUtil.applyStatusBar(this);
        loginClient = new LoginClient(this);
        loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);

        ((TextView) findViewById(R.id.txtview_title)).setText(R.string.TiQiaLoginActivity_notice_retrieve_password);
        findViewById(R.id.rlayout_right_btn).setVisibility(View.GONE);
        setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        accountEdit = (EditText) findViewById(R.id.edit_find_account);
        codeEdit = (EditText) findViewById(R.id.edit_find_code);
        passwordEdit = (EditText) findViewById(R.id.edit_find_password);
        sendCodeButton = (Button) findViewById(R.id.btn_find_send_code);
        Button submitButton = (Button) findViewById(R.id.btn_find_submit);
        accountEdit.setHint(R.string.find_password_account_hint);
        codeEdit.setHint(R.string.login_checkcode_need_input);
        passwordEdit.setHint(R.string.find_password_new_hint);
        sendCodeButton.setText(R.string.find_password_send_code);
        submitButton.setText(R.string.public_ok);

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Read fresh on each use, so the account sent is the text at the moment of the tap.
     */
    private String account() {
        return accountEdit.getText().toString().trim();
    }

    private void sendCode() {
        if (getAccountType(account()) == AccountType.None) {
            Toast.makeText(this, R.string.login_user_name_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled while waiting, so repeated taps cannot start a second request. It is enabled
        // again on every answer, whatever the code.
        sendCodeButton.setEnabled(false);
        loginClient.sendResetCode(account(), new ResultCallbacks.ResultCallback() {
            @Override
            public void onResult(int code) {
                sendCodeButton.setEnabled(true);
                if (code == 0) {
                    Toast.makeText(TiQiaFindPassword.this, R.string.login_checkcode_send_success, Toast.LENGTH_SHORT).show();
                } else if (code == 2001) {
                    Toast.makeText(TiQiaFindPassword.this, R.string.account_not_register, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TiQiaFindPassword.this, R.string.login_checkcode_send_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void submit() {
        if (getAccountType(account()) == AccountType.None) {
            Toast.makeText(this, R.string.login_user_name_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        String code = codeEdit.getText().toString().trim();
        // Trimmed, so leading and trailing spaces never become part of the new password.
        String password = passwordEdit.getText().toString().trim();
        // Checked in the order account, code, password; only the first missing item is reported.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.login_checkcode_need_input, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.login_pswd_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.setMessage(R.string.public_loading);
        loadingDialog.show();
        loginClient.resetPassword(account(), code, password, new ResultCallbacks.ResultCallback() {
            @Override
            public void onResult(int result) {
                // Dismissed first, whatever the result.
                loadingDialog.dismiss();
                if (result == 0) {
                    Toast.makeText(TiQiaFindPassword.this, R.string.TiQiaLoginActivity_notice_retrieve_password_success, Toast.LENGTH_SHORT).show();
                    // Only success closes the screen; after a failure the entered code and
                    // password stay for another try.
                    finish();
                } else if (result == 2001) {
                    Toast.makeText(TiQiaFindPassword.this, R.string.account_not_register, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TiQiaFindPassword.this, R.string.TiQiaLoginActivity_notice_retrieve_password_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
