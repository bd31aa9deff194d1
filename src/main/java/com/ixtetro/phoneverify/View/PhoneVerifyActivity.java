/*
 * Runs a multi-step phone verification screen as the passive view of an MVP pair. Clicks and
 * trimmed text from the phone and code fields go to a presenter built in onCreate. The presenter
 * calls back through the view methods to switch which section is visible: phone entry,
 * verification code, number-mismatch notice, account and password, or payment. EventBus events are
 * registered in onCreate, relayed to the presenter on the main thread, and unregistered in
 * onDestroy. A granted phone-state permission, a successful login result and the mismatch
 * confirmation all lead back to presenter.checkPhoneNumber with the current phone field.
 */
package com.ixtetro.phoneverify.View;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidessence.lib.RichTextView;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.UserDataManager;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.TiQiaLoginActivity;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Every view method is expected on the main thread, because each one touches widgets, dialogs or
 * the soft keyboard.
 */
@UiThread
public class PhoneVerifyActivity extends BaseActivity implements PhoneVerifyContract.PhoneVerifyView {
    /**
     * ButterKnife assigns these bound views during bind(this) in onCreate, so they are null in any
     * code that runs before that call.
     */
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout mRlayoutRightBtn;
    @BindView(R.id.verifyCodeLoadingView)
    CircleProgressBar mVerifyCodeLoadingView;
    @BindView(R.id.verifyPhoneLoadingView)
    CircleProgressBar mVerifyPhoneLoadingView;
    @BindView(R.id.editText_tiqia_username)
    EditText mEditTextTiqiaUsername;
    @BindView(R.id.img_account_close)
    ImageView mImgAccountClose;
    @BindView(R.id.text_password_title)
    TextView mTextPasswordTitle;
    @BindView(R.id.img_password_close)
    ImageView mImgPasswordClose;
    @BindView(R.id.editText_tiqia_login_password)
    EditText mEditTextTiqiaLoginPassword;
    @BindView(R.id.layoutDefaultAccount)
    RelativeLayout mLayoutDefaultAccount;
    @BindView(R.id.layoutDefaultPassword)
    RelativeLayout mLayoutDefaultPassword;
    @BindView(R.id.defaultRegistedTxtView)
    TextView mDefaultRegistedTxtView;
    @BindView(R.id.oldPhoneNumTxtView)
    TextView mOldPhoneNumTxtView;
    @BindView(R.id.changeNewPhoneNumTxtView)
    TextView mChangeNewPhoneNumTxtView;
    @BindView(R.id.newPhoneNumTxtView)
    TextView mNewPhoneNumTxtView;
    @BindView(R.id.modifyPasswordTxtView)
    TextView mModifyPasswordTxtView;
    @BindView(R.id.btnFinish)
    Button mBtnFinish;
    @BindView(R.id.alipayIntroRichTxtView)
    RichTextView mAlipayIntroRichTxtView;
    @BindView(R.id.alipayValueLayout)
    LinearLayout mAlipayValueLayout;
    @BindView(R.id.alipayLayout)
    RelativeLayout mAlipayLayout;
    @BindView(R.id.butPay)
    Button mButPay;
    @BindView(R.id.editText_phone_num)
    EditText mEditTextPhoneNum;
    @BindView(R.id.btnFirst)
    Button mBtnFirst;
    @BindView(R.id.butVerifyCode)
    Button mButVerifyCode;
    @BindView(R.id.editVeriCode)
    EditText mEditVeriCode;
    @BindView(R.id.butSend)
    Button mButSend;
    @BindView(R.id.layoutVerifyCode)
    LinearLayout mLayoutVerifyCode;
    @BindView(R.id.btnConfirmDiff)
    Button mBtnConfirmDiff;
    @BindView(R.id.layoutNoticePhoneDiff)
    RelativeLayout mLayoutNoticePhoneDiff;
    @BindView(R.id.phoneNumView)
    TextView mPhoneNumView;
    @BindView(R.id.phoneVerifiedView)
    TextView mPhoneVerifiedView;
    @BindView(R.id.layout_first)
    LinearLayout mLayoutFirst;
    @BindView(R.id.layout_second)
    LinearLayout mLayoutSecond;
    @BindView(R.id.img_verify_code_close)
    ImageView mImgVerifyCodeClose;

    /**
     * Only showPhoneRegisteredDialog sets this field; onActivityResult dismisses it after a
     * successful login.
     */
    private CommonDialog loginDialog;

    /**
     * The presenter is created in onCreate with this activity as its view, and every user action
     * is delegated to it.
     */
    private PhoneVerifyContract.PhoneVerifyPresenter presenter;

    public static final int REQUEST_CODE_VERIFY = 305;
    /**
     * Passed to startActivityForResult when the login screen opens, and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_LOGIN = 306;
    /**
     * Tags the READ_PHONE_STATE request, although onRequestPermissionsResult branches on the
     * permission name rather than on this code.
     */
    private static final int REQUEST_CODE_READ_PHONE_STATE = 2000;

    /**
     * Key of the int extra carried by the success result intent.
     */
    public static final String EXTRA_VERIFY_PHONE_RESULT = "verifyPhoneResult";

    /**
     * Success is sent as this extra value together with RESULT_OK.
     */
    public static final int VERIFY_RESULT_SUCCESS = 1;
    /**
     * Failure is passed straight to setResult as the result code; 0 is the same value as
     * RESULT_CANCELED, and no intent is attached.
     */
    public static final int VERIFY_RESULT_FAILURE = 0;
    /**
     * Taken from the application context and used to close the soft keyboard before a section
     * changes; callers check it for null first.
     */
    InputMethodManager inputMethodManager;
    /**
     * Stays null until startCountdown runs, and each call replaces it with a new animator.
     */
    private ValueAnimator countdownAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife.bind, because binding looks up the views
        // by id in the content view.
        setContentView(R.layout.activity_phone_verify);
        ButterKnife.bind(this);
        // Registration is paired with the unregister call in onDestroy, so events stop reaching a
        // destroyed screen.
        EventBus.getDefault().register(this);
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        presenter = new com.ixtetro.phoneverify.presenter.PhoneVerifyPresenterImpl(this);
        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the back button in the title bar reports failure to the caller.
                setResult(VERIFY_RESULT_FAILURE);
                finish();
            }
        });
        mTxtviewTitle.setText(R.string.verify_user_title);
        mRlayoutRightBtn.setVisibility(View.GONE);
        mBtnFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the flow with the trimmed phone field; the presenter answers through
                // methods such as showVerifying, showPhoneDiffNotice or showVerifyCodeStep.
                presenter.requestPhoneVerify(PhoneVerifyActivity.this, mEditTextPhoneNum.getText().toString().trim());
            }
        });
        mButSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend path: the first code is sent by showVerifyCodeStep, and this button
                // becomes usable again only when the countdown ends or is cancelled.
                presenter.sendVerifyCode(PhoneVerifyActivity.this.mEditTextPhoneNum.getText().toString().trim());
            }
        });
        mButVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.verifyCode(mEditVeriCode.getText().toString().trim());
            }
        });
        mEditTextPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // The clear icon is visible only while the phone field is non-empty; clearing the
                // field fires this watcher again and hides the icon.
                mImgAccountClose.setVisibility(!TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
            }
        });

        mImgAccountClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditTextPhoneNum.setText("");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling the countdown here stops its update callbacks once the activity is gone.
        cancelCountdown();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        presenter.onEventMainThread(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each READ_PHONE_STATE entry is judged by the first grant result; the only request made
        // here asks for that one permission.
        for (String permission : permissions) {
            switch (permission) {
                case Manifest.permission.READ_PHONE_STATE:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // If the permission is granted, phone checking resumes with the current
                        // field; if it is denied, a toast is shown and the presenter is told with
                        // the same trimmed number.
                        presenter.checkPhoneNumber(PhoneVerifyActivity.this, mEditTextPhoneNum.getText().toString().trim());
                    } else {
                        Toast.makeText(this, getText(R.string.permission_phone_state_never_askagain), Toast.LENGTH_SHORT).show();
                        presenter.onPhonePermissionDenied(mEditTextPhoneNum.getText().toString().trim());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The account phone is offered again on every resume, not just on first creation.
        fillPhoneFromAccount();
    }

    private void fillPhoneFromAccount() {
        if (com.elnotra.util.UserDataManager.getInstance().getCurrentUser() != null) {
            String userPhone = com.elnotra.util.UserDataManager.getInstance().getCurrentUser().getPhone();
            // The field is filled only when the account has a non-empty phone and the field is
            // blank, so a number typed or restored earlier is never overwritten.
            if (userPhone != null && userPhone.length() > 0 && mEditTextPhoneNum.getText().toString().trim().length() == 0) {
                mEditTextPhoneNum.setText(userPhone);
            }
        }
    }

    @Override
    public void showPasswordField() {
        // Shows the password clear icon, hides the modify-password link, and makes Finish submit
        // the trimmed password through the presenter.
        mImgPasswordClose.setVisibility(View.VISIBLE);
        mModifyPasswordTxtView.setVisibility(View.GONE);
        mEditTextTiqiaLoginPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // The same show-when-non-empty rule as the phone field, applied to the password
                // field.
                mImgPasswordClose.setVisibility(!TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
            }
        });

        mImgPasswordClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditTextTiqiaLoginPassword.setText("");
            }
        });

        mBtnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.submitPassword(mEditTextTiqiaLoginPassword.getText().toString().trim());
            }
        });
    }

    @Override
    public void showChangePhoneStep(String oldPhoneNum, String password) {
        // The net result is that only the second section stays visible: the first section and
        // payment are hidden, and the second is hidden and then shown.
        mLayoutFirst.setVisibility(View.GONE);
        mLayoutSecond.setVisibility(View.GONE);
        mAlipayLayout.setVisibility(View.GONE);
        mLayoutSecond.setVisibility(View.VISIBLE);
        mLayoutDefaultAccount.setVisibility(View.GONE);
        mLayoutDefaultPassword.setVisibility(View.GONE);
        mDefaultRegistedTxtView.setVisibility(View.GONE);
        mChangeNewPhoneNumTxtView.setVisibility(View.VISIBLE);
        // Replaces any earlier Finish listener, so in this step Finish returns success directly
        // and no longer submits the password.
        mBtnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnVerifiedResult();
            }
        });
    }

    @Override
    public void cancelCountdown() {
        // Cancelling only a running animator avoids touching an animator that was never started or
        // has already ended; the cancel listener then restores the send button.
        if (countdownAnimator != null && countdownAnimator.isRunning()) {
            countdownAnimator.cancel();
        }
    }

    @Override
    public void onPhoneAlreadyUsed() {
        // Undoes showVerifying by re-enabling the first button, restoring its label and hiding its
        // spinner.
        mBtnFirst.setEnabled(true);
        mBtnFirst.setText(R.string.public_verify);
        mVerifyPhoneLoadingView.setVisibility(View.GONE);
        ToastUtil.showToast(PhoneVerifyActivity.this, getString(R.string.this_phone_is_already_used));
    }

    @Override
    public void onVerifyCodeSendFailed() {
        // Cancelling the countdown re-enables the send button through the animator's cancel
        // listener, so the user can ask for a new code at once.
        cancelCountdown();
        mButVerifyCode.setEnabled(true);
        mButVerifyCode.setText(R.string.public_verify);
        mVerifyCodeLoadingView.setVisibility(View.GONE);
        // The toast uses the application context, so it does not depend on this activity's window.
        Toast.makeText(IControlApplication.getAppContext(), R.string.verify_cod_send_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void returnVerifiedResult() {
        Intent intent = new Intent();
        // The caller reads EXTRA_VERIFY_PHONE_RESULT from a RESULT_OK intent to see the success
        // flag.
        intent.putExtra(EXTRA_VERIFY_PHONE_RESULT, VERIFY_RESULT_SUCCESS);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showPaymentStep() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        // The code field loses focus so it cannot take input while the payment section is shown.
        mEditVeriCode.setFocusable(false);
        mLayoutFirst.setVisibility(View.GONE);
        mLayoutSecond.setVisibility(View.GONE);
        mLayoutVerifyCode.setVisibility(View.GONE);
        // Only the payment section stays visible, and Pay hands this activity to the presenter.
        mAlipayLayout.setVisibility(View.VISIBLE);
        mButPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.payWithAlipay(PhoneVerifyActivity.this);
            }
        });
    }

    @Override
    public void finishWithError(String message) {
        ToastUtil.showToast(this, message);
        // The caller receives the failure code with no intent after the message has been shown.
        setResult(VERIFY_RESULT_FAILURE);
        finish();
    }

    @Override
    public void showPhonePermissionDialog() {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.permission_notice);
        View view = LayoutInflater.from(this).inflate(R.layout.permission_dialog, null);
        ImageView imageView = view.findViewById(R.id.permissionImg);
        imageView.setImageResource(R.drawable.popup_icon_phone);
        TextView textView = view.findViewById(R.id.permissionTxt);
        textView.setText(R.string.verify_user_need_read_phone_permission);
        builder.setView(view);
        // Deny only closes the dialog, so no permission request is made and the flow waits for
        // another user action.
        builder.setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The system result of this request comes back through onRequestPermissionsResult.
                ActivityCompat.requestPermissions(PhoneVerifyActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_READ_PHONE_STATE);
                dialog.dismiss();
            }
        });
        Dialog permissionDialog = builder.create();
        // The dialog cannot be dismissed by back or outside taps, so one of its two buttons must
        // be chosen.
        permissionDialog.setCancelable(false);
        permissionDialog.show();
    }

    @Override
    public void showPhoneDiffNotice(String mobileNewNumberStr, String mobileOldNumberStr) {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        mLayoutFirst.setVisibility(View.GONE);
        mLayoutNoticePhoneDiff.setVisibility(View.VISIBLE);
        mOldPhoneNumTxtView.setText(getString(R.string.current_phone_number, mobileNewNumberStr));
        mNewPhoneNumTxtView.setText(getString(R.string.new_phone_number, mobileOldNumberStr));
        mBtnConfirmDiff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming the notice brings back the phone-entry section and rechecks the
                // current number.
                mLayoutFirst.setVisibility(View.VISIBLE);
                mLayoutNoticePhoneDiff.setVisibility(View.GONE);
                presenter.checkPhoneNumber(PhoneVerifyActivity.this, mEditTextPhoneNum.getText().toString().trim());
            }
        });
    }

    @Override
    public void showAlreadyVerified(String tqPhoneNum, String tqPassword) {
        // The first section and payment are hidden and the second section is shown, prefilled with
        // the verified number in a locked field and its password.
        mLayoutFirst.setVisibility(View.GONE);
        mLayoutSecond.setVisibility(View.GONE);
        mAlipayLayout.setVisibility(View.GONE);
        mLayoutSecond.setVisibility(View.VISIBLE);
        mPhoneVerifiedView.setText(getString(R.string.this_phones_number_has_verified, tqPhoneNum));
        mEditTextTiqiaUsername.setEnabled(false);
        mEditTextTiqiaUsername.setText(tqPhoneNum);
        mEditTextTiqiaLoginPassword.setText(tqPassword);
        mModifyPasswordTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Modify-password only tells the presenter; the presenter decides what to show
                // next.
                presenter.modifyPassword();
            }
        });
        mBtnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish submits the trimmed password from the prefilled field, which the user may
                // have edited.
                presenter.submitPassword(mEditTextTiqiaLoginPassword.getText().toString().trim());
            }
        });

    }

    @Override
    public void showPhoneRegisteredDialog(boolean needLogin) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.phone_has_been_registed);
        builder.setMessage(R.string.phone_has_been_registed_need_login);
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.public_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the login screen for a result, with an extra naming where to go after
                // login; the answer is handled in onActivityResult.
                Intent intent = new Intent(PhoneVerifyActivity.this, TiQiaLoginActivity.class);
                intent.putExtra("where_going_after_login", TiQiaLoginActivity.WHERE_RESULT_OK_D);
                startActivityForResult(intent, REQUEST_CODE_LOGIN);
                dialog.dismiss();
            }
        });
        loginDialog = builder.create();
        loginDialog.show();
    }

    @Override
    public void onLoginCodeSendFailed() {
        mButVerifyCode.setEnabled(true);
        mButVerifyCode.setText(R.string.public_verify);
        mVerifyCodeLoadingView.setVisibility(View.GONE);
        Toast.makeText(IControlApplication.getAppContext(), R.string.login_checkcode_send_fail, Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login triggers the recheck; any other request code or result is
        // ignored.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
            // 登录成功后重新检查手机号
            presenter.checkPhoneNumber(PhoneVerifyActivity.this, mEditTextPhoneNum.getText().toString().trim());
            // Dismisses the registered-phone dialog that launched the login.
            loginDialog.dismiss();
        }
    }

    @Override
    public void startCountdown() {
        mButSend.setEnabled(false);
        // Counts from 60 down to 0 over 60000 ms with a linear interpolator, about one step per
        // second; at 15 s the value is 45, and the send button shows num_of_second formatted with
        // 45.
        countdownAnimator = ValueAnimator.ofInt(60, 0);
        countdownAnimator.setInterpolator(new LinearInterpolator());
        countdownAnimator.setDuration(60000);
        countdownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Update callbacks can still arrive after the activity is destroyed, so resource
                // and view updates are skipped then.
                if (PhoneVerifyActivity.this.isDestroyed()) {
                    return;
                }
                mButSend.setText(getResources().getString(R.string.num_of_second, animation.getAnimatedValue()));
            }
        });
        countdownAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A normal end and a cancel both re-enable the send button and set its label to
                // the resend text.
                mButSend.setEnabled(true);
                mButSend.setText(getResources().getString(R.string.login_re_send));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mButSend.setEnabled(true);
                mButSend.setText(getResources().getString(R.string.login_re_send));
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        countdownAnimator.start();
    }

    @Override
    public void showVerifying() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        // The first button is disabled while verifying, so repeated taps cannot start overlapping
        // checks; onPhoneAlreadyUsed re-enables it.
        mBtnFirst.setEnabled(false);
        mBtnFirst.setText(R.string.verifying);
        mVerifyPhoneLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showVerifyCodeStep() {
        mLayoutFirst.setVisibility(View.GONE);
        mLayoutVerifyCode.setVisibility(View.VISIBLE);
        // Sends the first code for the current phone as soon as the code section appears.
        presenter.sendVerifyCode(this.mEditTextPhoneNum.getText().toString().trim());
    }
}
