package com.ixtetro.freegoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.ixtetro.freegoods.view.GetFreeGoodsTicketsActivity;
import com.ixtetro.icontrol.PhotoSelectActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.shadows.ShadowDialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.util.VariableManager;
import com.ixtetro.freegoods.view.FreeGoodsActivity;
import com.ixtetro.freegoods.view.FreeGoodsDetailActivity;
import com.ixtetro.freegoods.view.MyJoinFreeGoodsIssuesActivity;
import com.ixtetro.freegoods.view.MyTicketsActivity;
import com.ixtetro.icontrol.AppDriver;
import com.ixtetro.icontrol.MyOrdersActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.ReceiptInformationActivity;
import com.ixtetro.main.FreeMainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The free goods from the Mine tab's free-goods entry, against the stand-in server: the goods
 * home with the balance, the issues joined with a won prize claimed into an order, the user's
 * tickets and an issue's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeGoodsJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver(false);
        VariableManager.getInstance().logoutAndClear();
    }

    @After
    public void stop() {
        app.close();
    }

    /** Logs in from the Mine tab, starts the app again and opens the free goods from the Mine menu. */
    private void openFreeGoods(String account, String password) throws Exception {
        app.logInFromTheMineTab(account, password);
        app.tap("Free goods");
        assertEquals(FreeGoodsActivity.class, app.current.getClass());
    }


    @Test
    public void homeShowsTheGoodsOfThePeriodAndTheBalance() throws Exception {
        openFreeGoods("13800000001", "remote123");
        assertTrue(app.texts().toString(), app.shows("Wi-Fi smart plug"));
        assertTrue(app.shows("Universal IR remote"));
        assertTrue(app.shows("12.5"));
    }

    @Test
    public void wonPrizeIsClaimedWithTheAddressIntoAnOrder() throws Exception {
        openFreeGoods("13800000001", "remote123");
        app.tap("My free goods");
        Activity joined = app.current;
        assertEquals(MyJoinFreeGoodsIssuesActivity.class, joined.getClass());
        assertTrue(app.texts().toString(), app.shows("Won"));
        app.tap("Won");
        Activity form = app.current;
        assertEquals(ReceiptInformationActivity.class, form.getClass());
        app.tap("Ok");
        assertTrue(form.isFinishing());
        JSONArray orders = app.server.table("orders");
        JSONObject order = orders.getJSONObject(orders.size() - 1);
        assertEquals(1001, order.getLongValue("user_id"));
        assertEquals("Wi-Fi smart plug", order.getString("order_name"));
        assertEquals(MyOrdersActivity.class, app.current.getClass());
        JSONArray joins = app.server.table("free_joins");
        assertTrue(joins.getJSONObject(0).getBooleanValue("accepted"));
    }

    /** A prize claimed from the main screen's celebration with the saved address shows in My orders with its goods. */
    @Test
    public void prizeClaimedFromTheCelebrationShowsInMyOrders() throws Exception {
        app.logInFromTheMineTab("13800000001", "remote123");
        app.tap("Claim the prize");
        assertEquals(ReceiptInformationActivity.class, app.current.getClass());
        app.tap("Ok");
        assertEquals(MyOrdersActivity.class, app.current.getClass());
        assertTrue(app.texts().toString(), app.shows("Wi-Fi smart plug"));
        assertFalse(app.texts().toString(), app.texts().toString().contains("null"));
        // ordinary rows, without the free row's button and timer
        assertFalse(app.texts().toString(), app.shows("Free") || app.shows("00:00"));
    }

    @Test
    public void issueDetailOpensFromTheHomeList() throws Exception {
        openFreeGoods("13800000001", "remote123");
        app.tap("Details");
        assertEquals(FreeGoodsDetailActivity.class, app.current.getClass());
        // The plug's running issue.
        assertTrue(app.texts().toString(), app.shows("DB2024040001"));
    }
    /**
     * Of the issues joined, the drawn one the user lost shows so; the prize won is claimed
     * with the address typed for it, and its order goes there.
     */
    @Test
    public void lostIssueShowsSoAndTheWonPrizesOrderGoesToTheAddressGiven() throws Exception {
        openFreeGoods("13800000001", "remote123");
        app.tap("My free goods");
        assertTrue(app.texts().toString(), app.shows(app.current.getString(R.string.adapter_issue_lost)));
        assertTrue(app.shows("Waiting for the draw"));
        app.tap("Won");
        ((EditText) app.current.findViewById(R.id.txtview_detail_address)).setText("Keji Road 2, Block B");
        app.tap("Ok");
        JSONArray orders = app.server.table("orders");
        JSONObject order = orders.getJSONObject(orders.size() - 1);
        assertEquals("Wi-Fi smart plug", order.getString("order_name"));
        assertEquals("Keji Road 2, Block B", order.getJSONObject("express").getString("address"));
    }

    /** My tickets, tapped on the free-goods home, lists the user's tickets. */
    @Test
    public void myTicketsOpensFromTheFreeGoodsHome() throws Exception {
        openFreeGoods("13800000001", "remote123");
        app.tap(app.current.getString(R.string.my_tickets));
        assertEquals(MyTicketsActivity.class, app.current.getClass());
        assertTrue(app.texts().toString(), app.shows("Ticket 2"));
        assertTrue(app.shows("Valid"));
        assertTrue(app.shows("Used"));
    }

    /** Taps the detail button of the free-goods home's row of these goods. */
    private void openIssueOf(String goods) throws Exception {
        android.widget.ListView list = app.current.findViewById(R.id.listview);
        assertTrue("no row of " + goods + ": " + app.texts(), AppDriver.until(() -> AppDriver.rowOf(list, goods) != null));
        app.click(AppDriver.rowOf(list, goods).findViewById(R.id.rightBtn));
    }

    /**
     * An issue still running shows its goods and who joined it; one drawn meanwhile shows its
     * winning number, not the number the user holds.
     */
    @Test
    public void issueDetailShowsItsGoodsAndWhoJoinedOrTheWinningNumber() throws Exception {
        openFreeGoods("13800000001", "remote123");
        openIssueOf("Wi-Fi smart plug");
        assertEquals(FreeGoodsDetailActivity.class, app.current.getClass());
        assertTrue(app.texts().toString(), app.shows("Switch and time any socket from the phone"));
        assertTrue(app.shows("Han Meimei"));
        app.back();
        // the remote's issue, where Li Lei holds 10000041, is drawn for another number
        for (Object o : app.server.table("free_issues")) {
            if ("DB2024040002".equals(((JSONObject) o).getString("number"))) {
                ((JSONObject) o).put("status", 1);
                ((JSONObject) o).put("lucky_no", "10000042");
            }
        }
        openIssueOf("Universal IR remote");
        assertTrue(app.texts().toString(), app.shows(app.current.getString(R.string.lucky_num_for_the_goods, "10000042")));
    }

    /** A running issue's page that failed to reload shows its goods again once a later reload finds them. */
    @Test
    public void issuePageThatFailedToReloadShowsItsGoodsAgain() throws Exception {
        openFreeGoods("13800000001", "remote123");
        openIssueOf("Wi-Fi smart plug");
        Activity detail = app.current;
        JSONObject issue = null;
        for (Object o : app.server.table("free_issues")) {
            if ("DB2024040001".equals(((JSONObject) o).getString("number"))) {
                issue = (JSONObject) o;
            }
        }
        app.server.table("free_issues").remove(issue);
        app.leaveAndReturn();
        assertEquals(View.GONE, detail.findViewById(R.id.fragmentContainer).getVisibility());
        app.server.table("free_issues").add(issue);
        app.leaveAndReturn();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fragmentContainer).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.layout_no_data).getVisibility());
    }

    /** "Buy again" on a lost issue of My free goods opens the issue running for its goods. */
    @Test
    public void buyAgainOnALostIssueOpensTheIssueRunningForItsGoods() throws Exception {
        openFreeGoods("13800000001", "remote123");
        app.tap("My free goods");
        app.tap(app.current.getString(R.string.adapter_issue_lost));
        assertEquals(FreeGoodsDetailActivity.class, app.current.getClass());
        assertTrue(app.texts().toString(), app.shows("DB2024040002"));
    }

    /** The server draws this issue and opens the next one of its goods under the new number. */
    private void drawAndOpenNext(String number, String next) {
        for (Object o : app.server.table("free_issues")) {
            if (number.equals(((JSONObject) o).getString("number"))) {
                JSONObject open = JSONObject.parseObject(((JSONObject) o).toJSONString());
                open.put("number", next);
                ((JSONObject) o).put("status", 1);
                ((JSONObject) o).put("lucky_no", "10000042");
                app.server.table("free_issues").add(open);
                return;
            }
        }
    }

    /** A drawn issue's page joins the next issue of its goods. */
    @Test
    public void drawnIssueJoinsTheNextIssueOfItsGoods() throws Exception {
        openFreeGoods("13800000001", "remote123");
        drawAndOpenNext("DB2024040002", "DB2024050002");
        openIssueOf("Universal IR remote");
        app.tap("Join the next issue");
        assertTrue(app.texts().toString(), app.shows("DB2024050002"));
    }

    /** A running issue's page, its issue drawn meanwhile, joins the next issue of its goods. */
    @Test
    public void runningIssueJoinsTheNextIssueOfItsGoods() throws Exception {
        openFreeGoods("13800000001", "remote123");
        openIssueOf("Wi-Fi smart plug");
        drawAndOpenNext("DB2024040001", "DB2024050001");
        app.tap("Join the next issue");
        assertTrue(app.texts().toString(), app.shows("DB2024050001"));
    }

    @Test
    public void drawnIssueShowsTheWinningNumber() throws Exception {
        openFreeGoods("13800000001", "remote123");
        app.current.startActivity(new Intent(app.current, FreeGoodsDetailActivity.class).putExtra("freeGoodsNum", "DB2024030001"));
        app.follow();
        assertTrue(app.texts().toString(), String.join("|", app.texts()).contains("10000021"));
    }

    @Test
    public void participantsOfThePeriodAreListed() throws Exception {
        openFreeGoods("13800000001", "remote123");
        app.current.startActivity(new Intent(app.current, com.ixtetro.freegoods.view.ParticipantsActivity.class).putExtra("freeGoodsNum", "DB2024030001"));
        app.follow();
        assertTrue(app.texts().toString(), String.join("|", app.texts()).contains("Han Meimei"));
    }

    @Test
    public void freeTabFromTheMineMenuShowsTheLuckyDrawWithItsJoinCountAndOpensIt() throws Exception {
        app.launch("Mine");
        app.tap("Free products");
        assertTrue(app.visible(FreeMainFragment.class));
        // The server's lucky draw block: 120 joined this period, shown as 3000 more.
        android.view.View count = AppDriver.findByText(app.current.getWindow().getDecorView(), "3120 joined");
        assertNotNull(app.texts().toString(), count);
        app.click(((android.view.View) count.getParent()).findViewById(R.id.img_product));
        Intent page = app.intents.get(app.intents.size() - 1);
        assertEquals("https://h5.shop.example/h5/FreeOrder/lucky_draw.html", page.getDataString());
    }

    /** A screenshot task done earns a ticket on the server, counted on the page and listed in My tickets. */
    @Test
    public void screenshotTaskDoneEarnsATicket() throws Exception {
        // The page's banners turn every 4 s, so the driver never sees the app quiet: each step
        // waits for the stand-in's answers for a shorter while than the driver's default.
        System.setProperty("settle", "2500");
        try {
            earnTicketByScreenshots();
        } finally {
            System.clearProperty("settle");
        }
    }

    private void earnTicketByScreenshots() throws Exception {
        app.logIn("13800000001", "remote123");
        app.launch("Mine");
        app.tap("Free products");
        // The free tab's server block that names the tickets page.
        androidx.recyclerview.widget.RecyclerView products = app.current.findViewById(R.id.recycler_products);
        AppDriver.until(() -> products.getChildCount() > 1);
        app.click(products.getChildAt(1).findViewById(R.id.img_product));
        Activity tasks = app.current;
        assertEquals(GetFreeGoodsTicketsActivity.class, tasks.getClass());
        assertTrue(app.texts().toString(), app.shows("1.0"));

        android.view.View row = AppDriver.findByText(tasks.getWindow().getDecorView(), "Upload two screenshots of your review in the app store");
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (android.view.View) row.getParent();
        }
        app.click(row.findViewById(R.id.txt_row_state));
        shadowOf(tasks.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.tap("Start");
        app.tap("Ok");
        assertEquals(PhotoSelectActivity.class, app.current.getClass());
        java.util.List<Uri> shots = new java.util.ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File shot = new File(tasks.getCacheDir(), "shot" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(shot)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shots.add(Uri.fromFile(shot));
        }
        ClipData clip = ClipData.newRawUri("", shots.get(0));
        clip.addItem(new ClipData.Item(shots.get(1)));
        Intent pick = new ActivityResultContracts.PickMultipleVisualMedia(5).createIntent(app.current, new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(app.current).receiveResult(pick, Activity.RESULT_OK, picked);
        app.follow();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_upload_name)).setText("Li Lei");
        app.tap("Upload the screenshots");

        JSONArray tickets = app.server.table("free_tickets");
        JSONObject earned = tickets.getJSONObject(tickets.size() - 1);
        assertEquals(1001, earned.getLongValue("user_id"));
        assertEquals(2, earned.getLongValue("task_id"));
        assertEquals(2, earned.getJSONArray("pictures").size());
        assertTrue(app.texts().toString(), app.shows("2.0"));
        app.open(new Intent(tasks, MyTicketsActivity.class));
        assertTrue(app.texts().toString(), app.shows("Ticket 4"));
    }

    /**
     * The personal ads the start loaded from the server, in their grid; an ad tapped opens its
     * link. No screen holds the grid, so the test hosts it.
     */
    @Test
    public void personalAdTappedOpensItsLink() throws Exception {
        app.launch();
        FragmentActivity host = org.robolectric.Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, com.elnotra.view.fragment.PersonalAdAllFragment.newInstance()).commitNow();
        app.current = host;
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(app.texts().toString(), app.shows("遥控器配件"));
        ((android.view.View) AppDriver.findByText(host.getWindow().getDecorView(), "空调清洗").getParent()).performClick();
        Intent page = shadowOf(host.getApplication()).peekNextStartedActivity();
        assertEquals("https://example.com/shop/2", page.getDataString());
    }
}
