/*
 * Stand-in server: the account routes of LoginClient ("login/...") and SmsClient ("sms/...").
 * Users (table users) log in with their phone or e-mail and password and get a token (table
 * sessions); verify codes are kept in table verify_codes and printed to stdout in place of the
 * SMS and mail gateways. A new user gets a mall account (table accounts).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Random;
import java.util.UUID;

final class LoginRoutes {

    static final int OK = 0;
    static final int BIND_OK = 10000;
    static final int NO_ACCOUNT = 2001;
    static final int WRONG_PASSWORD = 2002;
    static final int LOCKED = 2003;
    static final int DELETED = 21072;
    static final int TAKEN = 21029;
    static final int WRONG_CODE = 21039;
    static final int SOCIAL_TAKEN = 21040;
    static final int EMAIL_REGISTERED = 10102;
    static final int WRONG_OLD_PASSWORD = 5001;
    static final int NOT_LOGGED_IN = 10704;
    static final int EXISTS = 1002;
    static final int WAS_DELETED = 9;

    /** Bits of users.thirdAppType per kind of social account. */
    private static final int BIT_WECHAT = 0x1;
    private static final int BIT_FACEBOOK = 0x2;
    private static final int BIT_GOOGLE = 0x4;

    private final StubServer server;
    private final Random random = new Random();

    private LoginRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        LoginRoutes r = new LoginRoutes(server);
        server.route("login/login", r::login);
        server.route("login/logout", r::logout);
        server.route("login/loginThirdParty", r::loginThirdParty);
        server.route("login/loginByThirdParty", b -> r.loginWechat(b, true));
        server.route("login/loginWeixin", b -> r.loginWechat(b, true));
        server.route("login/loginByUwx", b -> r.loginWechat(b, false));
        server.route("login/thirdPartyLogin", r::thirdPartyLogin);
        server.route("login/sendVerifyCode", r::sendVerifyCode);
        server.route("login/sendEmailVerifyCode", r::sendEmailVerifyCode);
        server.route("login/bindEmail", b -> r.bindAddress(b, "email"));
        server.route("login/bindPhone", b -> r.bindAddress(b, "phone"));
        server.route("login/bindThirdParty", r::bindThirdParty);
        server.route("login/bindWechat", r::bindWechat);
        server.route("login/updateUserName", r::updateUserName);
        server.route("login/updateUser", r::updateUser);
        server.route("login/unregister", r::unregister);
        server.route("login/sendResetCode", r::sendResetCode);
        server.route("login/resetPassword", r::resetPassword);
        server.route("sms/register", r::smsRegister);
        server.route("sms/sendCode", r::smsSendCode);
    }

    private JSONArray users() {
        return server.table("users");
    }

    /** The user of the id, deleted ones too, or null. */
    static JSONObject user(StubServer server, long id) {
        return Records.find(server.table("users"), "id", id);
    }

    /** The user that holds the phone or e-mail (whichever is given), deleted ones too. */
    private JSONObject byAddress(String phone, String email) {
        if (!Records.empty(phone)) {
            return liveOrLast(Records.find(users(), "phone", phone.trim()), "phone", phone.trim());
        }
        if (!Records.empty(email)) {
            return liveOrLast(Records.find(users(), "email", email.trim()), "email", email.trim());
        }
        return null;
    }

    /** A live user with the value is preferred over deleted ones. */
    private JSONObject liveOrLast(JSONObject first, String field, String value) {
        for (JSONObject u : Records.all(users(), field, value)) {
            if (!u.getBooleanValue("deleted")) {
                return u;
            }
        }
        return first;
    }

    /** The user as the app sees it: no password, with the session's token. */
    private static JSONObject userInfo(JSONObject user, String token) {
        JSONObject o = new JSONObject();
        for (String key : new String[]{"id", "name", "email", "phone", "sex", "portrait", "uwx", "thirdAppType", "birthday"}) {
            if (user.containsKey(key)) {
                o.put(key, user.get(key));
            }
        }
        o.put("token", token);
        return o;
    }

    private String openSession(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        JSONObject s = new JSONObject();
        s.put("token", token);
        s.put("user_id", user.getLongValue("id"));
        server.table("sessions").add(s);
        return token;
    }

    /** The live user the token belongs to, or null. */
    static JSONObject userOfToken(StubServer server, String token) {
        if (Records.empty(token)) {
            return null;
        }
        JSONObject s = Records.find(server.table("sessions"), "token", token);
        if (s == null) {
            return null;
        }
        JSONObject u = user(server, s.getLongValue("user_id"));
        return u == null || u.getBooleanValue("deleted") ? null : u;
    }

    private JSONObject loggedIn(JSONObject user) {
        if (user.getBooleanValue("deleted")) {
            return StubServer.answer(DELETED, "account deleted", null);
        }
        if (user.getBooleanValue("locked")) {
            return StubServer.answer(LOCKED, "account locked", null);
        }
        return StubServer.ok(userInfo(user, openSession(user)));
    }

    private JSONObject newUser(String name) {
        JSONObject u = new JSONObject();
        u.put("id", Records.nextId(users(), "id", 1001));
        u.put("name", name);
        u.put("sex", -1);
        u.put("thirdAppType", 0);
        users().add(u);
        JSONObject account = new JSONObject();
        account.put("user_id", u.getLongValue("id"));
        account.put("umoney", 0);
        account.put("umoney_rp", 0);
        account.put("sand", 0);
        account.put("score", 0);
        account.put("coins", 0);
        account.put("remote_count", 3);
        account.put("from", 0);
        account.put("ttqNewUser", true);
        server.table("accounts").add(account);
        return u;
    }

    private JSONObject login(JSONObject b) {
        JSONObject user = byAddress(b.getString("phone"), b.getString("email"));
        if (user == null) {
            return StubServer.answer(NO_ACCOUNT, "no such account", null);
        }
        if (!user.getBooleanValue("deleted") && (user.getString("password") == null || !user.getString("password").equals(b.getString("password")))) {
            return StubServer.answer(WRONG_PASSWORD, "wrong password", null);
        }
        return loggedIn(user);
    }

    private JSONObject logout(JSONObject b) {
        JSONObject s = Records.find(server.table("sessions"), "token", b.getString("token"));
        if (s == null || s.getLongValue("user_id") != b.getLongValue("user_id")) {
            return StubServer.answer(NOT_LOGGED_IN, "not logged in", null);
        }
        server.table("sessions").remove(s);
        return StubServer.ok(null);
    }

    /** Logs in with a Facebook (type 0) or Google (type 1) account, making its user the first time. */
    private JSONObject loginThirdParty(JSONObject b) {
        String key = "third_" + b.getIntValue("type");
        String openId = b.getString("openid");
        if (Records.empty(openId)) {
            return StubServer.answer(NO_ACCOUNT, "no account id", null);
        }
        JSONObject user = Records.find(users(), key, openId);
        if (user == null) {
            user = b.getLongValue("user_id") != 0 ? user(server, b.getLongValue("user_id")) : null;
            if (user == null) {
                user = newUser(b.getString("name"));
                user.put("portrait", b.getString("portrait"));
            }
            user.put(key, openId);
            user.put("thirdAppType", user.getIntValue("thirdAppType") | (b.getIntValue("type") == 1 ? BIT_GOOGLE : BIT_FACEBOOK));
        }
        return loggedIn(user);
    }

    /** The user that holds the WeChat account (same unionid, or same openid). */
    private JSONObject byWechat(JSONObject uwx) {
        for (int i = 0; i < users().size(); i++) {
            JSONObject u = users().getJSONObject(i);
            JSONObject w = u.getJSONObject("uwx");
            if (w == null || u.getBooleanValue("deleted")) {
                continue;
            }
            if (!Records.empty(uwx.getString("unionid")) && uwx.getString("unionid").equals(w.getString("unionid"))) {
                return u;
            }
            if (!Records.empty(uwx.getString("openid")) && uwx.getString("openid").equals(w.getString("openid"))) {
                return u;
            }
        }
        return null;
    }

    /** Logs in with a WeChat account; create makes a user for an unknown one. */
    private JSONObject loginWechat(JSONObject b, boolean create) {
        JSONObject uwx = b.getJSONObject("user");
        if (uwx == null || (Records.empty(uwx.getString("openid")) && Records.empty(uwx.getString("unionid")))) {
            return StubServer.answer(NO_ACCOUNT, "no account id", null);
        }
        JSONObject user = byWechat(uwx);
        if (user == null) {
            if (!create) {
                return StubServer.answer(NO_ACCOUNT, "no such account", null);
            }
            user = newUser(uwx.getString("name"));
            user.put("portrait", uwx.getString("portrait"));
            user.put("sex", uwx.getIntValue("sex"));
            user.put("uwx", uwx);
            user.put("thirdAppType", BIT_WECHAT);
        }
        return loggedIn(user);
    }

    /** Logs in with a WeChat account, joining it to the user of the token when nobody holds it. */
    private JSONObject thirdPartyLogin(JSONObject b) {
        JSONObject uwx = b.getJSONObject("user");
        JSONObject owner = userOfToken(server, b.getString("token"));
        if (uwx != null && owner != null && byWechat(uwx) == null) {
            owner.put("uwx", uwx);
            owner.put("thirdAppType", owner.getIntValue("thirdAppType") | BIT_WECHAT);
            return loggedIn(owner);
        }
        return loginWechat(b, true);
    }

    private String newCode(String target, String via) {
        String code = String.format("%04d", random.nextInt(10000));
        JSONArray codes = server.table("verify_codes");
        JSONObject old = Records.find(codes, "target", target);
        if (old != null) {
            codes.remove(old);
        }
        JSONObject c = new JSONObject();
        c.put("target", target);
        c.put("code", code);
        c.put("time", System.currentTimeMillis());
        codes.add(c);
        System.out.println("[" + via + "] to " + target + ": your verify code is " + code);
        return code;
    }

    /** Whether the code is the one sent to the target; a right code is used up. */
    private boolean useCode(String target, String code) {
        JSONObject c = Records.find(server.table("verify_codes"), "target", target);
        if (c == null || Records.empty(code) || !c.getString("code").equals(code.trim())) {
            return false;
        }
        server.table("verify_codes").remove(c);
        return true;
    }

    private boolean taken(String field, String value, long exceptId) {
        for (JSONObject u : Records.all(users(), field, value)) {
            if (!u.getBooleanValue("deleted") && u.getLongValue("id") != exceptId) {
                return true;
            }
        }
        return false;
    }

    private JSONObject sendVerifyCode(JSONObject b) {
        String phone = b.getString("phone");
        if (Records.empty(phone)) {
            return StubServer.answer(NO_ACCOUNT, "no phone", null);
        }
        boolean exists = taken("phone", phone.trim(), 0);
        if (b.getBooleanValue("for_login") && !exists) {
            return StubServer.answer(NO_ACCOUNT, "no such account", null);
        }
        if (!b.getBooleanValue("for_login") && exists) {
            return StubServer.answer(TAKEN, "phone taken", null);
        }
        newCode(phone.trim(), "sms");
        return StubServer.ok(null);
    }

    /** The live account of a phone number or e-mail address, or null. */
    private JSONObject liveAccount(String account) {
        if (Records.empty(account)) {
            return null;
        }
        String name = account.trim();
        JSONObject user = name.contains("@") ? byAddress(null, name) : byAddress(name, null);
        return user == null || user.getBooleanValue("deleted") ? null : user;
    }

    /** Sends a verify code to the phone or address of an account, to set a new password. */
    private JSONObject sendResetCode(JSONObject b) {
        String account = b.getString("account");
        if (liveAccount(account) == null) {
            return StubServer.answer(NO_ACCOUNT, "no such account", null);
        }
        newCode(account.trim(), account.contains("@") ? "mail" : "sms");
        return StubServer.ok(null);
    }

    /** Sets the account's password, with the verify code sent to it. */
    private JSONObject resetPassword(JSONObject b) {
        String account = b.getString("account");
        JSONObject user = liveAccount(account);
        if (user == null) {
            return StubServer.answer(NO_ACCOUNT, "no such account", null);
        }
        if (Records.empty(b.getString("password"))) {
            return StubServer.answer(WRONG_PASSWORD, "no password", null);
        }
        if (!useCode(account.trim(), b.getString("code"))) {
            return StubServer.answer(WRONG_CODE, "wrong verify code", null);
        }
        user.put("password", b.getString("password"));
        return StubServer.ok(null);
    }

    private JSONObject sendEmailVerifyCode(JSONObject b) {
        String email = b.getString("email");
        if (Records.empty(email)) {
            return StubServer.answer(NO_ACCOUNT, "no address", null);
        }
        if (taken("email", email.trim(), 0)) {
            return StubServer.answer(EMAIL_REGISTERED, "address registered", null);
        }
        newCode(email.trim(), "mail");
        return StubServer.ok(null);
    }

    /** Binds the phone or e-mail (field) with its verify code. */
    private JSONObject bindAddress(JSONObject b, String field) {
        JSONObject user = user(server, b.getLongValue("user_id"));
        String value = b.getString(field);
        if (user == null || user.getBooleanValue("deleted") || Records.empty(value)) {
            return StubServer.answer(NO_ACCOUNT, "no such account", null);
        }
        if (taken(field, value.trim(), user.getLongValue("id"))) {
            return StubServer.answer(TAKEN, field + " taken", null);
        }
        if (!useCode(value.trim(), b.getString("code"))) {
            return StubServer.answer(WRONG_CODE, "wrong verify code", null);
        }
        user.put(field, value.trim());
        return StubServer.answer(BIND_OK, "ok", null);
    }

    private JSONObject bindThirdParty(JSONObject b) {
        JSONObject user = user(server, b.getLongValue("user_id"));
        if (user == null || user.getBooleanValue("deleted")) {
            return StubServer.answer(NO_ACCOUNT, "no such account", null);
        }
        String key = "third_" + b.getIntValue("type");
        if (taken(key, b.getString("openid"), user.getLongValue("id"))) {
            return StubServer.answer(SOCIAL_TAKEN, "account bound to another user", null);
        }
        user.put(key, b.getString("openid"));
        user.put("thirdAppType", user.getIntValue("thirdAppType") | (b.getIntValue("type") == 1 ? BIT_GOOGLE : BIT_FACEBOOK));
        return StubServer.answer(BIND_OK, "ok", null);
    }

    private JSONObject bindWechat(JSONObject b) {
        JSONObject uwx = b.getJSONObject("user");
        JSONObject user = uwx == null ? null : user(server, uwx.getLongValue("user_id"));
        if (user == null || user.getBooleanValue("deleted")) {
            return StubServer.answer(NO_ACCOUNT, "no such account", null);
        }
        JSONObject holder = byWechat(uwx);
        if (holder != null && holder.getLongValue("id") != user.getLongValue("id")) {
            return StubServer.answer(SOCIAL_TAKEN, "account bound to another user", null);
        }
        user.put("uwx", uwx);
        user.put("thirdAppType", user.getIntValue("thirdAppType") | BIT_WECHAT);
        return StubServer.answer(BIND_OK, "ok", null);
    }

    private JSONObject updateUserName(JSONObject b) {
        JSONObject user = user(server, b.getLongValue("user_id"));
        if (user == null || user.getBooleanValue("deleted") || Records.empty(b.getString("name"))) {
            return StubServer.answer(NO_ACCOUNT, "no such account", null);
        }
        user.put("name", b.getString("name").trim());
        return StubServer.ok(null);
    }

    private JSONObject updateUser(JSONObject b) {
        JSONObject info = b.getJSONObject("user");
        JSONObject user = info == null ? null : user(server, info.getLongValue("id"));
        if (user == null || user.getBooleanValue("deleted")) {
            return StubServer.answer(NO_ACCOUNT, "no such account", null);
        }
        if (!Records.empty(info.getString("new_pw"))) {
            if (user.getString("password") == null || !user.getString("password").equals(info.getString("password"))) {
                return StubServer.answer(WRONG_OLD_PASSWORD, "wrong old password", null);
            }
            user.put("password", info.getString("new_pw"));
        }
        for (String key : new String[]{"name", "sex", "portrait", "birthday"}) {
            if (info.get(key) != null) {
                user.put(key, info.get(key));
            }
        }
        return StubServer.ok(null);
    }

    private JSONObject unregister(JSONObject b) {
        JSONObject owner = userOfToken(server, b.getString("token"));
        if (owner == null || owner.getLongValue("id") != b.getLongValue("user_id")) {
            return StubServer.answer(NOT_LOGGED_IN, "not logged in", null);
        }
        owner.put("deleted", true);
        JSONArray sessions = server.table("sessions");
        for (JSONObject s : Records.all(sessions, "user_id", owner.getLongValue("id"))) {
            sessions.remove(s);
        }
        return StubServer.answer(BIND_OK, "ok", null);
    }

    /**
     * Makes an account for an e-mail address or phone (user_name) with the password; a verify
     * code, when given, must be the one sent to the address.
     */
    private JSONObject smsRegister(JSONObject b) {
        String name = b.getString("user_name");
        if (Records.empty(name) || Records.empty(b.getString("password"))) {
            return StubServer.answer(NO_ACCOUNT, "no account name or password", null);
        }
        name = name.trim();
        String field = name.contains("@") ? "email" : "phone";
        JSONObject known = field.equals("email") ? byAddress(null, name) : byAddress(name, null);
        if (known != null && !known.getBooleanValue("deleted")) {
            return StubServer.answer(EXISTS, "account exists", null);
        }
        if (known != null) {
            return StubServer.answer(WAS_DELETED, "account was deleted", null);
        }
        if (!Records.empty(b.getString("code")) && !useCode(name, b.getString("code"))) {
            return StubServer.answer(WRONG_CODE, "wrong verify code", null);
        }
        JSONObject user = newUser(Records.empty(b.getString("name")) ? name : b.getString("name").trim());
        user.put(field, name);
        user.put("password", b.getString("password"));
        return StubServer.ok(null);
    }

    /** Makes a phone account with the pin as its password and sends the pin to the phone. */
    private JSONObject smsSendCode(JSONObject b) {
        JSONObject b2 = new JSONObject(b);
        b2.put("user_name", b.getString("phone"));
        JSONObject reply = smsRegister(b2);
        if (reply.getIntValue("code") == OK) {
            System.out.println("[sms] to " + b.getString("phone").trim() + ": your account password is " + b.getString("password"));
        }
        return reply;
    }
}
