/*
 * Defines the two sides of the phone-verification MVP pair: the presenter receives user actions,
 * permission outcomes and bus events from the screen, and the view exposes the section changes,
 * countdown and result-returning calls that the presenter drives.
 */
package com.ixtetro.phoneverify.View;

import android.app.Activity;

import com.elnotra.app.Event;

public interface PhoneVerifyContract {
    /**
     * PhoneVerifyActivity calls these methods with phone numbers, codes and passwords already
     * trimmed, and passes itself where an Activity is needed.
     */
    interface PhoneVerifyPresenter {
        void submitPassword(String password);

        void checkPhoneNumber(Activity activity, String phoneNum);

        void modifyPassword();

        void requestPhoneVerify(Activity activity, String phoneNum);

        void verifyCode(String verifyCode);

        void sendVerifyCode(String phoneNum);

        void payWithAlipay(Activity activity);

        void onPhonePermissionDenied(String phoneNum);

        void onEventMainThread(Event event);
    }

    /**
     * PhoneVerifyActivity implements this view; returnVerifiedResult and finishWithError set a
     * result and close the screen.
     */
    interface PhoneVerifyView {
        /**
         * 弹出输入密码界面
         */
        void showPasswordField();

        void showChangePhoneStep(String otpPhoneNum, String password);


        /**
         * 取消发送验证码重新发送的倒计时
         */
        void cancelCountdown();


        /**
         * 更新UI显示手机号已被使用
         */
        void onPhoneAlreadyUsed();


        /**
         * 更新UI显示验证码发送失败
         */
        void onVerifyCodeSendFailed();

        /**
         * 返回验证成功结果并关闭
         */
        void returnVerifiedResult();


        void showPaymentStep();

        /**
         * 展示某种错误并关闭
         */
        void finishWithError(String errorDetail);

        void showPhonePermissionDialog();

        void showPhoneDiffNotice(String tqPhoneNum, String phoneState);

        void showAlreadyVerified(String tqPhoneNum, String tqPassword);

        void showPhoneRegisteredDialog(boolean needLogin);

        void onLoginCodeSendFailed();

        void startCountdown();

        void showVerifying();


        void showVerifyCodeStep();
    }
}
