package com.ixtetro.phoneverify.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.VariableManager;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.icontrol.R;
import com.ixtetro.phoneverify.View.PhoneVerifyContract;
import com.ixtetro.remote.entity.UserInfo;

import java.util.regex.Pattern;

import app.callback.DeviceCallback;
import app.callback.ResultCallbacks;

/**
 * Verifies that the user owns a mobile number: the number is compared with the phone's own (when
 * it may be read), a verify code is sent to it and, given back, binds the number to the logged-in
 * account. A number the account already has is confirmed with the account's password instead.
 */
public class PhoneVerifyPresenterImpl implements PhoneVerifyContract.PhoneVerifyPresenter {

    private static final String PHONE_PATTERN = "[1][3456789]\\d{9}";
    private static final int CODE_PHONE_TAKEN = 21029;
    private static final int CODE_BIND_OK = 10000;

    PhoneVerifyContract.PhoneVerifyView view;
    LoginClient loginClient;
    /** The number being verified. */
    String phoneNum;
    /** Set once the user has seen that the number differs from the phone's own. */
    boolean diffAcknowledged = false;

    public PhoneVerifyPresenterImpl(PhoneVerifyContract.PhoneVerifyView view) {
        this.view = view;
        loginClient = new LoginClient(IControlApplication.getAppContext());
    }

    private String getString(int resId) {
        return IControlApplication.getAppContext().getString(resId);
    }

    /**
     * The phone's number is read only with READ_PHONE_STATE; without it the user is asked first.
     */
    @Override
    public void requestPhoneVerify(Activity activity, String phoneNum) {
        if (!Pattern.compile(PHONE_PATTERN).matcher(phoneNum).matches()) {
            view.onVerifyCodeSendFailed();
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            view.showPhonePermissionDialog();
            return;
        }
        checkPhoneNumber(activity, phoneNum);
    }

    @Override
    public void checkPhoneNumber(Activity activity, String phoneNum) {
        String own = null;
        try {
            TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            own = telephony == null ? null : telephony.getLine1Number();
        } catch (SecurityException e) {
            own = null;
        }
        if (own != null && own.startsWith("+86")) {
            own = own.substring(3);
        }
        if (!diffAcknowledged && !TextUtils.isEmpty(own) && !own.equals(phoneNum)) {
            diffAcknowledged = true;
            view.showPhoneDiffNotice(own, phoneNum);
            return;
        }
        startVerify(phoneNum);
    }

    @Override
    public void onPhonePermissionDenied(String phoneNum) {
        startVerify(phoneNum);
    }

    /**
     * Without an account the user is sent to log in; a number the account has already is confirmed
     * with the password, any other gets a verify code.
     */
    private void startVerify(String phoneNum) {
        this.phoneNum = phoneNum;
        UserInfo user = VariableManager.getInstance().getCurrentUser();
        if (user == null) {
            view.showPhoneRegisteredDialog(true);
            return;
        }
        if (phoneNum.equals(user.getPhone())) {
            view.showAlreadyVerified(phoneNum, "");
            return;
        }
        view.showVerifying();
        view.showVerifyCodeStep();
    }

    @Override
    public void sendVerifyCode(String phoneNum) {
        this.phoneNum = phoneNum;
        view.startCountdown();
        loginClient.sendVerifyCode(phoneNum, false, new ResultCallbacks.OnSendCodeListener() {
            @Override
            public void onSendResult(int code) {
                if (code == 0) {
                    return;
                }
                view.cancelCountdown();
                if (code == CODE_PHONE_TAKEN) {
                    view.onPhoneAlreadyUsed();
                } else {
                    view.onVerifyCodeSendFailed();
                }
            }
        });
    }

    /**
     * The code binds the number to the account; an account that had another number is shown the
     * change once it is done.
     */
    @Override
    public void verifyCode(String verifyCode) {
        final UserInfo user = VariableManager.getInstance().getCurrentUser();
        if (user == null) {
            view.showPhoneRegisteredDialog(true);
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            view.onLoginCodeSendFailed();
            return;
        }
        final String oldPhone = user.getPhone();
        loginClient.bindPhone(user.getId(), phoneNum, verifyCode, new DeviceCallback.VoidResult() {
            @Override
            public void onResult(int code) {
                if (code != CODE_BIND_OK) {
                    if (code == CODE_PHONE_TAKEN) {
                        view.onPhoneAlreadyUsed();
                    } else {
                        view.finishWithError(getString(R.string.phone_bind_failed));
                    }
                    return;
                }
                user.setPhone(phoneNum);
                VariableManager.getInstance().saveUserInfo(user);
                if (!TextUtils.isEmpty(oldPhone) && !oldPhone.equals(phoneNum)) {
                    view.showChangePhoneStep(oldPhone, "");
                } else {
                    view.returnVerifiedResult();
                }
            }
        });
    }

    @Override
    public void modifyPassword() {
        view.showPasswordField();
    }

    /**
     * The account's password, checked by logging in with the number.
     */
    @Override
    public void submitPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            view.finishWithError(getString(R.string.login_pswd_empty));
            return;
        }
        loginClient.login(phoneNum, "", password, VariableManager.getInstance().getClientId(), new ResultCallbacks.LoginCallback() {
            @Override
            public void onLoginResult(int code, String message, UserInfo user) {
                if (code == 0 && user != null) {
                    VariableManager.getInstance().saveUserInfo(user);
                    view.returnVerifiedResult();
                } else {
                    view.finishWithError(TextUtils.isEmpty(message) ? getString(R.string.TiQiaLoginActivity_notice_login_failure) : message);
                }
            }
        });
    }

    /**
     * Payment is not part of verifying here; the payment service answers unpaid.
     */
    @Override
    public void payWithAlipay(Activity activity) {
        view.finishWithError(getString(R.string.order_pay_fail));
    }

    /**
     * A login started from this screen comes back through the activity's result, which checks the
     * number again; no event changes this screen.
     */
    @Override
    public void onEventMainThread(Event event) {
    }
}
