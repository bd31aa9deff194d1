/*
 * Fills the edit box with the saved user's name and, on save, sends the trimmed name to
 * LoginClient.updateUserName under the user's id. The local UserInfo is changed and saved through
 * VariableManager only after a zero result, so a failure leaves the saved user unchanged.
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
 * Changes the user's nickname on the server; the saved user gets the new name and the caller
 * RESULT_OK.
 */
public class UserNickNameActivity extends IControlBaseActivity {

    EditText nameEdit;
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_nick_name);
        StatusBarUtil.applyStatusBar(this);
        loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);

        ((TextView) findViewById(R.id.txtview_title)).setText(R.string.user_nick_name);
        ((TextView) findViewById(R.id.txtbtn_right)).setText(R.string.public_save);
        findViewById(R.id.imgbtn_right).setVisibility(View.GONE);
        nameEdit = (EditText) findViewById(R.id.edit_user_nick_name);
        UserInfo user = VariableManager.getInstance().getCurrentUser();
        if (user != null && user.getName() != null) {
            nameEdit.setText(user.getName());
            // Puts the cursor after the last character, for example at 5 for a five-letter name,
            // so typing adds to the end.
            nameEdit.setSelection(user.getName().length());
        }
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
        // The user is read again at save time rather than kept from onCreate; with no current user
        // the screen just closes.
        final UserInfo user = VariableManager.getInstance().getCurrentUser();
        final String name = nameEdit.getText().toString().trim();
        if (user == null) {
            finish();
            return;
        }
        // A name made only of spaces trims to empty and is refused before any request.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.user_nick_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.setMessage(R.string.public_submiting);
        loadingDialog.show();
        new LoginClient(this).updateUserName(user.getId(), name, new ResultCallbacks.UserNameCallback() {
            @Override
            public void onResult(int code) {
                loadingDialog.dismiss();
                if (code == 0) {
                    // The callback changes and saves the same UserInfo object it captured, so
                    // every field other than the name stays as VariableManager returned it.
                    user.setName(name);
                    VariableManager.getInstance().saveUserInfo(user);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On failure the dialog is gone but the screen stays open, so the user can
                    // edit and save again.
                    Toast.makeText(UserNickNameActivity.this, R.string.get_something_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
