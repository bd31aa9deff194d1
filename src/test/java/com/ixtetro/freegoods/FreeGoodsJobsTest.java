package com.ixtetro.freegoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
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
import com.ixtetro.main.MineMainFragment;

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
        // The data manager keeps the client of the first test's application, which outlives it.
        java.lang.reflect.Field instance = com.ixtetro.freegoods.data.FreeGoodsDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stop() {
        app.close();
    }

    private void type(int id, String text) {
        ((EditText) app.current.findViewById(id)).setText(text);
    }

    /** Logs in from the Mine tab, starts the app again and opens the free goods from the Mine menu. */
    private void openFreeGoods(String account, String password) throws Exception {
        app.launch("Mine");
        app.click(R.id.layoutUser);
        type(R.id.editText_tiqia_login_email, account);
        type(R.id.editText_tiqia_login_password, password);
        ((CheckBox) app.current.findViewById(R.id.agreeTipsCheckBox)).setChecked(true);
        app.click(R.id.btn_tiqia_login);
        assertNotNull(VariableManager.getInstance().getCurrentUser());
        app.stop();
        app.launch("Mine");
        // The Mine menu's free-goods item.
        tapMineMenu(10);
        assertEquals(FreeGoodsActivity.class, app.current.getClass());
    }

    /** Taps an item of the shown Mine tab's menu, by the position its menu passes. */
    private void tapMineMenu(int position) throws Exception {
        for (Fragment f : ((FragmentActivity) app.current).getSupportFragmentManager().getFragments()) {
            if (f instanceof MineMainFragment) {
                ((MineMainFragment) f).onMenuItemClick(position);
            }
        }
        app.follow();
    }

    private void deliverResult(Activity from, Activity to) throws Exception {
        shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        app.current = to;
        app.follow();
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
        app.click(R.id.layoutMyDuobao);
        Activity joined = app.current;
        assertEquals(MyJoinFreeGoodsIssuesActivity.class, joined.getClass());
        assertTrue(app.texts().toString(), app.shows("Won"));
        app.tap("Won");
        Activity form = app.current;
        assertEquals(ReceiptInformationActivity.class, form.getClass());
        app.click(R.id.btn_ok);
        assertTrue(form.isFinishing());
        deliverResult(form, joined);
        JSONArray orders = app.server.table("orders");
        JSONObject order = orders.getJSONObject(orders.size() - 1);
        assertEquals(1001, order.getLongValue("user_id"));
        assertEquals("Wi-Fi smart plug", order.getString("order_name"));
        assertEquals(MyOrdersActivity.class, app.current.getClass());
        JSONArray joins = app.server.table("free_joins");
        assertTrue(joins.getJSONObject(0).getBooleanValue("accepted"));
    }

    @Test
    public void myTicketsListsTheUsersTickets() throws Exception {
        openFreeGoods("13800000001", "remote123");
        app.current.startActivity(new Intent(app.current, MyTicketsActivity.class));
        app.follow();
        assertTrue(app.texts().toString(), app.shows("Ticket 2"));
        assertTrue(app.shows("Valid"));
        assertTrue(app.shows("Used"));
    }

    @Test
    public void issueDetailOpensFromTheHomeList() throws Exception {
        openFreeGoods("13800000001", "remote123");
        app.tap("Right btn");
        assertEquals(FreeGoodsDetailActivity.class, app.current.getClass());
        // The plug's running issue.
        assertTrue(app.texts().toString(), app.shows("DB2024040001"));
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
        tapMineMenu(17);
        assertTrue(app.visible(FreeMainFragment.class));
        // The server's lucky draw block: 120 joined this period, shown as 3000 more.
        android.view.View count = AppDriver.findByText(app.current.getWindow().getDecorView(), "Num of user join 3120");
        assertNotNull(app.texts().toString(), count);
        ((android.view.View) count.getParent()).findViewById(R.id.img_product).performClick();
        Intent page = shadowOf(app.current.getApplication()).peekNextStartedActivity();
        assertEquals("https://h5.shop.example/h5/FreeOrder/lucky_draw.html", page.getDataString());
    }
}
