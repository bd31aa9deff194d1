/*
 * Lets the signed-in user attach a phone number to their account in two steps. The code button
 * checks the typed number, stores it in phoneNumber and asks LoginClient to send a verification
 * code; if the send succeeds, it starts a 60-second countdown that disables the button. The bind
 * button then sends the stored number, the current user's id and a four-character code to
 * LoginClient.bindPhone. On success the cached user gets the new phone, and the activity returns
 * RESULT_OK and closes. onDestroy tears down the countdown animator so its callbacks stop touching
 * views.
 */
package com.ixtetro.icontrol;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.PhoneValidator;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.remote.entity.UserInfo;

import app.callback.DeviceCallback;
import app.callback.ResultCallbacks;

public class BindPhoneActivity extends AppCompatActivity {
    @BindView(R.id.phoneEditText)
    EditText mPhoneEditText;
    @BindView(R.id.bindBtn)
    Button mBindBtn;
    @BindView(R.id.verifyCodeEditText)
    EditText mVerifyCodeEditText;
    @BindView(R.id.getVerifyCodeBtn)
    TextView mGetVerifyCodeBtn;
    @BindView(R.id.imgbtn_left)
    ImageButton mImgbtnLeft;
    @BindView(R.id.left_divider)
    View mLeftDivider;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.txtbtn_right)
    TextView mTxtbtnRight;
    @BindView(R.id.imgbtn_right)
    ImageButton mImgbtnRight;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout mRlayoutRightBtn;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    /**
     * Kept so onDestroy can cancel a countdown that is still running; null before the first
     * successful code send and after destroy.
     */
    private ValueAnimator countdownAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));

        // Binding must follow setContentView, since the annotated fields are looked up in that
        // layout and stay null until this call.
        ButterKnife.bind(this);
        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTxtviewTitle.setText(R.string.phone_bind);
        mGetVerifyCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed number is kept in the field because the bind request reuses it
                // later, so editing the field after requesting a code does not change the number
                // that gets bound.
                phoneNumber = mPhoneEditText.getText().toString().trim();
                if (!PhoneValidator.isPhoneNumber(phoneNumber)) {
                    ToastUtil.show(BindPhoneActivity.this, getString(R.string.phone_number_failed));
                    return;
                }
                new LoginClient(IControlApplication.getAppContext()).sendVerifyCode(phoneNumber, false, new ResultCallbacks.OnSendCodeListener() {
                    @Override
                    public void onSendResult(int i) {
                        // Only 0 counts as a sent code; any other value shows the failure toast
                        // and leaves the button enabled with its current text.
                        if (i == 0) {
                            // Shows the starting value at once so the label does not wait for the
                            // first animator update.
                            mGetVerifyCodeBtn.setText(getString(R.string.num_of_second, "60"));
                            mGetVerifyCodeBtn.setTextColor(getColor(R.color.color_888888));
                            startCountdown(BindPhoneActivity.this);
                            ToastUtil.show(BindPhoneActivity.this, getString(R.string.login_checkcode_send_success));
                        } else {
                            ToastUtil.show(BindPhoneActivity.this, getString(R.string.verify_cod_send_failed));
                        }
                    }
                });
            }
        });

        mBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verifyCode = mVerifyCodeEditText.getText().toString().trim();
                // The trimmed code must be exactly four characters long; anything else, including
                // empty input, only shows the prompt and sends nothing.
                if (verifyCode.length() == 4) {
                    new LoginClient(IControlApplication.getAppContext()).bindPhone(VariableManager.getInstance().getCurrentUser().getId(), phoneNumber, verifyCode, new DeviceCallback.VoidResult() {
                        @Override
                        public void onResult(int resultCode) {
                            // 10000 is the only success code; 21029 and 21039 get their own
                            // messages, and every other code falls through to the generic bind
                            // failure.
                            if (resultCode == 10000) {
                                // Updates the cached user and hands it to saveUserInfo so the
                                // stored user matches the number just bound.
                                UserInfo user = VariableManager.getInstance().getCurrentUser();
                                user.setPhone(phoneNumber);
                                VariableManager.getInstance().saveUserInfo(user);
                                ToastUtil.show(BindPhoneActivity.this, getString(R.string.phone_bind_success));
                                // RESULT_OK tells the launching screen the binding went through;
                                // the failure branches keep the activity open so the user can
                                // retry.
                                setResult(RESULT_OK);
                                finish();
                            } else if (resultCode == 21029) {
                                ToastUtil.show(BindPhoneActivity.this, getString(R.string.phone_regist_in_phone_bind));
                            } else if (resultCode == 21039) {
                                ToastUtil.show(BindPhoneActivity.this, getString(R.string.login_checkcode_send_fail));
                            } else {
                                ToastUtil.show(BindPhoneActivity.this, getString(R.string.phone_bind_failed));
                            }
                        }
                    });
                } else {
                    ToastUtil.show(BindPhoneActivity.this, getString(R.string.login_checkcode_need_input));
                }
            }
        });
    }

    String phoneNumber;

    /**
     * Static entry point called from the send-code callback; it runs the countdown on the given
     * activity.
     */
    static void startCountdown(BindPhoneActivity activity) {
        activity.runCountdown();
    }

    // Counts down 60 seconds before the code button can be used again.
    private void runCountdown() {
        // The button stays disabled for the whole countdown so a second code cannot be requested;
        // both the end and cancel listeners enable it again.
        mGetVerifyCodeBtn.setEnabled(false);
        // Linear interpolation over 60000 ms moves the value one step per second, so after 15 s
        // the label shows 45.
        countdownAnimator = ValueAnimator.ofInt(60, 0);
        countdownAnimator.setInterpolator(new LinearInterpolator());
        countdownAnimator.setDuration(60000L);
        countdownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Frames can still arrive while the activity is being torn down, and skipping them
                // avoids touching the views of a destroyed activity.
                if(isDestroyed()){
                    return;
                }
                mGetVerifyCodeBtn.setText(getResources().getString(R.string.num_of_second, animation.getAnimatedValue()));
            }
        });
        countdownAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mGetVerifyCodeBtn.setEnabled(true);
                mGetVerifyCodeBtn.setText(getResources().getString(R.string.login_re_send));
                mGetVerifyCodeBtn.setTextColor(getColor(R.color.color_ef4669));
            }

            // Cancel restores the same resend state as a normal end, so a cancelled countdown
            // never leaves the button disabled.
            @Override
            public void onAnimationCancel(Animator animation) {
                mGetVerifyCodeBtn.setEnabled(true);
                mGetVerifyCodeBtn.setText(getResources().getString(R.string.login_re_send));
                mGetVerifyCodeBtn.setTextColor(getColor(R.color.color_ef4669));
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        countdownAnimator.start();
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before cancel() because cancel would otherwise fire
        // onAnimationCancel and onAnimationEnd, which update views of an activity that is being
        // destroyed.
        if (countdownAnimator != null) {
            countdownAnimator.removeAllListeners();
            countdownAnimator.removeAllUpdateListeners();
            countdownAnimator.cancel();
            countdownAnimator = null;
        }
        super.onDestroy();
    }

}
