package com.ixtetro.client.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtetro.remote.entity.ThirdPartyUser;
import com.ixtetro.remote.entity.UserInfo;

import app.callback.DeviceCallback;
import app.callback.ResultCallbacks;

/**
 * The account server: log in (e-mail or phone with a password, or a social account), log out,
 * verify codes, bind addresses and social accounts, rename, change the password and delete the
 * account. The logged-in user, with the token the server gave, is kept in the "login"
 * preferences (saveUserInfo / loadUserInfo).
 *
 * Login answers 0 with the user, 2001 when the account doesn't exist, 2002 when the password is
 * wrong (the message says why), 2003 when the account is locked and 21072 when it was deleted.
 * The bind, bind-wechat and unregister calls answer 10000 on success; a wrong verify code is
 * 21039 and an address or account taken by another user 21029 (21040 for WeChat).
 */
public class LoginClient extends BaseClient {

    private static final String PREFS_NAME = "login";
    private static final String KEY_USER = "user_info";

    private static LoginClient instance;

    public LoginClient(Context context) {
        super(context);
    }

    public static synchronized LoginClient getInstance(Context context) {
        if (instance == null) {
            instance = new LoginClient(context);
        }
        return instance;
    }

    /**
     * The saved user, or null when nobody has logged in.
     */
    public static UserInfo getUserInfo(Context context) {
        return loadUserInfo(context);
    }

    public static UserInfo loadUserInfo(Context context) {
        String json = prefs(context).getString(KEY_USER, null);
        if (json == null || json.length() == 0) {
            return null;
        }
        return JSON.parseObject(json, UserInfo.class);
    }

    /**
     * Saves the user with its token; null forgets the saved user.
     */
    public static void saveUserInfo(UserInfo userInfo, Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (userInfo == null) {
            editor.remove(KEY_USER);
        } else {
            editor.putString(KEY_USER, JSON.toJSONString(userInfo));
        }
        editor.apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The token of the saved user, or null.
     */
    public String getToken() {
        UserInfo user = loadUserInfo(context);
        return user == null ? null : user.getToken();
    }

    /**
     * Logs in with a phone or an e-mail address (the other one empty or null). client is what the
     * caller knows of this app install (its client id, language or settings); the server keeps it
     * with the session.
     */
    public void login(String phone, String email, String password, Object client, final ResultCallbacks.LoginCallback callback) {
        post("login/login", body("phone", phone, "email", email, "password", password, "client", client), loginAnswer(callback));
    }

    /**
     * Logs in with a social account, making a new user for it the first time.
     */
    public void loginByThirdParty(ThirdPartyUser user, Object client, final ResultCallbacks.LoginCallback callback) {
        post("login/loginByThirdParty", body("user", user, "client", client), loginAnswer(callback));
    }

    /**
     * Logs in with an account of a social platform (type 0 Facebook, 1 Google) by the id the
     * platform gave; userId is the user to attach it to, 0 for none.
     */
    public void loginThirdParty(long userId, int type, String openId, String name, String portrait, final ResultCallbacks.LoginCallback callback) {
        post("login/loginThirdParty", body("user_id", userId, "type", type, "openid", openId, "name", name, "portrait", portrait), loginAnswer(callback));
    }

    public void loginWeixin(ThirdPartyUser user, Object client, final ResultCallbacks.LoginCallback callback) {
        post("login/loginWeixin", body("user", user, "client", client), loginAnswer(callback));
    }

    /**
     * Logs in again with the WeChat account saved with the user, to get a new token.
     */
    public void loginByUwx(ThirdPartyUser uwx, Object client, final ResultCallbacks.LoginCallback callback) {
        post("login/loginByUwx", body("user", uwx, "client", client), loginAnswer(callback));
    }

    /**
     * Logs in with a social account while a session (token) is open, so the server can join the
     * two.
     */
    public void thirdPartyLogin(ThirdPartyUser user, String token, final ResultCallbacks.LoginCallback callback) {
        post("login/thirdPartyLogin", body("user", user, "token", token), loginAnswer(callback));
    }

    /**
     * Ends the user's session on the server; nobody waits for the answer.
     */
    public void logout(UserInfo user) {
        if (user == null) {
            return;
        }
        post("login/logout", body("user_id", user.getId(), "token", user.getToken()), null);
    }

    /**
     * Sends a verify code to the phone. forLogin asks for a code to log in with (the phone must
     * have an account); otherwise the phone must not be taken yet. 0 when it was sent.
     */
    public void sendVerifyCode(String phone, boolean forLogin, final ResultCallbacks.OnSendCodeListener listener) {
        post("login/sendVerifyCode", body("phone", phone, "for_login", forLogin), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onSendResult(code);
            }
        });
    }

    /**
     * Sends a verify code to the phone or e-mail address of an account, to set a new password: 0
     * when sent, 2001 when there is no such account.
     */
    public void sendResetCode(String account, final ResultCallbacks.ResultCallback callback) {
        post("login/sendResetCode", body("account", account), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onResult(code);
            }
        });
    }

    /**
     * Sets a new password of the account with the verify code sent to it: 0 when set, 21039 for a
     * wrong code.
     */
    public void resetPassword(String account, String verifyCode, String password, final ResultCallbacks.ResultCallback callback) {
        post("login/resetPassword", body("account", account, "code", verifyCode, "password", password), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onResult(code);
            }
        });
    }

    /**
     * Sends a verify code to the e-mail address: 0 when sent, 10102 when the address already has
     * an account.
     */
    public void sendEmailVerifyCode(String email, final ResultCallbacks.ResultCallback callback) {
        post("login/sendEmailVerifyCode", body("email", email), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onResult(code);
            }
        });
    }

    public void bindEmail(long userId, String email, String verifyCode, final ResultCallbacks.ResultCallback callback) {
        post("login/bindEmail", body("user_id", userId, "email", email, "code", verifyCode), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onResult(code);
            }
        });
    }

    public void bindPhone(long userId, String phone, String verifyCode, final DeviceCallback.VoidResult callback) {
        post("login/bindPhone", body("user_id", userId, "phone", phone, "code", verifyCode), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onVoidResult(code);
            }
        });
    }

    /**
     * Binds an account of a social platform (type 0 Facebook, 1 Google) to the user.
     */
    public void bindThirdParty(long userId, int type, String openId, String name, String portrait, final ResultCallbacks.ResultCallback callback) {
        post("login/bindThirdParty", body("user_id", userId, "type", type, "openid", openId, "name", name, "portrait", portrait), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onResult(code);
            }
        });
    }

    /**
     * Binds the WeChat account to the user named in it (user_id).
     */
    public void bindWechat(ThirdPartyUser user, final ResultCallbacks.ResultCallback callback) {
        post("login/bindWechat", body("user", user), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onResult(code);
            }
        });
    }

    public void updateUserName(long userId, String name, final ResultCallbacks.UserNameCallback callback) {
        post("login/updateUserName", body("user_id", userId, "name", name), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onResult(code);
            }
        });
    }

    /**
     * Saves the user's details; with new_pw set it changes the password, which needs the old one
     * in password (5001 when that is wrong).
     */
    public void updateUser(UserInfo user, final ResultCallbacks.UserUpdateCallback callback) {
        post("login/updateUser", body("user", user), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onResult(code);
            }
        });
    }

    /**
     * Deletes the account; the token must be the user's.
     */
    public void unregister(long userId, String token, final ResultCallbacks.CodeCallback callback) {
        post("login/unregister", body("user_id", userId, "token", token), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onResult(code);
            }
        });
    }

    private static Answer loginAnswer(final ResultCallbacks.LoginCallback callback) {
        return new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                UserInfo user = null;
                if (code == 0 && reply.getJSONObject("data") != null) {
                    user = reply.getJSONObject("data").toJavaObject(UserInfo.class);
                }
                callback.onLoginResult(code, msg, user);
            }
        };
    }
}
