/*
 * Checks the new password and its repeat locally, then sends one UserInfo to
 * LoginClient.updateUser with the id, the old password in the password field and the new one in
 * new_pw. The server's answer decides whether the old password was right. 5001 gets its own
 * message and any other non-zero code a generic one. No local user data is changed here.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.remote.entity.UserInfo;

import app.callback.ResultCallbacks;

/**
 * Changes the user's password: the old one, checked by the server, and the new one twice. The
 * caller gets RESULT_OK.
 */
public class UserPasswordActivity extends IControlBaseActivity {

    private static final int CODE_WRONG_OLD_PASSWORD = 5001;

    EditText oldEdit;
    EditText newEdit;
    EditText confirmEdit;
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_password);
        StatusBarUtil.applyStatusBar(this);
        loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);

        ((TextView) findViewById(R.id.txtview_title)).setText(R.string.public_modify_password);
        ((TextView) findViewById(R.id.txtbtn_right)).setText(R.string.public_save);
        findViewById(R.id.imgbtn_right).setVisibility(View.GONE);
        oldEdit = (EditText) findViewById(R.id.edit_user_old_password);
        newEdit = (EditText) findViewById(R.id.edit_user_new_password);
        confirmEdit = (EditText) findViewById(R.id.edit_user_confirm_password);
        oldEdit.setHint(R.string.user_password_old);
        newEdit.setHint(R.string.user_password_new);
        confirmEdit.setHint(R.string.user_password_confirm);
        setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.rlayout_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        UserInfo user = VariableManager.getInstance().getCurrentUser();
        if (user == null) {
            finish();
            return;
        }
        // All three fields are trimmed before use, so " abc " and "abc" count as the same
        // password.
        String newPassword = newEdit.getText().toString().trim();
        // Only the new password is checked for being empty; the old one is sent whatever it holds.
        if (TextUtils.isEmpty(newPassword)) {
            Toast.makeText(this, R.string.login_pswd_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The repeat must equal the new password exactly after trimming; for example, "abc1" and
        // "abC1" differ and stop the save.
        if (!newPassword.equals(confirmEdit.getText().toString().trim())) {
            Toast.makeText(this, R.string.user_password_differ, Toast.LENGTH_SHORT).show();
            return;
        }
        // A new UserInfo is built rather than using the current user, so the request object
        // carries only the id and the two password values.
        UserInfo change = new UserInfo();
        change.setId(user.getId());
        change.setPassword(oldEdit.getText().toString().trim());
        change.setNew_pw(newPassword);
        loadingDialog.setMessage(R.string.public_submiting);
        loadingDialog.show();
        new LoginClient(this).updateUser(change, new ResultCallbacks.UserUpdateCallback() {
            @Override
            public void onResult(int code) {
                loadingDialog.dismiss();
                // Success closes with RESULT_OK; both error branches leave the screen open with
                // the fields as typed.
                if (code == 0) {
                    setResult(RESULT_OK);
                    finish();
                } else if (code == CODE_WRONG_OLD_PASSWORD) {
                    Toast.makeText(UserPasswordActivity.this, R.string.user_password_old_wrong, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(UserPasswordActivity.this, R.string.get_something_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
