/*
 * Runs mobile sign-up on one screen in two steps. sendCode asks LoginClient to text a verify code,
 * and regist passes the number, nickname, password and code to SmsClient.register. A zero result
 * from register leads straight into login with the same number and password. Only a successful
 * login stores the user, reloads RemoteManager, sets the result and sends the events, but login
 * closes the screen either way. checkPhone guards both steps, and loadingDialog stays up from
 * register until the end of login.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotra.app.Event;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.remote.entity.UserInfo;

import java.util.regex.Pattern;

import account.SmsClient;
import app.callback.ResultCallbacks;

/**
 * Registration with a mobile number: a verify code is sent by SMS, then the number, the code, a
 * nickname and a password make the account, which is logged in at once. The caller gets result
 * code 1011 (TiQiaRegistOnlyEmailActivity.REQUEST_CODE_REGIST) after a successful login.
 */
public class TiQiaRegistActivity extends IControlBaseActivity {

    /**
     * Eleven digits: a 1, then one of 3 to 9, then nine more. For example, 13812345678 matches,
     * while 12812345678 and any ten-digit number do not; matches() needs the whole trimmed text to
     * fit.
     */
    private static final String PHONE_PATTERN = "[1][3456789]\\d{9}";
    /**
     * Codes compared against the callbacks: 21029 from sendVerifyCode, and 1002 and 21039 from
     * register.
     */
    private static final int CODE_PHONE_TAKEN = 21029;
    private static final int CODE_EXISTS = 1002;
    private static final int CODE_WRONG_CODE = 21039;

    EditText phoneEdit;
    EditText codeEdit;
    EditText nickEdit;
    EditText passwordEdit;
    Button sendCodeButton;
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        StatusBarUtil.applyStatusBar(this);
        loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);

        ((TextView) findViewById(R.id.txtview_title)).setText(R.string.icontrol_registe);
        findViewById(R.id.rlayout_right_btn).setVisibility(View.GONE);
        setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        phoneEdit = (EditText) findViewById(R.id.edit_regist_phone);
        codeEdit = (EditText) findViewById(R.id.edit_regist_code);
        nickEdit = (EditText) findViewById(R.id.edit_regist_nick);
        passwordEdit = (EditText) findViewById(R.id.edit_regist_password);
        sendCodeButton = (Button) findViewById(R.id.btn_regist_send_code);
        Button registButton = (Button) findViewById(R.id.btn_regist);
        codeEdit.setHint(R.string.login_checkcode_need_input);
        sendCodeButton.setText(R.string.find_password_send_code);
        registButton.setText(R.string.icontrol_registe);

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regist();
            }
        });
    }

    /**
     * Read again on every call, so sendCode, regist and login each use the number as it stands at
     * that moment, including any edit made after the code was sent.
     */
    private String phone() {
        return phoneEdit.getText().toString().trim();
    }

    private boolean checkPhone() {
        // An empty field fails the match and gets the same message as a malformed number.
        if (!Pattern.compile(PHONE_PATTERN).matcher(phone()).matches()) {
            Toast.makeText(this, R.string.login_user_name_wrong, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void sendCode() {
        if (!checkPhone()) {
            return;
        }
        // Disabled until the callback arrives, so no second request starts while one is pending.
        // It is enabled again on every result, success included, so there is no countdown.
        sendCodeButton.setEnabled(false);
        new LoginClient(this).sendVerifyCode(phone(), false, new ResultCallbacks.OnSendCodeListener() {
            @Override
            public void onSendResult(int code) {
                sendCodeButton.setEnabled(true);
                // Zero is success and 21029 gets its own message; every other code gets the
                // generic send failure.
                if (code == 0) {
                    Toast.makeText(TiQiaRegistActivity.this, R.string.login_checkcode_send_success, Toast.LENGTH_SHORT).show();
                } else if (code == CODE_PHONE_TAKEN) {
                    Toast.makeText(TiQiaRegistActivity.this, R.string.this_phone_is_already_used, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TiQiaRegistActivity.this, R.string.login_checkcode_send_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void regist() {
        if (!checkPhone()) {
            return;
        }
        // The password is trimmed, so outer spaces never reach the server. The nickname is trimmed
        // but not checked, so an empty nickname is still sent.
        final String code = codeEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        // The checks run phone, then code, then password, and the first failure shows its message
        // and stops before anything is sent.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.login_checkcode_need_input, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.login_pswd_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.setMessage(R.string.TiQiaRegistActivity_notice_registering);
        // Dismissed only on a register failure here or in the login callback, so the one dialog
        // covers both requests.
        loadingDialog.show();
        SmsClient.register(phone(), nickEdit.getText().toString().trim(), password, code, new ResultCallbacks.ResultCallback() {
            @Override
            public void onResult(int result) {
                if (result != 0) {
                    loadingDialog.dismiss();
                    // 1002 maps to the phone-in-use message and 21039 to the enter-code prompt;
                    // any other code, for example 500, gets the generic register error.
                    int message = result == CODE_EXISTS ? R.string.this_phone_is_already_used
                            : result == CODE_WRONG_CODE ? R.string.login_checkcode_need_input
                            : R.string.TiQiaRegistActivity_notice_register_error;
                    Toast.makeText(TiQiaRegistActivity.this, message, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(TiQiaRegistActivity.this, R.string.TiQiaRegistActivity_notice_register_success, Toast.LENGTH_SHORT).show();
                // The dialog stays shown, and login reuses the trimmed password captured before
                // the request.
                login(password);
            }
        });
    }

    private void login(String password) {
        loadingDialog.setMessage(R.string.TiQiaLoginActivity_notice_logining);
        new LoginClient(this).login(phone(), "", password, VariableManager.getInstance().getClientId(), new ResultCallbacks.LoginCallback() {
            @Override
            public void onLoginResult(int result, String message, UserInfo userInfo) {
                loadingDialog.dismiss();
                // A zero result with a null userInfo also counts as a failure.
                if (result == 0 && userInfo != null) {
                    VariableManager.getInstance().applySystemSetting(true);
                    VariableManager.getInstance().saveUserInfo(userInfo);
                    RemoteManager.getInstance().reload();
                    // Only this branch sets a result. A failed login leaves the caller with the
                    // default cancelled result, although register has already succeeded.
                    setResult(TiQiaRegistOnlyEmailActivity.REQUEST_CODE_REGIST, new Intent());
                    new Event(107).send();
                    new Event(1008).send();
                } else {
                    Toast.makeText(TiQiaRegistActivity.this, R.string.TiQiaLoginActivity_notice_login_failure, Toast.LENGTH_SHORT).show();
                }
                // Runs in both branches, so after a failed login the screen closes and is not left
                // open for a retry.
                finish();
            }
        });
    }
}
