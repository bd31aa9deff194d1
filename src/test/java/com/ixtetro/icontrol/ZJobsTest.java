package com.ixtetro.icontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnotra.util.UrlNavigator;
import com.ixtetro.mall.view.CoolPlayWebBrowserActivity;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.tv.entity.EpgProvider2;
import com.ixtetro.util.FileTransferUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import app.callback.RemoteListener;

/**
 * The helpers without a screen of their own, each where the program reaches it: URL
 * routing, the logout, the photo upload's name, the location permission of the operator choice.
 */
@RunWith(RobolectricTestRunner.class)
public class ZJobsTest {

    private AppDriver app;

    @After
    public void stop() {
        if (app != null) {
            app.close();
        }
    }

    /** On the first run's privacy page, a link asks first; OK opens the privacy policy in the app, Cancel nothing. */
    @Test
    public void privacyLinkOpensThePolicyAfterTheNotice() throws Exception {
        app = new AppDriver(true);
        app.launch();
        TextView links = ShadowDialog.getLatestDialog().findViewById(R.id.userAgreementAndPrivacyPolicy);
        // the agreement's link asks first: Cancel opens nothing
        link(links, R.string.user_agreement).onClick(links);
        Activity welcome = app.current;
        app.tap(app.current.getString(R.string.public_cancel));
        assertEquals(welcome, app.current);
        link(links, R.string.privacy_policy).onClick(links);
        app.tap(app.current.getString(R.string.public_ok));
        assertEquals(CoolPlayWebBrowserActivity.class, app.current.getClass());
        assertTrue(app.current.getIntent().getStringExtra("intent_param_url").endsWith("/privacy/privacy_policy_en.html"));
    }

    private ClickableSpan link(TextView view, int name) {
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(view.getContext().getString(name));
        return text.getSpans(at, at + 1, ClickableSpan.class)[0];
    }

    /** Own pages (by host) stay in the app, WeChat pages get the titled browser, anything else leaves the app. */
    @Test
    public void urlsGoWhereTheirHostSays() throws Exception {
        app = new AppDriver(false);
        Application context = RuntimeEnvironment.getApplication();
        UrlNavigator.openUrl("https://m.shopzone.example/h5/task.html");
        assertEquals(CoolPlayWebBrowserActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        UrlNavigator.openUrl("https://mp.weixin.qq.com/s/abc");
        assertEquals(WebBrowserWithTitleForOutActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        // the own domain only in the query is not an own page
        UrlNavigator.openUrl("https://other.example/go?to=remotevendor.example");
        Intent out = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertNull(out.getComponent());
    }

    /** Logging out from the account screen ends the user's session on the server. */
    @Test
    public void logoutEndsTheServerSession() throws Exception {
        app = new AppDriver(false);
        UserInfo user = app.logIn("13800000001", "remote123");
        assertNotNull(session(user.getToken()));
        app.launch("Mine");
        app.tap("Li Lei");
        assertEquals(UserInfoActivity.class, app.current.getClass());
        app.tap("Log out");
        app.tap("OK");
        assertNull(session(user.getToken()));
    }

    private JSONObject session(String token) {
        for (Object o : app.server.table("sessions")) {
            if (token.equals(((JSONObject) o).getString("token"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** An uploaded photo is named by its content (SHA-1) with its extension under the folder; a missing file fails. */
    @Test
    public void uploadedPhotoIsNamedByItsContent() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getCacheDir(), "remote.photo.jpg");
        byte[] bytes = "a photo of the remote".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(bytes);
        }
        String sha1 = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(bytes)));
        assertEquals("0:https://imgs.example/icontrol/" + sha1 + ".jpg", upload(photo.getPath()));
        assertEquals("1:null", upload(new File(context.getCacheDir(), "gone.jpg").getPath()));
    }

    private String upload(String path) throws Exception {
        final String[] result = new String[1];
        FileTransferUtils.uploadFile(path, FileTransferUtils.ICONTROL_DIR, RuntimeEnvironment.getApplication(), new RemoteListener.NameListener() {
            @Override
            public void onResult(int code, String name) {
                result[0] = code + ":" + name;
            }
        });
        AppDriver.until(() -> result[0] != null);
        return result[0];
    }

    /**
     * The operator choice asks for the location after its notice; once it is granted, the
     * phone's city is located and its operators are listed.
     */
    @Test
    @Config(qualifiers = "+zh-rCN", shadows = EpgJobsTest.ShenzhenGeocoder.class)
    public void grantedLocationListsTheCitysOperators() throws Exception {
        app = new AppDriver(false);
        EpgJobsTest.onWifi();
        EpgJobsTest.addStbRemote(app);
        EpgJobsTest.phoneInShenzhen();
        app.launch("Add channels");
        assertEquals(SelectEpgOperatorActivity.class, app.current.getClass());
        app.tap(app.current.getString(R.string.button_allow));
        ShadowActivity.PermissionsRequest asked = shadowOf(app.current).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        app.current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ListView operators = app.current.findViewById(R.id.listview_operator);
        assertTrue(AppDriver.until(() -> operators.getAdapter().getCount() > 0));
        assertEquals("天威视讯", ((EpgProvider2) operators.getAdapter().getItem(0)).getName());
    }
}
