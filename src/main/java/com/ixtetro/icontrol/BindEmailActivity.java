/*
 * Lets the user link an email address in two steps: request a verification code for a
 * format-checked address, then submit the 4-character code to bind it. The verify-code click
 * stores the address in email and, once the server reports success, starts a 60-second
 * ValueAnimator countdown that keeps the button disabled. The bind click sends the stored address
 * with the code; on success it updates and saves the cached user and returns RESULT_OK to the
 * caller before finishing. onDestroy stops the countdown so its listeners no longer touch the
 * views.
 */
package com.ixtetro.icontrol;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.remote.entity.UserInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.callback.ResultCallbacks.ResultCallback;

public class BindEmailActivity extends Activity {

    @BindView(R.id.imgbtn_left)
    ImageButton imgbtnLeft;
    @BindView(R.id.left_divider)
    View leftDivider;
    @BindView(R.id.txtview_title)
    TextView txtviewTitle;
    @BindView(R.id.txtbtn_right)
    TextView txtbtnRight;
    @BindView(R.id.imgbtn_right)
    ImageButton imgbtnRight;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout rlayoutRightBtn;
    @BindView(R.id.phoneEditText)
    EditText phoneEditText;
    @BindView(R.id.getVerifyCodeBtn)
    TextView getVerifyCodeBtn;
    @BindView(R.id.verifyCodeEditText)
    EditText verifyCodeEditText;
    @BindView(R.id.bindBtn)
    Button bindBtn;

    /**
     * Assigned from the input field on a verify-code click once the format check passes.
     * Binding submits this value, not the current field text, so edits made after sending
     * are ignored.
     */
    String email;

    String emailPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

    /**
     * Replaced on each countdown start. The verify button stays disabled while it runs, so a
     * second animator cannot start before the first ends.
     */
    private ValueAnimator countdownAnimator;

    @Override
    protected void onDestroy() {
        // Listeners are removed before cancel because cancel would otherwise fire
        // onAnimationCancel and onAnimationEnd, which set text and colour on the views of an
        // activity being destroyed.
        if (countdownAnimator != null) {
            countdownAnimator.removeAllListeners();
            countdownAnimator.removeAllUpdateListeners();
            countdownAnimator.cancel();
        }
        super.onDestroy();
    }

    /**
     * Counts 60 down to 0 over 60000 ms with a linear interpolator, so the label drops by about
     * one each second; after 15 s the value is 45. Both end and cancel re-enable the button with
     * the resend text.
     */
    private void startVerifyCountdown() {
        getVerifyCodeBtn.setEnabled(false);
        countdownAnimator = ValueAnimator.ofInt(60, 0);
        countdownAnimator.setInterpolator(new LinearInterpolator());//不停顿
        countdownAnimator.setDuration(60000);
        countdownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Update ticks can still arrive after destruction, so they are ignored once the
                // activity is destroyed.
                if(isDestroyed())
                    return;
                getVerifyCodeBtn.setText(getResources().getString(R.string.num_of_second, animation.getAnimatedValue()));
            }
        });
        countdownAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                getVerifyCodeBtn.setEnabled(true);
                getVerifyCodeBtn.setText(getResources().getString(R.string.login_re_send));
                getVerifyCodeBtn.setTextColor(getColor(R.color.color_ef4669));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                getVerifyCodeBtn.setEnabled(true);
                getVerifyCodeBtn.setText(getResources().getString(R.string.login_re_send));
                getVerifyCodeBtn.setTextColor(getColor(R.color.color_ef4669));
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        countdownAnimator.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_email);
        StatusBarUtil.setColor(this, ContextCompat.getColor(this,R.color.white));
        ButterKnife.bind(this);

        txtviewTitle.setText(R.string.email_bind);

        rlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getVerifyCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field named phoneEditText holds the email input here; its trimmed text is
                // checked before anything is sent.
                String input = phoneEditText.getText().toString().trim();
                Pattern pattern = Pattern.compile(emailPattern);
                Matcher regMatcher = pattern.matcher(input);
                if (!regMatcher.matches()) {
                    ToastUtil.showToast(BindEmailActivity.this, getString(R.string.email_format_error));
                    return;
                }
                // The address is stored before the request returns, so it is set even when sending
                // the code fails.
                email = input;

                LoginClient loginClient = new LoginClient(IControlApplication.getAppContext());
                loginClient.sendEmailVerifyCode(email, new ResultCallback() {
                    @Override
                    public void onResult(int resultCode) {
                        // This call treats 0 as success, unlike the bind call, which uses 10000.
                        // The button is set to 60 straight away so the full count shows before the
                        // first animator tick. 10102 gets its own message.
                        if (resultCode == 0) {
                            getVerifyCodeBtn.setText(getString(R.string.num_of_second, "60"));
                            getVerifyCodeBtn.setTextColor(getColor(R.color.color_888888));
                            startVerifyCountdown();
                            ToastUtil.showToast(BindEmailActivity.this, getString(R.string.login_checkcode_send_success));
                        }else  if (resultCode == 10102) {
                            ToastUtil.showToast(BindEmailActivity.this, getString(R.string.email_regist_in_email_bind));
                        } else {
                            ToastUtil.showToast(BindEmailActivity.this, getString(R.string.verify_cod_send_failed));
                        }
                    }
                });

            }
        });

        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code must be exactly 4 characters after trimming. A null email means the
                // verify-code click has not yet passed the format check.
                String verifyCode = verifyCodeEditText.getText().toString().trim();
                if (verifyCode.length() != 4) {
                    ToastUtil.showToast(BindEmailActivity.this, getString(R.string.login_checkcode_need_input));
                    return;
                }
                if (email == null) {
                    ToastUtil.showToast(BindEmailActivity.this, getString(R.string.email_format_error));
                    return;
                }
                LoginClient loginClient = new LoginClient(IControlApplication.getAppContext());
                loginClient.bindEmail(VariableManager.getInstance().getCurrentUser().getId(), email, verifyCode, new ResultCallback() {
                    @Override
                    public void onResult(int resultCode) {
                        // On 10000 the cached user gets the new email and is saved before
                        // RESULT_OK is set, so the refresh in BindAccountActivity's
                        // onActivityResult reads the new value. 21029 and 21039 each map to their
                        // own message, and other codes show the generic failure.
                        if (resultCode == 10000) {
                            UserInfo user = VariableManager.getInstance().getCurrentUser();
                            user.setEmail(email);
                            VariableManager.getInstance().saveUserInfo(user);
                            ToastUtil.showToast(BindEmailActivity.this, getString(R.string.email_bind_success));
                            setResult(RESULT_OK);
                            finish();
                        } else if (resultCode == 21029) {
                            ToastUtil.showToast(BindEmailActivity.this, getString(R.string.email_regist_in_email_bind));
                        } else if (resultCode == 21039) {
                            ToastUtil.showToast(BindEmailActivity.this, getString(R.string.login_checkcode_send_fail));
                        } else {
                            ToastUtil.showToast(BindEmailActivity.this, getString(R.string.email_bind_failed));
                        }
                    }
                });
            }
        });
    }
}
