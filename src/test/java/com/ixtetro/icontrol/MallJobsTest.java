/*
 * Drives the app's shop, order, address, charity and in-app browser screens through an AppDriver
 * and checks the rows the app writes to the server's tables (orders, addresses, users, comments).
 * Each test gets a new driver with nobody logged in. It moves through screens mostly by tapping
 * visible text, then asserts on the current activity, toasts and table contents. Small helpers
 * find buttons inside recycler rows, filter orders by user and place an order from the order
 * screen. Two shadows registered on the class record every URL a web view loads and turn a file
 * picker's result into URIs. The bridge tests call MallInterface methods directly and then look
 * for javascript: URLs among the recorded loads.
 */
package com.ixtetro.icontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;


import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.util.VariableManager;
import com.ixtetro.mall.MallInterface;
import com.ixtetro.mall.view.CoolPlayWebBrowserActivity;
import com.ixtetro.mall.view.MallBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The shop's order jobs against the stand-in server: an order placed with the saved address and
 * left unpaid by the payment stand-in, listed in My orders, paid again (refused as unpaid) and
 * cancelled; a shipping address added with its province, city and district. The in-app browsers
 * (mall, Cool Play, task pages) load their page and answer the MallInterface bridge the code adds
 * to it; Robolectric's web view runs no page, so the tests call the bridge as the page would.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {MallJobsTest.PageLoads.class, MallJobsTest.ChooserResults.class})
public class MallJobsTest {

    // Rebuilt in start before every test and closed in stop after it, so no screen or server state
    // carries over between tests.
    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver(false);
        // Clears the VariableManager singleton after the driver is built, so a login left by an
        // earlier test cannot leak into this one; tests that need an account log in again through
        // the Mine tab.
        VariableManager.getInstance().logoutAndClear();
    }

    @After
    public void stop() {
        // Runs after every test, including one whose assertion failed, because JUnit always calls
        // @After methods.
        app.close();
    }

    // Writes the text straight into the EditText of the current screen without key events; it
    // throws ClassCastException if the id belongs to some other kind of view.
    private void type(int id, String text) {
        ((EditText) app.current.findViewById(id)).setText(text);
    }

    // Starts the target activity from the current screen, then has the driver follow to the screen
    // that opened, so app.current points at it when this returns.
    private void open(Class<?> type) throws Exception {
        app.current.startActivity(new Intent(app.current, type));
        app.follow();
    }

    /** Free goods, then the exchange button of the remote's row, priced 9.9. */
    private void exchangeTheRemoteFromFreeGoods() throws Exception {
        app.tap("Free goods");
        android.widget.ListView goods = app.current.findViewById(R.id.listview);
        // The list may fill after the tap, so the row is polled for; assertTrue fails the test if
        // until gives up before the row appears.
        assertTrue(AppDriver.until(() -> AppDriver.rowOf(goods, "Universal IR remote") != null));
        // The row is looked up again rather than reused from the wait, so the button comes from
        // the row that is shown now.
        app.click(AppDriver.rowOf(goods, "Universal IR remote").findViewById(R.id.btnExchange));
    }

    /** The shown view of this id inside the list row that shows the text. */
    private static View inRow(View root, String text, int id) {
        // Depth-first search. A group matches only if it shows the text, holds a visible view with
        // the id, and is itself a direct item of a RecyclerView. Without the parent check, the
        // decor view would match whenever the text and the button appear anywhere on screen, and
        // this would return a button from another row.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            if (AppDriver.findByText(group, text) != null && group.findViewById(id) != null
                    && group.findViewById(id).getVisibility() == View.VISIBLE && group.getParent() instanceof androidx.recyclerview.widget.RecyclerView) {
                // A hidden (GONE or INVISIBLE) button fails the visibility test above, so callers
                // get null and can keep waiting or assert on it.
                return group.findViewById(id);
            }
            // Children are searched in order, so when two rows match, the first row in layout
            // order wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = inRow(group.getChildAt(i), text, id);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no row matches, including when root is a plain View.
        return null;
    }

    // Depth-first as well; returns the first RecyclerView found, the given view included, or null
    // if there is none.
    private static androidx.recyclerview.widget.RecyclerView recyclerIn(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            return (androidx.recyclerview.widget.RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView found = recyclerIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of the area list that shows the text. */
    private void pick(String text) throws Exception {
        // Only rows of the area list are searched, so a text that also appears in the picker's
        // header cannot be tapped by mistake.
        android.widget.ListView list = app.current.findViewById(R.id.listview_address);
        View row = AppDriver.rowOf(list, text);
        if (row == null) {
            // Lists every text on screen in the failure message, which shows which area level the
            // picker is actually on.
            throw new AssertionError("no row shows " + text + ": " + app.texts());
        }
        app.tapRow(row);
    }

    // Filters the whole orders table down to the rows whose user_id equals the given id;
    // fastjson's getLongValue gives 0 for a missing field, so such rows match only id 0.
    private JSONArray ordersOf(long userId) {
        JSONArray all = app.server.table("orders");
        JSONArray mine = new JSONArray();
        // Table order is kept, so the last element is the order that was appended most recently
        // for that user.
        for (int i = 0; i < all.size(); i++) {
            if (all.getJSONObject(i).getLongValue("user_id") == userId) {
                mine.add(all.getJSONObject(i));
            }
        }
        return mine;
    }

    private JSONObject placeOrder() throws Exception {
        // The count before the tap is what lets the wait below tell when the new order has reached
        // the server.
        int before = ordersOf(1003).size();
        open(OrderInfoActivity.class);
        app.tap("Pay now");
        // The boolean from until is ignored here; the assertEquals below reports the failure
        // instead, with the latest toast, the screen's class and its texts.
        AppDriver.until(() -> ordersOf(1003).size() > before);
        JSONArray orders = ordersOf(1003);
        assertEquals(ShadowToast.getTextOfLatestToast() + " " + app.current.getClass().getSimpleName() + app.texts(), before + 1, orders.size());
        // Returns the newest order of user 1003 and relies on the server appending new rows at the
        // end.
        return orders.getJSONObject(orders.size() - 1);
    }

    @Test
    public void orderPlacedWithTheSavedAddressIsLeftUnpaid() throws Exception {
        app.logInFromTheMineTab("ann@mail.example", "annpass");
        JSONObject order = placeOrder();
        // pay_status 0 is what the test expects of an order the payment step did not complete;
        // money must be 3.0 and the express address must be the one already saved.
        assertEquals(0, order.getIntValue("pay_status"));
        assertEquals(3.0, order.getDoubleValue("money"), 0.001);
        assertEquals("北京路 10 号", order.getJSONObject("express").getString("address"));
        assertEquals(app.current.getString(R.string.order_pay_fail_retry), ShadowToast.getTextOfLatestToast());
        // After the failed payment the app stays on GeneratedOrderInfoActivity, which is where the
        // cancel test below taps Cancel order.
        assertEquals(GeneratedOrderInfoActivity.class, app.current.getClass());
    }

    /** An order just placed and left unpaid is cancelled on its page, which goes back to the order page. */
    @Test
    public void orderJustPlacedIsCancelledOnItsPage() throws Exception {
        app.logInFromTheMineTab("ann@mail.example", "annpass");
        placeOrder();
        app.tap("Cancel order");
        // ordersOf is called again here, so the table is read afresh after the cancel tap rather
        // than from the copy placeOrder returned.
        assertEquals(4, ordersOf(1003).getJSONObject(ordersOf(1003).size() - 1).getIntValue("pay_status"));
        assertEquals(OrderInfoActivity.class, app.current.getClass());
    }

    /** The Simplified-Chinese list shows unpaid orders with their pay and cancel actions. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "+zh-rCN")
    public void myOrdersListsTheOrderPayIsRefusedAndCancelCloses() throws Exception {
        app.logInFromTheMineTab("ann@mail.example", "annpass");
        JSONObject order = placeOrder();
        // Stopping and relaunching at the Mine tab makes My orders load its list after the new
        // order exists.
        app.stop();
        app.launch("Mine");
        app.tap("My order");
        assertEquals(MyOrdersActivity.class, app.current.getClass());
        Activity list = app.current;
        String name = order.getString("order_name");
        View pay = inRow(list.getWindow().getDecorView(), name, R.id.btn_go_pay);
        // Polls up to ten follow rounds for the row's pay button, because the row list fills after
        // the screen opens; pay stays null if the row never shows.
        for (int i = 0; i < 10 && pay == null; i++) {
            app.follow();
            pay = inRow(list.getWindow().getDecorView(), name, R.id.btn_go_pay);
        }
        assertNotNull(app.texts().toString(), pay);
        app.click(pay);
        assertEquals(PayInfoActivity.class, app.current.getClass());
        app.tap("Ok");
        // The pay screen's Ok ends with the order_pay_fail toast and leaves the newest order at
        // pay_status 0.
        assertEquals(app.current.getString(R.string.order_pay_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ordersOf(1003).getJSONObject(ordersOf(1003).size() - 1).getIntValue("pay_status"));

        // Points the driver back at the list by hand, since its current screen is wherever the pay
        // attempt left it, and the next click has to land on the list.
        app.current = list;
        app.click(inRow(list.getWindow().getDecorView(), name, R.id.llayout_content));
        assertEquals(GeneratedOrderInfoActivity.class, app.current.getClass());
        app.tap("Cancel order");
        // The cancel from the details page opened from the list must leave pay_status 4 and show
        // the ixtetro_cancel_order_ok toast.
        assertEquals(4, ordersOf(1003).getJSONObject(ordersOf(1003).size() - 1).getIntValue("pay_status"));
        assertEquals(app.current.getString(R.string.ixtetro_cancel_order_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addressAddedWithProvinceCityAndDistrict() throws Exception {
        app.logInFromTheMineTab("ann@mail.example", "annpass");
        open(ReceiptInformationActivity.class);
        Activity form = app.current;
        assertEquals(ReceiptInformationActivity.class, form.getClass());
        type(R.id.txtview_user_name, "Ann Smith");
        type(R.id.txtview_telephone, "13900000055");
        // The area field starts out showing a default area, and tapping that text opens the area
        // picker.
        app.tap("广东省 广州市 越秀区");
        Activity select = app.current;
        assertEquals(SelectAreaActivity.class, select.getClass());
        // Province, city and district are picked in that order; each pick loads the next level
        // into the same list.
        pick("广东省");
        pick("广州市");
        pick("天河区");
        // The picker closes itself after the third pick and writes the three names, joined by
        // single spaces, into the form's area field.
        assertTrue(select.isFinishing());
        assertEquals("广东省 广州市 天河区", ((TextView) form.findViewById(R.id.txtview_area)).getText().toString());
        type(R.id.txtview_detail_address, "天河路 2 号 3 楼");
        app.tap("Ok");
        // The newest row of the addresses table must belong to user 1003 and carry the picked city
        // and district and the typed detail.
        JSONArray addresses = app.server.table("addresses");
        JSONObject saved = addresses.getJSONObject(addresses.size() - 1);
        assertEquals(1003, saved.getLongValue("user_id"));
        assertEquals("广州市", saved.getString("city"));
        assertEquals("天河区", saved.getString("area"));
        assertEquals("天河路 2 号 3 楼", saved.getString("address"));
        assertTrue(form.isFinishing());
    }
    /** A visitor (no one logged in) fills the address form with the phone; the form is returned. */
    private Activity visitorsAddress(String phone) throws Exception {
        // Nobody is logged in here, because start cleared the login and this helper never logs in.
        app.launch("Mine");
        open(ReceiptInformationActivity.class);
        Activity form = app.current;
        type(R.id.txtview_user_name, "Bo Li");
        type(R.id.txtview_telephone, phone);
        // The button labelled button_deny is tapped by its text, so the test relies on it being on
        // screen when the form opens for a visitor.
        app.tap(form.getString(R.string.button_deny));
        // The area field is clicked by its id instead of by its text, which works whether or not
        // the field shows a default area.
        app.click(form.findViewById(R.id.txtview_area));
        pick("广东省");
        pick("广州市");
        pick("天河区");
        type(R.id.txtview_detail_address, "天河路 2 号 3 楼");
        return form;
    }

    /** A visitor's address registers the phone with a password of its own, which the success notice tells. */
    @Test
    public void visitorsAddressRegistersThePhoneWithItsOwnPassword() throws Exception {
        // Ok on a visitor's form is expected to create a user for the typed phone on the server.
        Activity form = visitorsAddress("13900000077");
        app.tap("Ok");
        String password = null;
        // Scans every user for the phone; if several match, the last one's password is kept.
        for (Object user : app.server.table("users")) {
            if ("13900000077".equals(((JSONObject) user).getString("phone"))) {
                password = ((JSONObject) user).getString("password");
            }
        }
        // The password must not be 000000; the notice below has to quote the same phone and
        // password.
        assertNotEquals("000000", password);
        assertTrue(app.texts().toString(), app.shows(form.getString(R.string.regist_and_login_success_detail, "13900000077", password)));
    }

    /**
     * A visitor whose phone has an account leaves the login screen the form opened, then logs in
     * from a second prompt: the address is saved once.
     */
    @Test
    public void addressIsSavedOnceWhenTheSecondLoginPromptIsTaken() throws Exception {
        visitorsAddress("13800000001");
        // This phone already has an account, so the taps lead from the form to the login screen;
        // Back then leaves it without logging in.
        app.tap("Ok", "Ok", "Log in");
        assertEquals(TiQiaLoginActivity.class, app.current.getClass());
        app.back();
        // The count is taken after the first login screen is left, so the check below measures
        // only what the second prompt's login saves.
        int addresses = app.server.table("addresses").size();
        // The second prompt opens the login screen again; the password and the agreement box are
        // filled in before logging in.
        app.tap("Ok", "Log in");
        ((TextView) app.current.findViewById(R.id.editText_tiqia_login_password)).setText("remote123");
        ((android.widget.CheckBox) app.current.findViewById(R.id.agreeTipsCheckBox)).setChecked(true);
        app.tap("Log in");

        // Exactly one new row: logging in from the second prompt must not save the address once
        // for each prompt.
        assertEquals(addresses + 1, app.server.table("addresses").size());
    }

    /** A user with no saved address claims a won prize: the form's empty area field opens the area picker. */
    @Test
    public void areaOfTheFirstAddressIsPickedFromItsEmptyField() throws Exception {
        // Removes every address of user 1001 before the login, so the form opened for the won
        // prize has an empty area field.
        app.server.table("addresses").removeIf(a -> ((JSONObject) a).getLongValue("user_id") == 1001);
        app.logInFromTheMineTab("13800000001", "remote123");
        // Free goods, then My free goods, then the Won entry leads to the address form.
        app.tap("Free goods", "My free goods", "Won");
        Activity form = app.current;
        assertEquals(ReceiptInformationActivity.class, form.getClass());
        // The same button_deny tap as for a visitor is needed before the area field can be
        // clicked.
        app.tap(form.getString(R.string.button_deny));
        app.click(form.findViewById(R.id.txtview_area));
        assertEquals(SelectAreaActivity.class, app.current.getClass());
        pick("广东省");
        pick("广州市");
        pick("天河区");
        // The picks write into the form that opened the picker, which is read here through the
        // saved reference rather than app.current.
        assertEquals("广东省 广州市 天河区", ((TextView) form.findViewById(R.id.txtview_area)).getText().toString());
    }

    @Test
    public void goodsPageFromTheOrderShowsTheGoodsComments() throws Exception {
        app.logInFromTheMineTab("13800000001", "remote123");
        open(OrderInfoActivity.class);
        // View comments on the order page opens that goods' page; its Reviews tab must show the
        // comment held on the server.
        app.tap("View comments");
        assertEquals(GoodsInfoActivity.class, app.current.getClass());
        app.tap("Reviews");
        assertTrue(app.texts().toString(), app.shows("Exchanged with gold, arrived in three days."));
    }

    @Test
    public void exchangeHistoryListsTheServersRecords() throws Exception {
        app.launch("Mine");
        open(ExchangeHistoryActivity.class);
        assertEquals(ExchangeHistoryActivity.class, app.current.getClass());
        // Names appear masked with asterisks, as the server's records give them.
        assertTrue(app.texts().toString(), app.shows("C*n"));
        assertTrue(app.shows("L*"));
    }

    @Test
    public void donationIsLeftUnpaidAndCancelledOnReturn() throws Exception {
        app.logInFromTheMineTab("13800000001", "remote123");
        open(com.ixtetro.charity.ContributeActivity.class);
        type(R.id.edittext_price, "20");
        // The count is taken after the form is filled and just before Contribute, so the one new
        // row is the donation.
        int before = ordersOf(1001).size();
        app.tap("Contribute");
        JSONArray orders = ordersOf(1001);
        assertEquals(before + 1, orders.size());
        JSONObject order = orders.getJSONObject(orders.size() - 1);
        assertEquals(20.0, order.getDoubleValue("money"), 0.001);
        // The contribute_error toast shows after the order has been created, so the donation order
        // exists unpaid.
        assertEquals(app.current.getString(R.string.contribute_error), ShadowToast.getTextOfLatestToast());
        app.tap("Back");
        app.follow();
        // orders.size() - 1 comes from the earlier snapshot, so it still indexes the donation row
        // as long as no other order of user 1001 was added; Back must move it to pay_status 4.
        assertEquals(4, ordersOf(1001).getJSONObject(orders.size() - 1).getIntValue("pay_status"));
    }

    /** Records the URLs each web view is asked to load, in turn, as Robolectric's web view loads none. */
    @org.robolectric.annotation.Implements(WebView.class)
    public static class PageLoads extends org.robolectric.shadows.ShadowWebView {
        final java.util.List<String> urls = new java.util.ArrayList<>();

        @org.robolectric.annotation.Implementation
        @Override
        protected void loadUrl(String url, java.util.Map<String, String> headers) {
            // Records the URL before handing it on, and calls the parent so the parent shadow's
            // own bookkeeping still happens.
            urls.add(url);
            super.loadUrl(url, headers);
        }
    }

    /** Reads the picker's result as the web view's provider does, as Robolectric has no provider. */
    @org.robolectric.annotation.Implements(android.webkit.WebChromeClient.FileChooserParams.class)
    public static class ChooserResults {
        @org.robolectric.annotation.Implementation
        protected static android.net.Uri[] parseResult(int resultCode, Intent data) {
            // Gives a one-element array holding the result's URI only when the result is RESULT_OK
            // with data that has a URI; a cancelled pick or empty data gives null.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new android.net.Uri[]{data.getData()} : null;
        }
    }

    private static java.util.List<String> loaded(WebView page) {
        // Shadow.extract returns the PageLoads instance because that class is registered for
        // WebView; the live list is returned, so loads that happen later still show up in it.
        return ((PageLoads) org.robolectric.shadow.api.Shadow.extract(page)).urls;
    }

    /** The page's bridge object, as the code added it to the page's web view. */
    private static MallInterface bridgeOf(WebView page) {
        // Fetches the object registered on this web view under the MallInterface name; the cast
        // fails if something else was registered under that name.
        return (MallInterface) shadowOf(page).getJavascriptInterface("MallInterface");
    }

    @Test
    public void vipMallPageEditsTheAddressThroughTheBridgeAndIsTold() throws Exception {
        app.logInFromTheMineTab("13800000001", "remote123");
        app.tap("VIP mall");
        Activity mall = app.current;
        assertEquals(MallBrowserActivity.class, mall.getClass());
        WebView page = mall.findViewById(R.id.webView);
        // The VIP mall screen must load the mall page and show no Retry, meaning no load error was
        // reported.
        assertTrue(loaded(page).toString(), loaded(page).contains("https://h5.shop.example/h5/mall/vip.html"));
        assertFalse(app.texts().toString(), app.shows("Retry"));
        MallInterface bridge = bridgeOf(page);
        // getUserInfo returns JSON text whose id is that of the user logged in at the time, here
        // 1001.
        assertEquals(1001, JSON.parseObject(bridge.getUserInfo()).getLongValue("id"));

        JSONObject address = app.server.table("addresses").getJSONObject(0);
        // Passes the first saved address as JSON with mode 1; the app answers by opening the
        // address form filled from it.
        bridge.selectAddress(address.toJSONString(), 1);
        app.follow();
        Activity form = app.current;
        assertEquals(ReceiptInformationActivity.class, form.getClass());
        type(R.id.txtview_detail_address, "科技园路 2 号");
        app.tap("Ok");
        JSONArray addresses = app.server.table("addresses");
        JSONObject saved = addresses.getJSONObject(addresses.size() - 1);
        assertEquals(1001, saved.getLongValue("user_id"));
        // The district comes from the address the page passed in; only the detail was typed on the
        // form.
        assertEquals("南山区", saved.getString("area"));
        assertEquals("科技园路 2 号", saved.getString("address"));
        assertTrue(form.isFinishing());
        // Saving the form tells the page through a javascript: load of addressConfirmed on the
        // same web view.
        assertTrue(loaded(page).toString(), loaded(page).contains("javascript:addressConfirmed()"));
    }

    /** A mall page's link to another site opens outside the app, so that site never gets the bridge; the mall's own links load in place. */
    @Test
    public void mallPageLinkToAnotherSiteOpensOutsideTheApp() throws Exception {
        app.launch("Mine");
        app.tap("VIP mall");
        WebView page = app.current.findViewById(R.id.webView);
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
        // Calls the screen's own WebViewClient as the web view would when the page follows a link.
        client.shouldOverrideUrlLoading(page, "https://pages.other.test/offer.html");
        app.follow();
        // A link to another site must not load in the web view; it is sent out as a browsing
        // intent instead.
        assertFalse(loaded(page).toString(), loaded(page).contains("https://pages.other.test/offer.html"));
        assertEquals("https://pages.other.test/offer.html", app.browsed().getDataString());
        client.shouldOverrideUrlLoading(page, "https://web.shop.example/h5/mall/cart.html");
        // A link on the mall's own host is loaded in place, so it is the last URL recorded.
        assertEquals("https://web.shop.example/h5/mall/cart.html", loaded(page).get(loaded(page).size() - 1));
    }

    /** Taps the link of the text view that shows this text, as a reader's finger would. */
    private void tapLink(int id, String text) throws Exception {
        // Assumes the view's text is a Spanned; plain text would throw ClassCastException.
        TextView view = app.current.findViewById(id);
        android.text.Spanned spanned = (android.text.Spanned) view.getText();
        for (android.text.style.ClickableSpan link : spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class)) {
            // Matches only a span whose covered text equals the whole given text, not a part of
            // it.
            if (text.contentEquals(spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)))) {
                // Calls the span's click handler directly, the same call a touch on it would end
                // in, then follows to any screen it opened.
                link.onClick(view);
                app.follow();
                return;
            }
        }
        throw new AssertionError("no link " + text + " in " + spanned);
    }

    @Test
    public void privacyPageOpensInTheAppAndItsPaymentIsLeftUnpaid() throws Exception {
        app.logInFromTheMineTab("ann@mail.example", "annpass");
        // An unpaid order is placed first, so the browser's bridge has a real order id to pay.
        JSONObject order = placeOrder();
        open(TiQiaLoginActivity.class);
        tapLink(R.id.agreeTipsTextView, app.current.getString(R.string.privacy_policy));
        Activity browser = app.current;
        assertEquals(CoolPlayWebBrowserActivity.class, browser.getClass());
        // The privacy link must open the in-app browser and that screen must stay open rather than
        // pass the page on and finish.
        assertFalse(browser.isFinishing());
        WebView page = browser.findViewById(R.id.webView);
        assertTrue(loaded(page).toString(), loaded(page).contains("https://h5.shopzone.example/h5/app/icontrol/privacy/privacy_policy_en.html"));
        assertFalse(app.shows("Retry"));

        // Pays through the browser page's bridge; the payment does not complete, so the app shows
        // the retry toast and calls payFailed on that page.
        bridgeOf(page).payOrder(order.getLongValue("order_id"));
        app.follow();
        assertEquals(app.current.getString(R.string.order_pay_fail_retry), ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:payFailed()", loaded(page).get(loaded(page).size() - 1));
        // The order stays at pay_status 0 after the failed bridge payment.
        assertEquals(0, ordersOf(1003).getJSONObject(ordersOf(1003).size() - 1).getIntValue("pay_status"));
    }

    /**
     * The Mine menu's charity item opens the ad page screen; its page is not on the app's own
     * host, so the screen hands it to the system browser and closes.
     */
    @Test
    public void charityAdPageFromTheMineMenuGoesToTheBrowser() throws Exception {
        app.launch("Mine", "Charity");
        // AdActivity must be opened, its page must go to the system browser, and the driver ends
        // back on BaseRemoteActivity.
        assertNotNull(app.opened(AdActivity.class));
        assertEquals("https://h5.mall.example/h5/app/icontrol/charity_v2/index.html", app.browsed().getDataString());
        assertEquals(BaseRemoteActivity.class, app.current.getClass());
    }

    @Test
    public void goodsExchangedFromTheFreeGoodsHomeBecomeAnUnpaidOrder() throws Exception {
        app.logInFromTheMineTab("13800000002", "mei2024");
        app.tap("Free goods");
        // Holds the table array itself, so the size read after Pay now only shows the new row if
        // table returns the live array, which this test relies on.
        JSONArray orders = app.server.table("orders");
        int before = orders.size();
        // The Exchange tap on the free-goods home leads straight to MallOrderPayActivity.
        app.tap("Exchange");
        assertEquals(com.ixtetro.mall.view.MallOrderPayActivity.class, app.current.getClass());
        app.tap("Pay now");
        assertEquals(before + 1, orders.size());
        JSONObject order = orders.getJSONObject(orders.size() - 1);
        assertEquals(1002, order.getLongValue("user_id"));
        // The order is shipped to the address already saved for user 1002, and it is left at
        // pay_status 0.
        assertEquals("文三路88号", order.getJSONObject("express").getString("address"));
        assertEquals(0, order.getIntValue("pay_status"));
    }

    /** The order page of goods exchanged from the free-goods home shows the saving as money. */
    @Test
    public void orderPageShowsTheSavingAsMoney() throws Exception {
        app.logInFromTheMineTab("13800000002", "mei2024");
        exchangeTheRemoteFromFreeGoods();
        assertEquals(com.ixtetro.mall.view.MallOrderPayActivity.class, app.current.getClass());
        // The saving is shown through the save_monkey string with 0.00 filled in for these goods.
        assertTrue(app.texts().toString(), app.shows(app.current.getString(R.string.save_monkey, "0.00")));
    }

    // An order paid wholly with the balance is paid, with no call to Alipay
    @Test
    public void orderPaidWhollyWithTheBalanceIsPaid() throws Exception {
        app.logInFromTheMineTab("13800000001", "remote123");
        exchangeTheRemoteFromFreeGoods();
        // Using the balance brings the amount left to pay down to zero, after which Pay now ends
        // with the success toast.
        app.tap("Use my balance");
        assertTrue(app.texts().toString(), app.shows("¥0.00"));
        app.tap("Pay now");
        assertEquals("Payment successful", ShadowToast.getTextOfLatestToast());
    }

    // The count typed in the order page's dialog is shown, and the minus button left of it lowers it
    @Test
    public void orderCountIsTypedInItsDialogAndLoweredByTheMinus() throws Exception {
        app.logInFromTheMineTab("13800000002", "mei2024");
        exchangeTheRemoteFromFreeGoods();
        // Tapping the shown count of 1 opens a dialog whose field is set directly to 3.
        app.tap("1");
        ((EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txtview_num_buy)).setText("3");
        app.tap("Ok");
        TextView count = app.current.findViewById(R.id.txtview_num_buy);
        assertEquals("3", count.getText().toString());
        // The view with id btnIncrease is the one this test expects to sit left of the count and
        // to lower it.
        View minus = app.current.findViewById(R.id.btnIncrease);
        int[] left = new int[2], right = new int[2];
        minus.getLocationOnScreen(left);
        count.getLocationOnScreen(right);
        // Compares the two views' x positions on screen, so the button must lie strictly to the
        // left of the count.
        assertTrue(left[0] < right[0]);
        app.click(minus);
        // One click lowers the count from 3 to 2.
        assertEquals("2", count.getText().toString());
    }

    /**
     * My orders' ordinary rows show no free-order controls; a void order's Invalid button tells
     * why; a received order is reviewed from My orders: scrolled to, starred, written, published.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "+zh-rCN")
    public void receivedOrderIsReviewedFromMyOrders() throws Exception {
        // the shop has voided the newer order
        JSONObject voided = app.server.table("orders").getJSONObject(1);
        // Row 1 of the orders table is marked void with a reason; row 0 is left as it is and is
        // the order reviewed below.
        voided.put("discard", true);
        voided.put("reason", "地址无法送达");
        // and an older order, for another reason
        JSONObject other = JSON.parseObject(voided.toJSONString());
        other.put("order_id", 20230100);
        other.put("order_name", "IR learning plug");
        other.getJSONArray("goods").getJSONObject(0).put("goods_name", "IR learning plug");
        other.put("reason", "商品已下架");
        // The copy gets its own id and name and is appended at the end of the table.
        app.server.table("orders").add(other);
        // the void order holds three goods
        for (String name : new String[]{"USB-C cable", "Phone stand"}) {
            // Each added goods entry is copied from the first one and renamed, leaving the voided
            // order with three goods.
            JSONObject goods = JSON.parseObject(voided.getJSONArray("goods").getJSONObject(0).toJSONString());
            goods.put("goods_name", name);
            voided.getJSONArray("goods").add(goods);
        }
        app.logInFromTheMineTab("13800000001", "remote123");
        app.tap("My order");
        Activity list = app.current;
        assertEquals(MyOrdersActivity.class, list.getClass());
        // ordinary rows, without the free row's button and timer
        assertFalse(app.texts().toString(), app.shows("Free") || app.shows("00:00"));
        // each row takes its own height: the first two show together
        assertNotNull(inRow(list.getWindow().getDecorView(), "Universal IR remote", R.id.btn_remark));
        // The row of the voided order shows an Invalid button; clicking it opens a dialog with the
        // reason from the server.
        app.click(inRow(list.getWindow().getDecorView(), "IR blaster for phones", R.id.btn_invalid));
        android.app.Dialog why = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(why != null && why.isShowing());
        assertEquals("地址无法送达", ((TextView) why.findViewById(R.id.text_reason)).getText().toString());
        // text_i_know closes the dialog, so the later check that the same dialog shows again means
        // it was shown anew.
        app.click(why.findViewById(R.id.text_i_know));
        // its Order details scroll down to the status and the total below the goods
        app.click(inRow(list.getWindow().getDecorView(), "IR blaster for phones", R.id.llayout_content));
        Activity details = app.current;
        assertEquals(GeneratedOrderInfoActivity.class, details.getClass());
        View page = details.findViewById(R.id.txtview_pay);
        // Walks up from the total's view to the nearest ScrollView ancestor, or to null if there
        // is none.
        while (page != null && !(page instanceof android.widget.ScrollView)) {
            page = page.getParent() instanceof View ? (View) page.getParent() : null;
        }
        assertNotNull("Order details do not scroll", page);
        // Scrolls far past the goods; the three status and total views must then have height and a
        // visible rectangle on screen.
        page.scrollBy(0, 5000);
        app.follow();
        for (int id : new int[]{R.id.txtview_order_status, R.id.txtview_status_desc, R.id.txtview_pay}) {
            TextView shown = details.findViewById(id);
            assertTrue(shown.getText() + " " + shown.getHeight(), shown.getHeight() > 0 && shown.getGlobalVisibleRect(new android.graphics.Rect()));
        }
        assertEquals(details.getString(R.string.order_status_discard), ((TextView) details.findViewById(R.id.txtview_order_status)).getText().toString());
        // Back leaves the details, and the driver is pointed at the list again by hand.
        app.back();
        app.current = list;
        // The received order and the older void one are below the screen's end: scroll down to them.
        androidx.recyclerview.widget.RecyclerView rows = recyclerIn(list.getWindow().getDecorView());
        // Scrolls the list so the older void order and the received order come into view.
        rows.scrollBy(0, 2000);
        app.follow();
        app.click(inRow(list.getWindow().getDecorView(), "IR learning plug", R.id.btn_invalid));
        // The reference to the first dialog is reused, so the test relies on the screen showing
        // the same Dialog object again with the new reason.
        assertTrue(why.isShowing());
        assertEquals("商品已下架", ((TextView) why.findViewById(R.id.text_reason)).getText().toString());
        app.click(why.findViewById(R.id.text_i_know));
        assertNotNull(app.texts().toString(), inRow(list.getWindow().getDecorView(), "Universal IR remote", R.id.btn_remark));
        app.click(inRow(list.getWindow().getDecorView(), "Universal IR remote", R.id.btn_remark));
        Activity review = app.current;
        assertEquals(CommentActivity.class, review.getClass());
        // the five stars the review starts at are shown
        assertEquals(5f, ((android.widget.RatingBar) review.findViewById(R.id.ratingbar)).getRating(), 0f);
        ((android.widget.RatingBar) review.findViewById(R.id.ratingbar)).setRating(4);
        type(R.id.editview_remark, "好用，一周就到了");
        app.tap("Publish");
        JSONArray comments = app.server.table("comments");
        JSONObject comment = comments.getJSONObject(comments.size() - 1);
        assertEquals("好用，一周就到了", comment.getString("comment"));
        assertEquals(4, comment.getIntValue("rank"));
        assertEquals(comment.getLongValue("id"), app.server.table("orders").getJSONObject(0).getLongValue("comment_id"));
        app.tap(review.getString(R.string.public_ok));
        assertTrue(review.isFinishing());
        // The review screen must finish with result code 10000; follow then lets My orders handle
        // that result.
        assertEquals(10000, shadowOf(review).getResultCode());
        app.follow();
        // the reviewed row says so
        TextView done = (TextView) inRow(list.getWindow().getDecorView(), "Universal IR remote", R.id.txtview_order_done);
        assertTrue(done.isShown());
        // After the review the row must show has_commented in place of the Remark button.
        assertEquals(review.getString(R.string.has_commented), done.getText().toString());
        // and Back, above the list, leaves My orders
        app.click(list.findViewById(R.id.rlayout_left_btn));
        assertTrue(list.isFinishing());
    }

    @Test
    public void taskPageFromTheMineMenuSavesTheAddressItAsksFor() throws Exception {
        app.logInFromTheMineTab("13800000001", "remote123");
        app.tap("Tasks");
        Activity tasks = app.current;
        assertEquals(com.elnotra.task.TaskMainActivity.class, tasks.getClass());
        WebView page = tasks.findViewById(R.id.webView);
        // The Tasks entry must open TaskMainActivity with the old-user task page loaded and no
        // Retry shown.
        assertTrue(loaded(page).toString(), loaded(page).contains("https://h5.mall.example/h5/tasks/old_user_tasks.html"));
        assertFalse(app.texts().toString(), app.shows("Retry"));

        JSONObject address = app.server.table("addresses").getJSONObject(0);
        // The task page's bridge takes the same selectAddress call as the mall page and opens the
        // same form.
        bridgeOf(page).selectAddress(address.toJSONString(), 1);
        app.follow();
        Activity form = app.current;
        assertEquals(ReceiptInformationActivity.class, form.getClass());
        type(R.id.txtview_detail_address, "科技园路 3 号");
        app.tap("Ok");
        JSONArray addresses = app.server.table("addresses");
        assertEquals("科技园路 3 号", addresses.getJSONObject(addresses.size() - 1).getString("address"));
        // Saving the form calls addressConfirmed on the task page's web view.
        assertTrue(loaded(page).toString(), loaded(page).contains("javascript:addressConfirmed()"));
    }

    /** The task page's file input opens the picker, and the file picked there reaches the page. */
    @Test
    public void taskPageFileInputGetsThePickedFile() throws Exception {
        app.logInFromTheMineTab("13800000001", "remote123");
        Activity tasks = app.tap("Tasks");
        WebView page = tasks.findViewById(R.id.webView);
        // A one-element array holds the value, because the lambda below can only assign to an
        // effectively final variable.
        final android.net.Uri[][] picked = {null};
        // Calls the page's WebChromeClient as a file input would; it must return true, meaning it
        // took over the chooser. Its params are null.
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, value -> picked[0] = value, null));
        // The picker intent is the next activity the task screen started for a result.
        Intent pick = shadowOf(tasks).getNextStartedActivityForResult().intent;
        // Delivers a RESULT_OK result with a content URI to that picker request.
        shadowOf(tasks).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/picker/0/2")));
        app.follow();
        // The callback must have received that URI as the first element of its array.
        assertEquals("content://media/picker/0/2", picked[0][0].toString());
    }

    /** A task page that had the user install an app is told when that app is installed, and of no other. */
    @Test
    public void taskChildPageIsToldWhenItsAppIsInstalled() throws Exception {
        app.launch("Mine");
        // The task page's address is passed in the intent_param_url extra, and the child screen
        // must load exactly that URL.
        app.open(new Intent(app.current, com.ixtetro.task.old.child.OldTaskChildActivity.class)
                .putExtra("intent_param_url", "https://h5.mall.example/h5/tasks/install_task.html?id=7"));
        com.ixtetro.task.old.child.OldTaskChildActivity child = (com.ixtetro.task.old.child.OldTaskChildActivity) app.current;
        WebView page = child.findViewById(R.id.webView);
        assertTrue(loaded(page).toString(), loaded(page).contains("https://h5.mall.example/h5/tasks/install_task.html?id=7"));
        // The page's task names the app it has the user install.
        child.setPackageName("com.example.game");
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        // Sends an install of some other package first, then the named one, so the check below can
        // tell whether other installs reach the page.
        application.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.other")));
        application.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.game")));
        app.follow();
        java.util.List<String> calls = new java.util.ArrayList<>();
        for (String url : loaded(page)) {
            // Keeps only the recorded loads that call installOK, whatever arguments they carry.
            if (url.startsWith("javascript:installOK")) {
                calls.add(url);
            }
        }
        // Exactly one call, for the named package, with the name passed inside double quotes.
        assertEquals(java.util.Collections.singletonList("javascript:installOK(\"com.example.game\")"), calls);
    }

    /** A picture of the page that fails leaves the page shown; the page failing shows Retry, which loads it again. */
    @Test
    public void mallPageThatFailsShowsRetryWhichLoadsItAgain() throws Exception {
        app.launch("Mine");
        app.tap("VIP mall");
        Activity mall = app.current;
        WebView page = mall.findViewById(R.id.webView);
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
        // Uses the four-argument onReceivedError that carries the failing URL; the failing URL
        // here is a picture, not the page.
        client.onReceivedError(page, android.webkit.WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://img.shop.example/banner.png");
        // A failed picture must leave the page shown, with no Retry.
        assertFalse(app.shows("Retry"));
        client.onReceivedError(page, android.webkit.WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://h5.shop.example/h5/mall/vip.html");
        // When the page itself fails, the web view is hidden and the web_load_error text is shown.
        assertEquals(View.GONE, page.getVisibility());
        assertTrue(app.shows(mall.getString(R.string.web_load_error)));
        // Retry must hide the error, show the web view again, and reload the mall page, which is
        // then the last URL recorded.
        app.tap("Retry");
        assertFalse(app.shows("Retry"));
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("https://h5.shop.example/h5/mall/vip.html", loaded(page).get(loaded(page).size() - 1));
    }
}
