package com.elnotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.ixtetro.icontrol.AppDriver;
import com.ixtetro.icontrol.BaseRemoteActivity;
import com.ixtetro.mall.view.CoolPlayWebBrowserActivity;
import com.ixtetro.icontrol.WantremoteActivity;
import com.ixtetro.mall.main.MallShopMainActivity;
import com.ixtetro.remote.entity.Brand;
import com.ixtetro.icontrol.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The DialogUtils dialogs the screens show, and the screens their buttons open. */
@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {

    private AppDriver app;
    private Application context;

    @Before
    public void start() throws Exception {
        app = new AppDriver(false);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        app.close();
    }

    /** Without an IR emitter the main screen pops up the no-IR tip; its OTG button opens the accessory page. */
    @Test
    public void noIrTipOpensTheAccessoryPage() throws Exception {
        app.launch();
        assertTrue(app.shows(context.getString(R.string.has_no_ir_device)));
        Dialog tip = ShadowDialog.getLatestDialog();
        app.click(tip.findViewById(R.id.btn_usb_show));
        Intent page = app.opened(com.ixtetro.icontrol.AdActivity.class);
        assertEquals(10007, page.getIntExtra("intent_url_type", 0));
        // the accessory page is outside the app: the ad screen hands it to the browser
        assertEquals(page.getStringExtra("intent_param_url"), app.browsed().getDataString());
    }

    /** The no-IR tip's U-bang button opens the U-bang page with its link. */
    @Test
    public void noIrTipOpensTheUbangPage() throws Exception {
        app.launch();
        Dialog tip = ShadowDialog.getLatestDialog();
        app.click(tip.findViewById(R.id.btn_socket_show));
        Intent page = app.opened(com.ixtetro.icontrol.AdActivity.class);
        assertEquals(10012, page.getIntExtra("intent_url_type", 0));
        assertEquals(UserDataManager.getInstance().getIxtetroMessage(10012).getAd_link(), page.getStringExtra("intent_param_url"));
        assertEquals(page.getStringExtra("intent_param_url"), app.browsed().getDataString());
    }

    /** Opens the user's own request for a KFR-35GW remote from the Mine tab's IR help. */
    private Activity openMyRequest() throws Exception {
        app.launch();
        app.logIn("13800000002", "mei2024");
        app.tap("Mine");
        app.tap("IR help");
        app.tap("My requests");
        return app.click(containing(app.current.getWindow().getDecorView(), "KFR-35GW"));
    }

    /** An answer's key tapped with no IR device brings up the DIY-not-working notice; buy opens the mall. */
    @Test
    public void diyNotWorkingNoticeOpensTheMall() throws Exception {
        openMyRequest();
        app.click(containing(app.current.getWindow().getDecorView(), "user1001"));
        RecyclerView keys = app.current.findViewById(R.id.recycler_key);
        AppDriver.until(() -> keys.getChildCount() > 0);
        app.click(keys.getChildAt(0));
        Activity mall = app.tap("Buy now");
        assertEquals(MallShopMainActivity.class, mall.getClass());
        // the shop's pages hold the bridge, so a link to another site opens outside the app
        android.webkit.WebView page = mall.findViewById(R.id.webView);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://pages.other.test/offer.html");
        app.follow();
        assertEquals("https://pages.other.test/offer.html", app.browsed().getDataString());
        assertNotEquals("https://pages.other.test/offer.html", shadowOf(page).getLastLoadedUrl());
    }

    /** A reward beyond the user's gold sand brings up its notice; get opens the main screen's mall helper with the reason kept. */
    @Test
    public void notEnoughGoldSandOpensTheMainScreensMallHelper() throws Exception {
        openMyRequest();
        app.tap("Reward more");
        app.tap("Confirm");
        Activity main = app.tap("Get");
        assertEquals(BaseRemoteActivity.class, main.getClass());
        assertEquals(BaseRemoteActivity.TAB_MALL_HELPER, main.getIntent().getIntExtra(BaseRemoteActivity.EXTRA_TAB_INDEX, 0));
    }

    /** A request published with a reward above the user's coins brings up the coin notice; its button opens the coin page. */
    @Test
    public void uCoinNoticeOpensTheCoinPage() throws Exception {
        app.launch();
        app.logIn("13800000002", "mei2024");
        // WantremoteActivity has no caller in the app: it is started as its code reads it.
        app.open(new Intent(context, WantremoteActivity.class));
        app.tap("My requests");
        app.tap("New request");
        new Event(402, JSON.parseObject(JSON.toJSONString(app.server.table("brands").get(0)), Brand.class), 1).send();
        app.follow();
        ((EditText) app.current.findViewById(R.id.editModel)).setText("LED55");
        app.tap("More");
        int helps = app.server.table("help_requests").size();
        app.tap("Submit");
        assertEquals(helps, app.server.table("help_requests").size());
        app.tap(context.getString(R.string.get_u));
        assertEquals("https://h5.shop.example/h5/mall/coinandpoint.html", app.opened(CoolPlayWebBrowserActivity.class).getStringExtra("intent_param_url"));
    }

    /** The shown view whose text holds this part. */
    private static View containing(View view, String part) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = containing(((ViewGroup) view).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
