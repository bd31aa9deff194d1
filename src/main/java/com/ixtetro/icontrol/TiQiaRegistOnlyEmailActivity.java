/*
 * Runs an email-only sign-up screen that checks the form, registers the account through SmsClient
 * and then logs the new user in. onCreate inflates the layout and calls initContentView, which
 * wires the views, the clear buttons and a main-thread Handler. The register button passes this
 * activity to SmsClient.register as its callback, so onResult receives the error code, maps it to
 * one of the MSG_ constants and posts it to that Handler. The Handler either starts a LoginClient
 * login that finishes the activity, or shows a notice dialog for the failure.
 */
package com.ixtetro.icontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import app.callback.ResultCallbacks;
import app.callback.ResultCallbacks.ResultCallback;

import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.UrlNavigator;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.icontrol.TiQiaFindPassword.AccountType;
import com.ixtetro.mall.MallInterface;
import com.ixtetro.remote.entity.UserInfo;

import account.SmsClient;

import java.util.regex.Pattern;

public class TiQiaRegistOnlyEmailActivity extends IControlBaseActivity implements ResultCallback {
    public final static String KEY_USER_NAME = "register_user_name";
    public final static String KEY_PASS = "register_pass";
    public final static String KEY_INTENT_REFER = "intent_param_refer";

    public final static int REQUEST_CODE_REGIST = 1011;
    private LoadingDialog loadingDialog;
    private Handler messageHandler;//注册结果处理器
    private TextView titleTextView;
    /**
     * Handler message codes that onResult picks from SmsClient's error code. They are never sent
     * to the server.
     */
    private final static int MSG_SUCCESS = 0;
    private final static int MSG_ERROR = 1;
    private final static int MSG_TOO_MANY = 2;
    private final static int MSG_EMAIL_EXISTS = 3;//email已存在
    private final static int MSG_ACCOUNT_DELETED = 4;//账号已注销

    private EditText passwordEditText, nickNameEditText, userNameEditText;
    private ImageView accountClearImage, passwordClearImage, nickClearImage;
    private CheckBox agreeCheckBox;
    TextView agreeTipsTextView;


    String emailRegex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

    /**
     * Shows the agree_tips2 toast as a side effect when the box is unchecked, so callers should
     * call this once per submit.
     */
    private boolean isAgreementChecked() {
        if (agreeCheckBox.isChecked()) {
            return true;
        } else {
            Toast.makeText(getApplicationContext(), R.string.agree_tips2, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Checks the account, then the nickname, then the password, and stops at the first failure, so
     * the user sees at most one error message. The AppLauncher checks are expected to show their
     * own messages.
     */
    private boolean isInputValid() {
        AccountType accountType = getAccountType(userNameEditText.getText().toString());
        if (accountType == AccountType.None) {
            Toast.makeText(this, R.string.login_email_illegal, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!AppLauncher.isNickNameValid(this, nickNameEditText)) {
            return false;
        }
        if (!AppLauncher.isPasswordValid(this, passwordEditText)) {
            return false;
        }

        return true;
    }

    /**
     * Gives None for null or empty text and for anything the email regex rejects, so Email is the
     * only other result. The pattern is compiled again on every call.
     */
    public AccountType getAccountType(String account) {
        if (account == null || account.length() == 0) {
            return AccountType.None;
        }
        if (Pattern.compile(emailRegex).matcher(account).matches()) {
            return AccountType.Email;
        }
        return AccountType.None;
    }


    @Override
    protected void initContentView() {
        //设置标题栏"Back"键监听器
        setLeftButtonListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        loadingDialog.setMessage(R.string.TiQiaRegistActivity_notice_registering);

        // The no-argument Handler binds to the looper of the thread running initContentView, which
        // is the main thread via onCreate. So onResult can be called on any thread while the UI
        // work here still runs on the UI thread.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Skips results that arrive after the activity is torn down, because touching
                // dialogs then would use a dead window.
                if (isDestroyed()) {
                    return;
                }
                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(TiQiaRegistOnlyEmailActivity.this);
                builder.setTitle(R.string.public_notice_msg);
                // The registering dialog is closed for every outcome before the branch is chosen.
                loadingDialog.dismiss();
                switch (msg.what) {
                    // msg.obj holds the account text that onResult captured. The password is read
                    // from the field now, so both values are whatever the fields held when the
                    // result came back, not at submit time.
                    case MSG_SUCCESS:
                        loadingDialog.setMessage(R.string.TiQiaLoginActivity_notice_logining);
                        LoginClient loginClient = new LoginClient(getApplicationContext());
                        loginClient.login(null, (String) msg.obj, passwordEditText.getText().toString(), VariableManager.getInstance().isNeedLogin(), new ResultCallbacks.LoginCallback() {
                            @Override
                            public void onLoginResult(int result, String desc, final UserInfo userInfo) {
                                // The login callback may arrive off the UI thread, so dialog,
                                // toast and finish work is moved back onto it.
                                TiQiaRegistOnlyEmailActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        // Success needs both result 0 and a non-null UserInfo.
                                        // Only then are settings applied, the user saved,
                                        // RemoteManager reloaded and the result set to 1011 before
                                        // the two events are sent.
                                        if (result == 0 && userInfo != null) {
                                            VariableManager.getInstance().applySystemSetting(true);
                                            VariableManager.getInstance().saveUserInfo(userInfo);
                                            RemoteManager.getInstance().reload();

                                            Intent intent = new Intent();
                                            setResult(REQUEST_CODE_REGIST, intent);
                                            new Event(107).send();
                                            new Event(1008).send();
                                        } else {
                                            Toast.makeText(getApplicationContext(), R.string.TiQiaLoginActivity_notice_login_failure, Toast.LENGTH_LONG).show();
                                        }
                                        // The activity closes whether or not login succeeds. A
                                        // login failure only leaves a toast and sends no result.
                                        TiQiaRegistOnlyEmailActivity.this.finish();
                                    }
                                });

                            }
                        });

                        // This toast shows right after the login request starts, before its
                        // outcome is known. The return skips the dialog at the bottom, which is
                        // never shown on success.
                        Toast.makeText(getApplicationContext(), R.string.TiQiaRegistActivity_notice_register_success, Toast.LENGTH_LONG).show();
                        return;
                    // After setting the message, control falls into default and breaks. None of
                    // the if-branches below match code 2, so the same builder is shown at the end.
                    case MSG_TOO_MANY:
                        builder.setMessage(getResources().getString(R.string.login_regist_too_many));
                        builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    default:
                        break;
                }

                // Codes 3, 4 and 1 each set their own message here. Whichever branch is taken,
                // including code 2 from the switch, ends at the single show() call below.
                if (msg.what == MSG_EMAIL_EXISTS) {//email 已存在
                    builder.setMessage(getResources().getString(R.string.login_email_exist));
                    builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                } else if (msg.what == MSG_ACCOUNT_DELETED) {//帐号已被注销
                    builder.setMessage(getResources().getString(R.string.account_deleted));
                    builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                } else if (msg.what == MSG_ERROR) {
                    builder.setMessage(R.string.TiQiaRegistActivity_notice_register_error);
                    builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
                // Reached for every code except MSG_SUCCESS. The empty button listeners mean the
                // OK button does nothing beyond the dialog's own handling.
                builder.create().show();
            }
        };

        titleTextView = (TextView) findViewById(R.id.txtview_title);
        titleTextView.setText(R.string.icontrol_registe);

        passwordEditText = findViewById(R.id.editPassword);
        nickNameEditText = findViewById(R.id.editNickName);
        userNameEditText = findViewById(R.id.editUserName);
        agreeCheckBox = findViewById(R.id.agreeTipsCheckBox);

        //注册按钮的监听器
        Button registerButton = findViewById(R.id.butRegist);
        registerButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The && short-circuits, so the agreement toast appears only once all fields are
                // valid.
                if (checkInput(TiQiaRegistOnlyEmailActivity.this) && checkAgreement(TiQiaRegistOnlyEmailActivity.this)) {
                    // The message is set again because the success path changes it to the
                    // logging-in text.
                    loadingDialog.setMessage(R.string.TiQiaRegistActivity_notice_registering);
                    loadingDialog.show();
                    // Passing this activity as the callback ties the request's outcome to
                    // onResult. The fourth argument is always an empty string here.
                    SmsClient.register(userNameEditText.getText().toString(), nickNameEditText.getText().toString(), passwordEditText.getText().toString(), "", TiQiaRegistOnlyEmailActivity.this);
                }
            }
        });

        //只能输入数字,英文
        NumericInputHandler numericInputHandler = new NumericInputHandler("0123456789_abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", new NumericInputHandler.InputChangeListener() {
            @Override
            public void onInputFiltered() {
                Toast.makeText(getApplicationContext(), R.string.input_error, Toast.LENGTH_LONG).show();
            }
        });
        // Only the password field gets this filter, which allows digits, underscore and ASCII
        // letters. When input is rejected, the callback shows the input_error toast.
        numericInputHandler.setNumericKeyListener(passwordEditText);

        // 清除按钮
        accountClearImage = findViewById(R.id.img_account_close);
        passwordClearImage = findViewById(R.id.img_password_close);
        nickClearImage = findViewById(R.id.img_nick_close);

        // Clearing a field fires its TextWatcher below, which then hides the matching clear icon.
        accountClearImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserNameEditText(TiQiaRegistOnlyEmailActivity.this).setText("");
            }
        });

        passwordClearImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getPasswordEditText(TiQiaRegistOnlyEmailActivity.this).setText("");
            }
        });
        nickClearImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getNickNameEditText(TiQiaRegistOnlyEmailActivity.this).setText("");
            }
        });

        userNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                //如果输入框里面内容为空，则去除删除按钮，否则显示删除按钮
                getAccountClearImage(TiQiaRegistOnlyEmailActivity.this).setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                //如果输入框里面内容为空，则去除删除按钮，否则显示删除按钮
                getPasswordClearImage(TiQiaRegistOnlyEmailActivity.this).setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            }
        });

        nickNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                //如果输入框里面内容为空，则去除删除按钮，否则显示删除按钮
                getNickClearImage(TiQiaRegistOnlyEmailActivity.this).setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            }
        });


        // 设置用户协议
        agreeTipsTextView = findViewById(R.id.agreeTipsTextView);
        UrlNavigator.setAgreementText(this, agreeTipsTextView);
    }

    /**
     * Maps the error codes 0, 1003, 1002 and 9 to their messages, and sends every other code to
     * MSG_ERROR. Only success attaches the account text as msg.obj. The message is sent only while
     * the activity is alive, which pairs with the same check in handleMessage.
     */
    @Override
    public void onResult(int errCode) {
        Message message = messageHandler.obtainMessage();
        if (errCode == 0) {
            message.obj = userNameEditText.getText().toString();
            message.what = MSG_SUCCESS;
        } else if (errCode == 1003) {
            message.what = MSG_TOO_MANY;
        } else if (errCode == 1002) {
            message.what = MSG_EMAIL_EXISTS;
        } else if (errCode == 9) {//账号已被注销
            message.what = MSG_ACCOUNT_DELETED;
        } else {
            message.what = MSG_ERROR;
        }

        if (!isDestroyed()) {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * This and the other static accessors below let the anonymous listeners reach the private
     * state of the given activity instance.
     */
    static boolean checkAgreement(TiQiaRegistOnlyEmailActivity activity) {
        return activity.isAgreementChecked();
    }

    static boolean checkInput(TiQiaRegistOnlyEmailActivity activity) {
        return activity.isInputValid();
    }

    static EditText getNickNameEditText(TiQiaRegistOnlyEmailActivity activity) {
        return activity.nickNameEditText;
    }

    static EditText getPasswordEditText(TiQiaRegistOnlyEmailActivity activity) {
        return activity.passwordEditText;
    }

    static EditText getUserNameEditText(TiQiaRegistOnlyEmailActivity activity) {
        return activity.userNameEditText;
    }

    static ImageView getAccountClearImage(TiQiaRegistOnlyEmailActivity tiQiaRegistOnlyEmailActivity) {
        return tiQiaRegistOnlyEmailActivity.accountClearImage;
    }

    static ImageView getNickClearImage(TiQiaRegistOnlyEmailActivity tiQiaRegistOnlyEmailActivity) {
        return tiQiaRegistOnlyEmailActivity.nickClearImage;
    }

    static ImageView getPasswordClearImage(TiQiaRegistOnlyEmailActivity tiQiaRegistOnlyEmailActivity) {
        return tiQiaRegistOnlyEmailActivity.passwordClearImage;
    }

    static LoadingDialog getLoadingDialog(TiQiaRegistOnlyEmailActivity registActivity) {
        return registActivity.loadingDialog;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            int scanRequestCode = MallInterface.REQUESTCODE_QRCODE_SCAN;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        IControlApplication.getInstance().removeStoppedActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind and initContentView, because both look up
        // views in it.
        setContentView(R.layout.tiqia_register_email_layout);
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_f7f7f7));
        IControlApplication.getInstance().addStoppedActivity(this);
        // Runs last, so the Handler exists before the register button can trigger onResult.
        initContentView();
    }

}
