/*
 * Holds user callback types; UserInfoCallback delivers the code, the server's message and the
 * UserInfo, in the same order as the login callback.
 */
package app.callback;

import com.ixtetro.remote.entity.UserInfo;

public interface UserCallbacks {

    interface UserInfoCallback extends BaseCallback.StatusCode {
        void onUserInfoResult(final int code, final String message, final UserInfo user);
    }

    /**
     * Same callback as ResultCallbacks.LoginCallback.
     */
    interface LoginCallback extends ResultCallbacks.LoginCallback {
    }
}
