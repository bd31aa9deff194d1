package app.callback;

import com.ixtetro.remote.entity.UserInfo;

/**
 * Account results: login, verify codes, user name and user info updates. Every listener takes the
 * int code as its first argument.
 */
public interface ResultCallbacks {

    interface LoginCallback extends BaseCallback.StatusCode {
        void onLoginResult(final int code, final String message, final UserInfo user);
    }

    /**
     * ResultCallback, CodeCallback, UserNameCallback and UserUpdateCallback all carry only the
     * code but are distinct types.
     */
    interface ResultCallback extends BaseCallback.StatusCode {
        void onResult(final int code);
    }

    interface CodeCallback extends BaseCallback.StatusCode {
        void onResult(final int code);
    }

    interface UserNameCallback extends BaseCallback.StatusCode {
        void onResult(final int code);
    }

    interface UserUpdateCallback extends BaseCallback.StatusCode {
        void onResult(final int code);
    }

    interface OnSendCodeListener extends BaseCallback.StatusCode {
        void onSendResult(final int code);
    }

    /**
     * Same callback as DeviceCallback.RedPocketCallback, under the name the browser screens use.
     */
    interface RedPocketCallback extends DeviceCallback.RedPocketCallback {
    }
}
