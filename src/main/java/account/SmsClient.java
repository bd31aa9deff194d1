package account;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.elnotra.app.IControlApplication;
import com.ixtetro.client.impl.BaseClient;

import app.callback.ResultCallbacks;

/**
 * Creates accounts on the server. register makes an account from an e-mail address (or phone)
 * with the password the user chose; sendCode makes a phone account with the given pin, the
 * server sending the pin to the phone. Both answer 0 when the account was made, 1002 when the
 * account already exists, 9 when it was deleted, 21039 when a verify code was given and it is
 * not the one the server sent.
 */
public class SmsClient extends BaseClient {

    SmsClient(Context context) {
        super(context);
    }

    /**
     * code is the verify code the server sent to the address, empty when none was asked for.
     */
    public static void register(String userName, String nickName, String password, String code, final ResultCallbacks.ResultCallback callback) {
        new SmsClient(IControlApplication.getAppContext()).post("sms/register",
                body("user_name", userName, "name", nickName, "password", password, "code", code), new Answer() {
                    @Override
                    public void onAnswer(int code, String msg, JSONObject reply) {
                        callback.onResult(code);
                    }
                });
    }

    public static void sendCode(String phone, String nickName, String pin, String code, final ResultCallbacks.ResultCallback callback) {
        new SmsClient(IControlApplication.getAppContext()).post("sms/sendCode",
                body("phone", phone, "name", nickName, "password", pin, "code", code), new Answer() {
                    @Override
                    public void onAnswer(int code, String msg, JSONObject reply) {
                        callback.onResult(code);
                    }
                });
    }
}
