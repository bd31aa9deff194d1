/*
 * Stand-in server: the shop routes of OrderClient ("order/...").
 * Goods (table goods) and their comments (comments); orders (orders) that are created against the
 * goods' stock and the user's mall account, paid, cancelled, deleted, confirmed and commented;
 * the prepay orders and signed order strings the payment services are handed; the mall accounts
 * (accounts: U-money, red-pocket money, gold sand, gold score, coins); who exchanged what
 * (exchange_records); free orders and the zero-price buy (free_orders, free_activities,
 * zero_buy_records); the daily red pocket (red_pockets, red_pocket_records); red-packet passwords
 * (red_packet_pwds); free-goods draws (duobao_orders); the free page (free_blocks, app_stores);
 * health products (mall_products). shop_config holds the shop's settings.
 *
 * The DeviceCallback routes take the client's generic argument names; each says what they mean
 * here.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

final class OrderRoutes {

    static final int RED_POCKET_OK = 10000;
    static final int NO_SUCH = 21001;
    static final int WRONG_STATE = 21023;
    static final int ENDED = 17000;
    static final int SOLD_OUT = 17001;
    static final int TOO_OFTEN = 17004;
    static final int WRONG_AMOUNT = 17006;
    static final int NO_GOLD = 17007;
    static final int NO_COINS = 10901;
    static final int HAD_IT = 16003;
    static final int NO_FREE_ORDER = 1;

    static final int UNPAID = 0;
    static final int PAID = 1;
    static final int OUT_OF_DATE = 3;
    static final int CANCELLED = 4;

    /** Unpaid orders run out of date after this long. */
    private static final long PAY_TIME_MILLIS = 30 * 60 * 1000L;
    /** More unpaid orders than this within a minute are refused. */
    private static final int ORDERS_PER_MINUTE = 3;
    private static final int COMMENTS_PAGE = 10;
    private static final int HISTORY_PAGE = 20;

    private static final String WECHAT_APP_ID = "wxstandin0000001";
    private static final String WECHAT_PARTNER_ID = "1900000109";
    private static final String ALIPAY_APP_ID = "2021000000000001";
    private static final String SIGN_KEY = "stand-in-shop-key";

    private final StubServer server;
    private final Random random = new Random();

    private OrderRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        OrderRoutes r = new OrderRoutes(server);
        // tickets earned by tasks
        server.route("order/loadTicketTasks", r::loadTicketTasks);
        server.route("order/submitTaskPictures", b -> r.completeTask(b, true));
        server.route("order/reportTaskShare", b -> r.completeTask(b, false));
        // mall account
        server.route("order/getAccountInfo", r::account);
        server.route("order/loadAccount", r::account);
        server.route("order/queryAccount", r::account);
        server.route("order/queryMallAccount", r::account);
        server.route("order/loadMallAccount", r::account);
        server.route("order/getGoldSand", b -> r.accountField(b, "sand"));
        server.route("order/queryRemoteCount", b -> r.accountField(b, "remote_count"));
        server.route("order/getDailyRedPocket", r::getDailyRedPocket);
        // goods
        server.route("order/loadGoodsListListener", r::goodsOfType);
        server.route("order/loadComments", r::loadComments);
        server.route("order/getExchangeHistory", r::getExchangeHistory);
        server.route("order/loadHistory", r::loadHistory);
        server.route("order/getMallProducts", r::mallProducts);
        server.route("order/loadProducts", r::mallProducts);
        // orders
        server.route("order/loadOrderFees", r::orderFees);
        server.route("order/loadOrderCreated", b -> r.createOrder(b, false));
        server.route("order/loadPrePayDetail", b -> r.createOrder(b, true));
        server.route("order/loadPayParams", r::loadPayParams);
        server.route("order/loadStringIdWithAmount", r::alipayOrderString);
        server.route("order/loadIntegerById", r::payStatus);
        server.route("order/loadMallOrder", r::loadMallOrder);
        server.route("order/loadMallOrderList", r::loadMallOrderList);
        server.route("order/loadPayOrder", r::loadPayOrder);
        server.route("order/cancelOrder", b -> r.cancel(b.getLongValue("order_id"), b.getLongValue("user_id")));
        server.route("order/cancelById", b -> r.cancel(b.getLongValue("id"), -1));
        server.route("order/deleteOrder", b -> r.delete(b.getLongValue("order_id"), b.getLongValue("user_id")));
        server.route("order/removeById", b -> r.delete(b.getLongValue("id"), -1));
        server.route("order/confirmReceipt", b -> r.confirm(b.getLongValue("order_id")));
        server.route("order/confirmOrder", b -> r.confirm(b.getLongValue("order_id")));
        server.route("order/confirmById", b -> r.confirm(b.getLongValue("id")));
        server.route("order/commentOrder", r::commentOrder);
        server.route("order/checkOrderStatus", b -> StubServer.ok(r.hasPaidOrder(b.getLongValue("user_id"))));
        server.route("order/fetchBoughtInfo", r::boughtInfo);
        server.route("order/getBoughtInfo", r::boughtInfo);
        // free orders, zero-price buy, red packets, draws, free page
        server.route("order/checkFreeOrder", r::checkFreeOrder);
        server.route("order/loadFreeActivity", r::loadFreeActivity);
        server.route("order/queryCoinCount", r::queryCoinCount);
        server.route("order/activateFreeOrder", r::activateFreeOrder);
        server.route("order/activeZeroBuy", r::activeZeroBuy);
        server.route("order/fetchMallOrders", r::fetchMallOrders);
        server.route("order/loadDuobaoOrders", r::loadDuobaoOrders);
        server.route("order/loadFreeBlocks", r::loadFreeBlocks);
    }

    private JSONObject config() {
        JSONArray c = server.table("shop_config");
        return c.isEmpty() ? new JSONObject() : c.getJSONObject(0);
    }

    private static double money(double value) {
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    // ---- mall account ----

    private JSONObject account(JSONObject b) {
        JSONObject a = AccountRoutes.account(server, b.getLongValue("user_id"));
        if (a == null) {
            return StubServer.answer(LoginRoutes.NOT_LOGGED_IN, "no such user", null);
        }
        JSONObject o = new JSONObject();
        for (String key : new String[]{"umoney", "umoney_rp", "sand", "score", "ttqNewUser"}) {
            o.put(key, a.get(key));
        }
        return StubServer.ok(o);
    }

    private JSONObject accountField(JSONObject b, String field) {
        JSONObject a = AccountRoutes.account(server, b.getLongValue("user_id"));
        if (a == null) {
            return StubServer.answer(LoginRoutes.NOT_LOGGED_IN, "no such user", null);
        }
        return StubServer.ok(a.getIntValue(field));
    }

    /** One red pocket a day: its value goes to the red-pocket money. */
    private JSONObject getDailyRedPocket(JSONObject b) {
        long userId = b.getLongValue("user_id");
        JSONObject a = AccountRoutes.account(server, userId);
        if (a == null) {
            return StubServer.answer(LoginRoutes.NOT_LOGGED_IN, "no such user", null);
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (JSONObject r : Records.all(server.table("red_pocket_records"), "user_id", userId)) {
            if (today.equals(r.getString("day"))) {
                return StubServer.answer(HAD_IT, "opened today already", r.getDoubleValue("value"));
            }
        }
        JSONArray pockets = server.table("red_pockets");
        if (pockets.isEmpty()) {
            return StubServer.answer(ENDED, "no red pockets", 0);
        }
        double value = pockets.getJSONObject(random.nextInt(pockets.size())).getDoubleValue("value");
        JSONObject r = new JSONObject();
        r.put("user_id", userId);
        r.put("day", today);
        r.put("value", value);
        server.table("red_pocket_records").add(r);
        a.put("umoney_rp", money(a.getDoubleValue("umoney_rp") + value));
        return StubServer.answer(RED_POCKET_OK, "ok", value);
    }

    // ---- goods ----

    /** id: the order type (task code) of the goods. */
    private JSONObject goodsOfType(JSONObject b) {
        return StubServer.ok(Records.all(server.table("goods"), "type", b.getLongValue("id")));
    }

    /** id: the user, target_id: the order type of the goods, page: 1 first. */
    private JSONObject loadComments(JSONObject b) {
        List<JSONObject> comments = Records.all(server.table("comments"), "type", b.getLongValue("target_id"));
        comments.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("time")).reversed());
        JSONObject o = new JSONObject();
        o.put("comments", Records.page(comments, b.getIntValue("page"), COMMENTS_PAGE));
        o.put("total", comments.size());
        return StubServer.ok(o);
    }

    private static List<JSONObject> newestFirst(List<JSONObject> records) {
        records.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("time")).reversed());
        return records;
    }

    private JSONObject getExchangeHistory(JSONObject b) {
        List<JSONObject> records = newestFirst(Records.all(server.table("exchange_records"), "type", b.getLongValue("type")));
        return StubServer.ok(Records.page(records, b.getIntValue("page"), HISTORY_PAGE));
    }

    /** page: 1 first, page_size: records a page; every type. */
    private JSONObject loadHistory(JSONObject b) {
        List<JSONObject> records = new ArrayList<>();
        JSONArray all = server.table("exchange_records");
        for (int i = 0; i < all.size(); i++) {
            records.add(all.getJSONObject(i));
        }
        int size = b.getIntValue("page_size") > 0 ? b.getIntValue("page_size") : HISTORY_PAGE;
        return StubServer.ok(Records.page(newestFirst(records), b.getIntValue("page"), size));
    }

    /** flag: the member products too; id: the user. */
    private JSONObject mallProducts(JSONObject b) {
        JSONArray out = new JSONArray();
        JSONArray products = server.table("mall_products");
        for (int i = 0; i < products.size(); i++) {
            JSONObject p = products.getJSONObject(i);
            if (b.getBooleanValue("flag") || !p.getBooleanValue("member")) {
                out.add(p);
            }
        }
        return StubServer.ok(out);
    }

    // ---- orders ----

    private JSONObject order(long orderId) {
        JSONObject o = Records.find(server.table("orders"), "order_id", orderId);
        if (o == null || o.getBooleanValue("deleted")) {
            return null;
        }
        if (o.getIntValue("pay_status") == UNPAID && System.currentTimeMillis() - o.getLongValue("time") > PAY_TIME_MILLIS) {
            o.put("pay_status", OUT_OF_DATE);
            giveBack(o);
        }
        return o;
    }

    /** The order as Order: id, name, amount due. */
    private static JSONObject orderView(JSONObject o) {
        JSONObject v = new JSONObject();
        v.put("order_id", o.getLongValue("order_id"));
        v.put("order_name", o.getString("order_name"));
        v.put("money", o.getDoubleValue("money"));
        return v;
    }

    private List<JSONObject> unpaidSince(long userId, long since) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : Records.all(server.table("orders"), "user_id", userId)) {
            if (o.getIntValue("pay_status") == UNPAID && o.getLongValue("time") >= since) {
                out.add(o);
            }
        }
        return out;
    }

    /**
     * What an order of the goods would cost, by the rule createOrder uses: type: the gold score the
     * user spends, first: the U-money the user spends, id: the user, target_id: the goods, count.
     */
    private JSONObject orderFees(JSONObject b) {
        JSONObject goods = Records.find(server.table("goods"), "id", b.getLongValue("target_id"));
        if (goods == null) {
            return StubServer.answer(NO_SUCH, "no such goods", null);
        }
        JSONObject account = AccountRoutes.account(server, b.getLongValue("id"));
        int count = Math.max(1, b.getIntValue("count"));
        double total = money(goods.getDoubleValue("price") * count + goods.getDoubleValue("postage"));
        double wanted = Math.max(0, Math.min(b.getDoubleValue("first"), total));
        double deduction = account == null ? 0 : Math.min(wanted, account.getDoubleValue("umoney_rp") + account.getDoubleValue("umoney"));
        JSONObject fees = new JSONObject();
        fees.put("accrued", money(total - deduction));
        fees.put("gold_deduction", money(deduction));
        fees.put("used_gold", goods.getIntValue("gold") * count);
        return StubServer.ok(fees);
    }

    /**
     * Orders goods. type: the gold score the user spends, first: the U-money the user spends,
     * second: the amount the app worked out (the amount itself for goods of any amount), id: the
     * user, target_id: the goods, count: how many, extra_id: the receipt address, text: remark.
     * With prepay the WeChat prepay order is made too.
     */
    private JSONObject createOrder(JSONObject b, boolean prepay) {
        long userId = b.getLongValue("id");
        JSONObject account = AccountRoutes.account(server, userId);
        JSONObject user = LoginRoutes.user(server, userId);
        if (account == null || user == null || user.getBooleanValue("deleted")) {
            return StubServer.answer(LoginRoutes.NOT_LOGGED_IN, "log in first", null);
        }
        JSONObject goods = Records.find(server.table("goods"), "id", b.getLongValue("target_id"));
        if (goods == null) {
            return StubServer.answer(NO_SUCH, "no such goods", null);
        }
        boolean anyAmount = goods.getBooleanValue("any_amount");
        int count = Math.max(1, b.getIntValue("count"));
        JSONObject address = null;
        if (!anyAmount) {
            address = Records.find(server.table("addresses"), "id", b.getLongValue("extra_id"));
            if (address == null || address.getLongValue("user_id") != userId) {
                return StubServer.answer(NO_SUCH, "no such address", null);
            }
            if (!AccountRoutes.reachable(server, address.getString("province"))) {
                return StubServer.answer(AccountRoutes.UNREACHABLE, "province can't be reached", null);
            }
        }
        if (unpaidSince(userId, System.currentTimeMillis() - 60 * 1000L).size() >= ORDERS_PER_MINUTE) {
            return StubServer.answer(TOO_OFTEN, "too many orders", null);
        }
        if (!anyAmount && goods.getIntValue("real_remains") < count) {
            return StubServer.answer(SOLD_OUT, "sold out", null);
        }
        int gold = goods.getIntValue("gold") * count;
        if (gold > 0 && (b.getIntValue("type") < gold || account.getIntValue("score") < gold)) {
            return StubServer.answer(NO_GOLD, "not enough gold", null);
        }
        double total = anyAmount ? money(b.getDoubleValue("second")) : money(goods.getDoubleValue("price") * count + goods.getDoubleValue("postage"));
        if (total < 0) {
            return StubServer.answer(WRONG_AMOUNT, "wrong amount", null);
        }
        double wanted = Math.max(0, Math.min(b.getDoubleValue("first"), total));
        double fromRp = Math.min(wanted, account.getDoubleValue("umoney_rp"));
        double fromU = Math.min(wanted - fromRp, account.getDoubleValue("umoney"));

        JSONArray orders = server.table("orders");
        JSONObject o = new JSONObject();
        o.put("order_id", Records.nextId(orders, "order_id", 20240001));
        o.put("user_id", userId);
        o.put("type", goods.getLongValue("type"));
        o.put("order_name", goods.getString("name"));
        o.put("express_status", 0);
        o.put("express_no", "");
        o.put("express", address == null ? null : new JSONObject(address));
        JSONObject line = new JSONObject();
        line.put("id", 1);
        line.put("goods_id", goods.getLongValue("id"));
        line.put("goods_name", goods.getString("name"));
        line.put("goods_pic", goods.getString("pic"));
        line.put("goods_tag", goods.getString("tag"));
        line.put("price", anyAmount ? total : goods.getDoubleValue("price"));
        line.put("origin_price", goods.getDoubleValue("origin_price"));
        line.put("num_of_goods", count);
        JSONArray lines = new JSONArray();
        lines.add(line);
        o.put("goods", lines);
        o.put("postage", anyAmount ? 0 : goods.getDoubleValue("postage"));
        o.put("origin_postage", anyAmount ? 0 : goods.getDoubleValue("postage"));
        o.put("origin_total", total);
        o.put("umoney", money(fromRp + fromU));
        o.put("used_umoney", money(fromU));
        o.put("used_umoney_rp", money(fromRp));
        o.put("used_score", gold);
        o.put("sands", 0);
        o.put("money", money(total - fromRp - fromU));
        o.put("accrued", money(total - fromRp - fromU));
        o.put("remark", b.getString("text"));
        o.put("comment_id", 0);
        o.put("discard", false);
        o.put("time", System.currentTimeMillis());
        o.put("pay_type", prepay ? 1 : 0);
        o.put("pay_status", o.getDoubleValue("money") == 0 ? PAID : UNPAID);
        orders.add(o);

        account.put("umoney_rp", money(account.getDoubleValue("umoney_rp") - fromRp));
        account.put("umoney", money(account.getDoubleValue("umoney") - fromU));
        account.put("score", account.getIntValue("score") - gold);
        if (!anyAmount) {
            goods.put("real_remains", goods.getIntValue("real_remains") - count);
            goods.put("remains", Math.max(0, goods.getIntValue("remains") - count));
        }
        if (o.getIntValue("pay_status") == PAID) {
            paid(o);
        }
        if (!prepay) {
            return StubServer.ok(orderView(o));
        }
        JSONObject data = new JSONObject();
        data.put("order", orderView(o));
        data.put("pay_params", o.getIntValue("pay_status") == PAID ? null : prepayOrder(o));
        return StubServer.ok(data);
    }

    /** A paid order shows up in who-exchanged-what. */
    private void paid(JSONObject o) {
        JSONObject address = o.getJSONObject("express");
        JSONObject r = new JSONObject();
        r.put("type", o.getLongValue("type"));
        r.put("name", address == null ? "" : mask(address.getString("name"), 1));
        r.put("phone", address == null ? "" : mask(address.getString("phone"), 3));
        r.put("address", address == null ? "" : address.getString("province") + address.getString("city"));
        r.put("time", System.currentTimeMillis());
        server.table("exchange_records").add(r);
    }

    private static String mask(String s, int keep) {
        if (s == null || s.length() <= keep) {
            return s;
        }
        StringBuilder b = new StringBuilder(s.substring(0, keep));
        for (int i = keep; i < s.length(); i++) {
            b.append(i >= s.length() - 2 && s.length() > keep + 4 ? s.charAt(i) : '*');
        }
        return b.toString();
    }

    /** Puts back what an order that will never be paid took: stock, U-money, gold. */
    private void giveBack(JSONObject o) {
        JSONObject account = AccountRoutes.account(server, o.getLongValue("user_id"));
        if (account != null) {
            account.put("umoney_rp", money(account.getDoubleValue("umoney_rp") + o.getDoubleValue("used_umoney_rp")));
            account.put("umoney", money(account.getDoubleValue("umoney") + o.getDoubleValue("used_umoney")));
            account.put("score", account.getIntValue("score") + o.getIntValue("used_score"));
        }
        JSONArray lines = o.getJSONArray("goods");
        for (int i = 0; lines != null && i < lines.size(); i++) {
            JSONObject goods = Records.find(server.table("goods"), "id", lines.getJSONObject(i).getLongValue("goods_id"));
            if (goods != null && !goods.getBooleanValue("any_amount")) {
                int n = lines.getJSONObject(i).getIntValue("num_of_goods");
                goods.put("real_remains", goods.getIntValue("real_remains") + n);
                goods.put("remains", goods.getIntValue("remains") + n);
            }
        }
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02X", x));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes the WeChat prepay order of the order and signs the parameters the app pays with. */
    private JSONObject prepayOrder(JSONObject o) {
        String prepayId = "wx" + o.getLongValue("order_id") + Long.toHexString(random.nextLong() & 0xffffffffL);
        String nonce = Long.toHexString(random.nextLong());
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject p = new JSONObject();
        p.put("order_id", o.getLongValue("order_id"));
        p.put("appid", WECHAT_APP_ID);
        p.put("partnerid", WECHAT_PARTNER_ID);
        p.put("prepayid", prepayId);
        p.put("noncestr", nonce);
        p.put("timestamp", timestamp);
        p.put("sign", md5("appid=" + WECHAT_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + WECHAT_PARTNER_ID
                + "&prepayid=" + prepayId + "&timestamp=" + timestamp + "&key=" + SIGN_KEY));
        o.put("prepay_id", prepayId);
        return p;
    }

    /** id: the order. */
    private JSONObject loadPayParams(JSONObject b) {
        JSONObject o = order(b.getLongValue("id"));
        if (o == null) {
            return StubServer.answer(NO_SUCH, "no such order", null);
        }
        if (o.getIntValue("pay_status") != UNPAID) {
            return StubServer.answer(WRONG_STATE, "the order can't be paid", null);
        }
        return StubServer.ok(prepayOrder(o));
    }

    /** id: the order, text: the payment service (alipay), amount: what the app will pay. */
    private JSONObject alipayOrderString(JSONObject b) {
        JSONObject o = order(b.getLongValue("id"));
        if (o == null || !"alipay".equals(b.getString("text"))) {
            return StubServer.answer(NO_SUCH, "no such order", null);
        }
        if (o.getIntValue("pay_status") != UNPAID) {
            return StubServer.answer(WRONG_STATE, "the order can't be paid", null);
        }
        if (Math.abs(b.getDoubleValue("amount") - o.getDoubleValue("money")) > 0.005) {
            return StubServer.answer(WRONG_AMOUNT, "wrong amount", null);
        }
        JSONObject biz = new JSONObject(true);
        biz.put("out_trade_no", String.valueOf(o.getLongValue("order_id")));
        biz.put("total_amount", String.format("%.2f", o.getDoubleValue("money")));
        biz.put("subject", o.getString("order_name"));
        String content = "app_id=" + ALIPAY_APP_ID + "&biz_content=" + biz.toJSONString() + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=MD5&timestamp=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "&version=1.0";
        return StubServer.ok(content + "&sign=" + md5(content + SIGN_KEY));
    }

    /** id: the order; its pay status. */
    private JSONObject payStatus(JSONObject b) {
        JSONObject o = order(b.getLongValue("id"));
        return o == null ? StubServer.answer(NO_SUCH, "no such order", null) : StubServer.ok(o.getIntValue("pay_status"));
    }

    /** id: the order. */
    private JSONObject loadMallOrder(JSONObject b) {
        JSONObject o = order(b.getLongValue("id"));
        return o == null ? StubServer.answer(NO_SUCH, "no such order", null) : StubServer.ok(o);
    }

    /** id: the user; the orders newest first. */
    private JSONObject loadMallOrderList(JSONObject b) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : Records.all(server.table("orders"), "user_id", b.getLongValue("id"))) {
            if (order(o.getLongValue("order_id")) != null) {
                out.add(o);
            }
        }
        out.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("order_id")).reversed());
        return StubServer.ok(out);
    }

    /** id: the order; as MallOrderInfo. */
    private JSONObject loadPayOrder(JSONObject b) {
        JSONObject o = order(b.getLongValue("id"));
        if (o == null) {
            return StubServer.answer(NO_SUCH, "no such order", null);
        }
        JSONObject v = orderView(o);
        v.put("pay_type", o.getIntValue("pay_type"));
        v.put("pay_status", o.getIntValue("pay_status"));
        v.put("umoney", o.getDoubleValue("umoney"));
        v.put("sands", o.getIntValue("sands"));
        v.put("express", o.getJSONObject("express"));
        v.put("time", o.getLongValue("time"));
        JSONArray lines = o.getJSONArray("goods");
        if (lines != null && !lines.isEmpty()) {
            JSONObject line = lines.getJSONObject(0);
            v.put("goods_id", line.getLongValue("goods_id"));
            v.put("goods_name", line.getString("goods_name"));
            v.put("goods_pic", line.getString("goods_pic"));
            v.put("goods_tag", line.getString("goods_tag"));
            v.put("origin_price", line.getDoubleValue("origin_price"));
        }
        return StubServer.ok(v);
    }

    /** Cancels an unpaid order; userId -1 when any user's. */
    private JSONObject cancel(long orderId, long userId) {
        JSONObject o = order(orderId);
        if (o == null || (userId != -1 && o.getLongValue("user_id") != userId)) {
            return StubServer.answer(NO_SUCH, "no such order", null);
        }
        if (o.getIntValue("pay_status") != UNPAID && o.getIntValue("pay_status") != 2) {
            return StubServer.answer(WRONG_STATE, "the order can't be cancelled", null);
        }
        o.put("pay_status", CANCELLED);
        giveBack(o);
        return StubServer.ok(null);
    }

    /** Deletes an order that is not on its way; userId -1 when any user's. */
    private JSONObject delete(long orderId, long userId) {
        JSONObject o = order(orderId);
        if (o == null || (userId != -1 && o.getLongValue("user_id") != userId)) {
            return StubServer.answer(NO_SUCH, "no such order", null);
        }
        if (o.getIntValue("pay_status") == UNPAID || (o.getIntValue("pay_status") == PAID && o.getIntValue("express_status") != 2)) {
            return StubServer.answer(WRONG_STATE, "the order is still open", null);
        }
        o.put("deleted", true);
        return StubServer.ok(null);
    }

    /** The paid order was received. */
    private JSONObject confirm(long orderId) {
        JSONObject o = order(orderId);
        if (o == null) {
            return StubServer.answer(NO_SUCH, "no such order", null);
        }
        if (o.getIntValue("pay_status") != PAID || o.getIntValue("express_status") == 2) {
            return StubServer.answer(WRONG_STATE, "the order can't be confirmed", null);
        }
        o.put("express_status", 2);
        return StubServer.ok(null);
    }

    /** A comment on a received order earns gold. */
    private JSONObject commentOrder(JSONObject b) {
        JSONObject o = order(b.getLongValue("order_id"));
        if (o == null || o.getLongValue("user_id") != b.getLongValue("user_id")) {
            return StubServer.answer(NO_SUCH, "no such order", null);
        }
        if (o.getIntValue("express_status") != 2 || o.getLongValue("comment_id") != 0) {
            return StubServer.answer(WRONG_STATE, "the order can't be commented", null);
        }
        JSONObject user = LoginRoutes.user(server, o.getLongValue("user_id"));
        JSONArray comments = server.table("comments");
        JSONObject c = new JSONObject();
        c.put("id", Records.nextId(comments, "id", 1));
        c.put("type", o.getLongValue("type"));
        c.put("user_name", user == null ? "" : user.getString("name"));
        c.put("comment", b.getString("comment"));
        c.put("rank", b.getIntValue("rank"));
        JSONArray lines = o.getJSONArray("goods");
        c.put("tag", lines == null || lines.isEmpty() ? "" : lines.getJSONObject(0).getString("goods_tag"));
        c.put("pics", b.getJSONArray("pics") == null ? new JSONArray() : b.getJSONArray("pics"));
        c.put("time", System.currentTimeMillis());
        comments.add(c);
        o.put("comment_id", c.getLongValue("id"));
        int gold = config().getIntValue("comment_gold");
        JSONObject account = AccountRoutes.account(server, o.getLongValue("user_id"));
        if (account != null) {
            account.put("score", account.getIntValue("score") + gold);
        }
        return StubServer.ok(gold);
    }

    private boolean hasPaidOrder(long userId) {
        for (JSONObject o : Records.all(server.table("orders"), "user_id", userId)) {
            if (o.getIntValue("pay_status") == PAID) {
                return true;
            }
        }
        return false;
    }

    private JSONObject boughtInfo(JSONObject b) {
        JSONObject a = AccountRoutes.account(server, b.getLongValue("user_id"));
        if (a == null) {
            return StubServer.answer(LoginRoutes.NOT_LOGGED_IN, "no such user", null);
        }
        JSONObject o = new JSONObject();
        o.put("bought", hasPaidOrder(b.getLongValue("user_id")));
        o.put("from", a.getIntValue("from"));
        return StubServer.ok(o);
    }

    // ---- free orders, zero-price buy, red packets, draws, free page ----

    private JSONObject checkFreeOrder(JSONObject b) {
        JSONObject f = Records.find(server.table("free_orders"), "user_id", b.getLongValue("user_id"));
        return f == null ? StubServer.answer(NO_FREE_ORDER, "no free order", 0) : StubServer.ok(f.getLongValue("product_type"));
    }

    /** id: the user, target_id: the product type of the free order. */
    private JSONObject loadFreeActivity(JSONObject b) {
        JSONObject a = Records.find(server.table("free_activities"), "product_type", b.getLongValue("target_id"));
        if (a == null) {
            return StubServer.answer(ENDED, "no such activity", null);
        }
        if (!a.containsKey("end")) {
            a.put("end", System.currentTimeMillis() + a.getLongValue("hours") * 3600 * 1000L);
        }
        long left = a.getLongValue("end") - System.currentTimeMillis();
        if (left <= 0) {
            return StubServer.answer(ENDED, "the activity has ended", null);
        }
        JSONObject item = new JSONObject();
        for (String key : new String[]{"name", "desc", "pic", "origin_price"}) {
            item.put(key, a.get(key));
        }
        item.put("count_down", left);
        item.put("time", a.getLongValue("end"));
        JSONObject f = Records.find(server.table("free_orders"), "user_id", b.getLongValue("id"));
        if (f != null && f.getBooleanValue("activated")) {
            return StubServer.answer(HAD_IT, "free order taken already", item);
        }
        return StubServer.ok(item);
    }

    private JSONObject queryCoinCount(JSONObject b) {
        JSONObject a = AccountRoutes.account(server, b.getLongValue("user_id"));
        if (a == null) {
            return StubServer.answer(LoginRoutes.NOT_LOGGED_IN, "no such user", null);
        }
        if (config().getBooleanValue("zero_buy_ended")) {
            return StubServer.answer(ENDED, "the zero-price buy has ended", null);
        }
        return StubServer.ok(a.getIntValue("coins"));
    }

    private JSONObject activateFreeOrder(JSONObject b) {
        long userId = b.getLongValue("user_id");
        JSONObject a = AccountRoutes.account(server, userId);
        JSONObject f = Records.find(server.table("free_orders"), "user_id", userId);
        if (a == null) {
            return StubServer.answer(LoginRoutes.NOT_LOGGED_IN, "no such user", null);
        }
        if (f == null) {
            return StubServer.answer(ENDED, "no free order", null);
        }
        if (f.getBooleanValue("activated")) {
            return StubServer.answer(HAD_IT, "free order taken already", null);
        }
        if (a.getIntValue("coins") < f.getIntValue("coins")) {
            return StubServer.answer(NO_COINS, "not enough coins", null);
        }
        a.put("coins", a.getIntValue("coins") - f.getIntValue("coins"));
        f.put("activated", true);
        return StubServer.ok(null);
    }

    private JSONObject activeZeroBuy(JSONObject b) {
        long userId = b.getLongValue("user_id");
        JSONObject a = AccountRoutes.account(server, userId);
        if (a == null) {
            return StubServer.answer(LoginRoutes.NOT_LOGGED_IN, "no such user", null);
        }
        if (config().getBooleanValue("zero_buy_ended")) {
            return StubServer.answer(ENDED, "the zero-price buy has ended", null);
        }
        if (Records.find(server.table("zero_buy_records"), "user_id", userId) != null) {
            return StubServer.answer(HAD_IT, "zero-price buy taken already", null);
        }
        int coins = config().getIntValue("zero_buy_coins");
        if (a.getIntValue("coins") < coins) {
            return StubServer.answer(NO_COINS, "not enough coins", null);
        }
        a.put("coins", a.getIntValue("coins") - coins);
        JSONObject r = new JSONObject();
        r.put("user_id", userId);
        r.put("time", System.currentTimeMillis());
        server.table("zero_buy_records").add(r);
        return StubServer.ok(null);
    }

    private JSONObject fetchMallOrders(JSONObject b) {
        List<JSONObject> pwds = new ArrayList<>();
        JSONArray all = server.table("red_packet_pwds");
        for (int i = 0; i < all.size(); i++) {
            pwds.add(all.getJSONObject(i));
        }
        pwds.sort(Comparator.comparingInt((JSONObject p) -> p.getIntValue("priority")).reversed());
        JSONObject o = new JSONObject();
        o.put("copy_count", config().getIntValue("red_packet_copy_count"));
        o.put("pwds", pwds);
        return StubServer.answer(RED_POCKET_OK, "ok", o);
    }

    private JSONObject loadDuobaoOrders(JSONObject b) {
        JSONArray numbers = b.getJSONArray("numbers");
        JSONArray out = new JSONArray();
        for (JSONObject d : Records.all(server.table("duobao_orders"), "user_id", b.getLongValue("user_id"))) {
            if (numbers != null && numbers.contains(d.getString("duobao_no"))) {
                out.add(d);
            }
        }
        return StubServer.ok(out);
    }

    private JSONObject loadFreeBlocks(JSONObject b) {
        List<JSONObject> stores = new ArrayList<>();
        JSONArray all = server.table("app_stores");
        for (int i = 0; i < all.size(); i++) {
            stores.add(all.getJSONObject(i));
        }
        stores.sort(Comparator.comparingInt((JSONObject s) -> s.getIntValue("priority")).reversed());
        JSONObject o = new JSONObject();
        o.put("blocks", server.table("free_blocks"));
        o.put("app_stores", stores);
        o.put("jump_type", config().getIntValue("free_page_jump_type"));
        return StubServer.ok(o);
    }

    /** {user_id}: the ticket tasks (ticket_tasks), the banners over them (ticket_banners) and the user's usable tickets (free_tickets, the free goods' draw tickets). */
    private JSONObject loadTicketTasks(JSONObject b) {
        long userId = b.getLongValue("user_id");
        if (LoginRoutes.user(server, userId) == null) {
            return StubServer.answer(LoginRoutes.NOT_LOGGED_IN, "log in first", null);
        }
        int tickets = 0;
        for (JSONObject t : Records.all(server.table("free_tickets"), "user_id", userId)) {
            if (!t.getBooleanValue("used") && !t.getBooleanValue("overdue")) {
                tickets++;
            }
        }
        JSONObject o = new JSONObject();
        o.put("banners", server.table("ticket_banners"));
        o.put("tasks", server.table("ticket_tasks"));
        o.put("tickets", tickets);
        return StubServer.ok(o);
    }

    /**
     * {user_id, task_id[, pictures, desc]}: a task done earns one ticket. An upload task needs as many
     * pictures as it asks for, and a name when it asks for one.
     */
    private JSONObject completeTask(JSONObject b, boolean upload) {
        long userId = b.getLongValue("user_id");
        if (LoginRoutes.user(server, userId) == null) {
            return StubServer.answer(LoginRoutes.NOT_LOGGED_IN, "log in first", null);
        }
        JSONObject task = Records.find(server.table("ticket_tasks"), "id", b.getLongValue("task_id"));
        if (task == null) {
            return StubServer.answer(NO_SUCH, "no such task", null);
        }
        JSONObject ticket = new JSONObject();
        if (upload) {
            JSONObject subTask = task.getJSONObject("subTask");
            JSONArray pictures = b.getJSONArray("pictures");
            if (subTask == null || pictures == null || pictures.size() != subTask.getIntValue("need_pic")
                    || (subTask.getIntValue("need_name") != 0 && (b.getString("desc") == null || b.getString("desc").isEmpty()))) {
                return StubServer.answer(WRONG_AMOUNT, "pictures or name missing", null);
            }
            ticket.put("pictures", pictures);
            ticket.put("desc", b.getString("desc"));
        } else if (task.getJSONObject("share") == null) {
            return StubServer.answer(NO_SUCH, "not a share task", null);
        }
        ticket.put("id", Records.nextId(server.table("free_tickets"), "id", 1));
        ticket.put("user_id", userId);
        ticket.put("task_id", task.getLongValue("id"));
        ticket.put("time", System.currentTimeMillis());
        ticket.put("used", false);
        ticket.put("overdue", false);
        server.table("free_tickets").add(ticket);
        return StubServer.ok(null);
    }
}
