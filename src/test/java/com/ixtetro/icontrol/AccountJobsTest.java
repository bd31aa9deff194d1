/*
 * Drives the app's account screens through AppDriver under Robolectric. Each outcome is checked in
 * three places: on screen, in VariableManager's current user, and in the server rows reached
 * through app.server.table. Every test starts with a new AppDriver and a logged-out user, and
 * closes the driver at the end. Helpers type text into fields of the current screen, find user
 * rows by id, and read the newest verification code the server stored for a target, so a test can
 * enter the exact code that was sent. Most tests begin with logIn, which fails at once if no user
 * is set after tapping Log in.
 */
package com.ixtetro.icontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.util.VariableManager;
import com.ixtetro.phoneverify.View.PhoneVerifyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs from the Mine tab's login entry, against the stand-in server: log in (and a
 * wrong password refused), register by e-mail, rename, log out, delete the account, bind e-mail
 * and phone with the code the server keeps, a cancelled WeChat binding, the legacy profile screen
 * and the phone verification.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver(false);
        // VariableManager is reached through getInstance(), so its user is cleared here. Each test
        // then starts logged out, and the assertNull checks below depend on that.
        VariableManager.getInstance().logoutAndClear();
    }

    @After
    public void stop() {
        app.close();
    }

    /**
     * Works on app.current only. If that screen has no view with this id, setText throws
     * NullPointerException.
     */
    private void type(int id, String text) {
        ((EditText) app.current.findViewById(id)).setText(text);
    }

    /**
     * Scans the users table in order and returns the first row with this id, or null. Chained
     * calls such as user(9).getString would then throw.
     */
    private JSONObject user(long id) {
        JSONArray users = app.server.table("users");
        for (int i = 0; i < users.size(); i++) {
            if (users.getJSONObject(i).getLongValue("id") == id) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Scans from the end so the newest code for the target wins. For example, after Verify and
     * then Resend, the code from Resend is returned. Returns null if nothing was sent to that
     * target.
     */
    private String codeSentTo(String target) {
        JSONArray codes = app.server.table("verify_codes");
        for (int i = codes.size() - 1; i >= 0; i--) {
            if (target.equals(codes.getJSONObject(i).getString("target"))) {
                return codes.getJSONObject(i).getString("code");
            }
        }
        return null;
    }

    /** Mine tab, the user row, the login screen with the account and password typed. */
    private void openLogin(String account, String password) throws Exception {
        app.openLoginFromTheMineTab(account, password);
        assertEquals(TiQiaLoginActivity.class, app.current.getClass());
    }

    private void logIn(String account, String password) throws Exception {
        openLogin(account, password);
        app.tap("Log in");
        // A non-null current user is the only sign of success checked here; each test checks for
        // itself which screen follows.
        assertNotNull(VariableManager.getInstance().getCurrentUser());
    }

    @Test
    public void logInWithPhoneAndPasswordOpensTheAccountScreen() throws Exception {
        logIn("13800000001", "remote123");
        assertEquals("Li Lei", VariableManager.getInstance().getCurrentUser().getName());
        assertNotNull(VariableManager.getInstance().getCurrentUser().getToken());
        // A user without a birthday is sent to the account screen after the login.
        assertEquals(UserInfoActivity.class, app.current.getClass());
        assertEquals("Li Lei", ((TextView) app.current.findViewById(R.id.text_nick_name)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        // Uses the e-mail form of an account with a wrong password. The failure must leave both
        // the screen and the current user unchanged.
        openLogin("lilei@mail.example", "not-his");
        app.tap("Log in");
        assertEquals(TiQiaLoginActivity.class, app.current.getClass());
        assertNull(VariableManager.getInstance().getCurrentUser());
        String shown = String.join("|", app.texts());
        assertTrue(shown, shown.contains(app.current.getString(R.string.TiQiaLoginActivity_notice_login_input_incorrect)));
    }

    @Test
    public void registerByEmailCreatesTheAccountAndLogsIn() throws Exception {
        // The fields are left empty; the login screen is opened only to reach its register link.
        openLogin("", "");
        app.tap("No account yet? Join free");
        assertEquals(TiQiaRegistOnlyEmailActivity.class, app.current.getClass());
        type(R.id.editUserName, "new.user@mail.example");
        type(R.id.editNickName, "Newbie");
        type(R.id.editPassword, "newpass1");
        ((CheckBox) app.current.findViewById(R.id.agreeTipsCheckBox)).setChecked(true);
        app.tap("Sign up");
        JSONArray users = app.server.table("users");
        // Takes the last row as the new account, so this relies on registration appending to the
        // users table.
        JSONObject made = users.getJSONObject(users.size() - 1);
        assertEquals("new.user@mail.example", made.getString("email"));
        assertEquals("Newbie", made.getString("name"));
        assertEquals(made.getLongValue("id"), VariableManager.getInstance().getCurrentUser().getId());
    }

    /** In Chinese the login screen's register link shows its word and opens the registration. */
    @Test
    @Config(qualifiers = "+zh-rCN")
    public void registerLinkInChineseOpensTheRegistration() throws Exception {
        openLogin("", "");
        // Under the zh-rCN qualifier the link's text comes from the localized resource, so it is
        // looked up rather than hard-coded.
        app.tap(app.current.getString(R.string.icontrol_registe));
        assertEquals(TiQiaRegistOnlyEmailActivity.class, app.current.getClass());
    }

    @Test
    public void renameLogOutAndDeleteFromTheAccountScreen() throws Exception {
        logIn("13800000002", "mei2024");
        app.tap("Nick name");
        assertEquals(UserNickNameActivity.class, app.current.getClass());
        type(R.id.edit_user_nick_name, "Meimei Han");
        app.tap("Save");
        assertEquals("Meimei Han", user(1002).getString("name"));
        assertEquals("Meimei Han", VariableManager.getInstance().getCurrentUser().getName());

        // Stops the app and relaunches it on the Mine tab. Tapping the row by the new name checks
        // that the rename shows there too.
        app.stop();
        app.launch("Mine");
        Activity account = app.tap("Meimei Han");
        assertEquals(UserInfoActivity.class, account.getClass());
        app.tap("Log out");
        app.tap("OK");
        assertNull(VariableManager.getInstance().getCurrentUser());
        // A confirmed logout both clears the user and finishes the account screen.
        assertTrue(account.isFinishing());

        // Logs in again, since the logout above left no user for the delete step.
        app.stop();
        logIn("13800000002", "mei2024");
        app.tap("Delete account");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm button belongs to the dialog, so it is found through the dialog's view.
        app.click(dialog.findViewById(R.id.unregisterBtn));
        // Deletion is checked as a flag on the row; user(1002) must still find the row for this to
        // pass.
        assertTrue(user(1002).getBooleanValue("deleted"));
        assertNull(VariableManager.getInstance().getCurrentUser());
    }

    @Test
    public void bindEmailWithTheCodeTheServerSent() throws Exception {
        logIn("13800000002", "mei2024");
        app.tap("Account");
        assertEquals(BindAccountActivity.class, app.current.getClass());
        app.tap("Link email");
        assertEquals(BindEmailActivity.class, app.current.getClass());
        type(R.id.phoneEditText, "meimei@mail.example");
        app.tap("Send code");
        String code = codeSentTo("meimei@mail.example");
        assertNotNull(code);
        // Chooses a code that surely differs from the one sent: "1111" if the sent code was
        // "0000", otherwise "0000".
        type(R.id.verifyCodeEditText, code.equals("0000") ? "1111" : "0000");
        app.tap("Bind");
        assertEquals(app.current.getString(R.string.login_checkcode_send_fail), ShadowToast.getTextOfLatestToast());
        // After the wrong code the e-mail must still be empty; only the real code, typed next,
        // binds it.
        assertEquals("", user(1002).getString("email"));
        type(R.id.verifyCodeEditText, code);
        app.tap("Bind");
        assertEquals("meimei@mail.example", user(1002).getString("email"));
        assertEquals("meimei@mail.example", VariableManager.getInstance().getCurrentUser().getEmail());
    }

    @Test
    @Config(qualifiers = "+zh-rCN")
    public void bindPhoneWithTheSmsCode() throws Exception {
        // This account is row 1003, which the phone-binding checks below read.
        logIn("ann@mail.example", "annpass");
        app.tap("Account");
        app.tap("Bind phone");
        assertEquals(BindPhoneActivity.class, app.current.getClass());
        type(R.id.phoneEditText, "13900000033");
        app.tap("Send code");
        String code = codeSentTo("13900000033");
        assertNotNull(code);
        type(R.id.verifyCodeEditText, code);
        app.tap("Bind");
        assertEquals("13900000033", user(1003).getString("phone"));
        assertEquals("13900000033", VariableManager.getInstance().getCurrentUser().getPhone());
    }

    @Test
    @Config(qualifiers = "+zh-rCN")
    public void wechatBindingCancelledLeavesTheAccountUnbound() throws Exception {
        logIn("ann@mail.example", "annpass");
        app.tap("Account");
        app.tap("Link WeChat");
        // After the confirm, the test stays on BindAccountActivity. The row gets no uwx field, and
        // the label still offers binding.
        app.tap(app.current.getString(R.string.public_ok));
        assertEquals(BindAccountActivity.class, app.current.getClass());
        assertNull(user(1003).get("uwx"));
        assertEquals(app.current.getString(R.string.bind_wechat), ((TextView) app.current.findViewById(R.id.wechatTxtView)).getText().toString());
    }

    @Test
    public void legacyProfileScreenRenamesTheUser() throws Exception {
        logIn("13800000001", "remote123");
        // The screen is started straight from the current activity, and app.follow() moves the
        // driver onto it.
        Intent intent = new Intent(app.current, ActivityUser.class);
        app.current.startActivity(intent);
        app.follow();
        assertEquals(ActivityUser.class, app.current.getClass());
        app.click(R.id.imgview_username_edit);
        type(R.id.edit_name, "Lei Li");
        app.tap("OK");
        assertEquals("Lei Li", user(1001).getString("name"));
        assertEquals("Lei Li", VariableManager.getInstance().getCurrentUser().getName());
    }

    @Test
    public void phoneVerificationBindsTheNumberWithTheCode() throws Exception {
        logIn("ann@mail.example", "annpass");
        // READ_PHONE_STATE is granted on the shadowed application before the verification screen
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        app.current.startActivity(new Intent(app.current, PhoneVerifyActivity.class));
        Activity verify = app.follow();
        assertEquals(PhoneVerifyActivity.class, verify.getClass());
        type(R.id.editText_phone_num, "13900000044");
        app.tap("Verify");
        // Because a second code is sent here, codeSentTo returns this newer one and not the first.
        app.tap("Resend");
        String code = codeSentTo("13900000044");
        assertNotNull(code);
        type(R.id.editVeriCode, code);
        app.tap("Verify code");
        assertEquals("13900000044", user(1003).getString("phone"));
        // On success the number is stored on user 1003 and the verification screen finishes.
        assertTrue(verify.isFinishing());
    }
}
