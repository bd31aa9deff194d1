/*
 * Takes one account through its whole life against a StubServer on a free port. A verify code is
 * sent and read back from the server's verify_codes table, then registration is refused with a
 * wrong code and accepted with the right one. Login is refused with a wrong password and accepted
 * with the right one. An address is then added, an order is created with it and cancelled, and the
 * order's status is read back. Each client answers through a callback, so every step stores its
 * answer in an AtomicReference and polls for it before the next step.
 */
package com.ixtetro.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSONArray;
import com.ixtetro.mall.entity.Order;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.task.entity.ReceiptAddress;
import com.ixtetro.icontrol.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import account.SmsClient;
import stubserver.StubServer;

/**
 * Registers with a verify code, logs in with a right and a wrong password, and orders goods and
 * cancels the order, all against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountOrderClientsTest {

    private StubServer server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port, so the real URL is known only now. It is stored under
        // server_url before any client is built.
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the setting is in place before the test body runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server_url", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Turns a false from AppDriver.until into a failure with this message, rather than a null
        // read in a later step.
        assertTrue("no answer from the stand-in server", AppDriver.until(done));
    }

    /**
     * Scans verify_codes in order and returns the code of the first row whose target matches, or
     * null when no code was sent to it.
     */
    private String codeSentTo(String target) {
        JSONArray codes = server.table("verify_codes");
        for (int i = 0; i < codes.size(); i++) {
            if (target.equals(codes.getJSONObject(i).getString("target"))) {
                return codes.getJSONObject(i).getString("code");
            }
        }
        return null;
    }

    @Test
    public void registerLoginOrderAndCancel() throws Exception {
        String phone = "13900000077";
        LoginClient loginClient = new LoginClient(context);

        AtomicReference<Integer> sent = new AtomicReference<>();
        // The boolean is passed as false, and the code given to the callback must be 0 for the
        // step to pass.
        loginClient.sendVerifyCode(phone, false, sent::set);
        await(() -> sent.get() != null);
        assertEquals(0, (int) sent.get());
        String code = codeSentTo(phone);
        assertNotNull(code);

        AtomicReference<Integer> wrong = new AtomicReference<>();
        // Picks a code sure to differ from the real one: if the server sent 0000, 1111 is used,
        // otherwise 0000.
        String wrongCode = code.equals("0000") ? "1111" : "0000";
        SmsClient.register(phone, "Zhang San", "secret77", wrongCode, wrong::set);
        await(() -> wrong.get() != null);
        // The wrong code must be refused with 21039 before the right one is tried, so the
        // registration below is the first to succeed.
        assertEquals(21039, (int) wrong.get());

        AtomicReference<Integer> registered = new AtomicReference<>();
        SmsClient.register(phone, "Zhang San", "secret77", code, registered::set);
        await(() -> registered.get() != null);
        assertEquals(0, (int) registered.get());

        AtomicReference<Integer> badLogin = new AtomicReference<>();
        // Logs in by phone with the second argument empty. A refused login must give no user and
        // code 2002.
        loginClient.login(phone, "", "not-the-password", "client-1", (c, msg, user) -> {
            assertNull(user);
            badLogin.set(c);
        });
        await(() -> badLogin.get() != null);
        assertEquals(2002, (int) badLogin.get());

        AtomicReference<UserInfo> loggedIn = new AtomicReference<>();
        loginClient.login(phone, "", "secret77", "client-1", (c, msg, user) -> {
            assertEquals(0, c);
            loggedIn.set(user);
        });
        await(() -> loggedIn.get() != null);
        UserInfo user = loggedIn.get();
        assertEquals("Zhang San", user.getName());
        assertNotNull(user.getToken());
        // Saving the user must leave LoginClient.getInstance holding the same token, which the
        // next line checks.
        LoginClient.saveUserInfo(user, context);
        assertEquals(user.getToken(), LoginClient.getInstance(context).getToken());

        ReceiptAddress address = new ReceiptAddress();
        address.setUser_id(user.getId());
        address.setName("Zhang San");
        address.setPhone(phone);
        address.setProvince("广东省");
        address.setCity("广州市");
        address.setArea("天河区");
        address.setAddress("天河路 2 号");
        AtomicReference<Long> addressId = new AtomicReference<>();
        // The address takes the user's id from login, and the order below needs the address's new
        // id.
        new AccountClient(context).addAddress(address, (c, id) -> {
            assertEquals(0, c);
            addressId.set(id);
        });
        await(() -> addressId.get() != null);

        OrderClient orderClient = new OrderClient(context);
        AtomicReference<Order> created = new AtomicReference<>();
        // An order for 9.9 with the new address; the returned order's money must match the 9.9
        // sent, within 0.001.
        orderClient.loadOrderCreated(0, 0, 9.9, user.getId(), 10000001L, 1, addressId.get(), "", (c, order) -> {
            assertEquals(0, c);
            created.set(order);
        });
        await(() -> created.get() != null);
        assertEquals(9.9, created.get().getMoney(), 0.001);

        AtomicReference<Integer> cancelled = new AtomicReference<>();
        // Cancels by the order id that the server returned on creation.
        orderClient.cancelOrder(user.getId(), created.get().getOrder_id(), cancelled::set);
        await(() -> cancelled.get() != null);
        assertEquals(0, (int) cancelled.get());

        AtomicReference<Integer> status = new AtomicReference<>();
        orderClient.loadIntegerById(created.get().getOrder_id(), (c, value) -> status.set(value));
        await(() -> status.get() != null);
        // Once cancelled, the status read back for the order must be 4.
        assertEquals(4, (int) status.get());
    }
}
