/*
 * Stand-in server: the routes of FreeGoodsDataManager ("freegoods/..."): the draws (table
 * free_issues: goods, price, money raised, state 0 open / 1 drawn with its lucky number), who took
 * part with which lucky number (free_joins) and the users' draw tickets (free_tickets). A won draw
 * is exchanged for an order to the receipt address named (orders), or shipped in an order to the
 * user's last receipt address (addresses).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

final class FreeGoodsRoutes {

    static final int NO_SUCH_ISSUE = 21006;
    static final int NOT_WON = 21007;
    static final int ACCEPTED_ALREADY = 21008;
    static final int NO_ADDRESS = 21009;

    private final StubServer server;

    private FreeGoodsRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        FreeGoodsRoutes r = new FreeGoodsRoutes(server);
        server.route("freegoods/requestFreeGoods", r::freeGoods);
        server.route("freegoods/requestGoods", b -> r.goods(b, issue(server, b.getString("number"))));
        server.route("freegoods/requestTicketsPage", b -> r.goods(b, r.openIssueOf(b.getLongValue("goods_id"))));
        server.route("freegoods/requestParticipants", r::participants);
        server.route("freegoods/search", r::search);
        server.route("freegoods/exchange", r::exchange);
        server.route("freegoods/loadJoinedIssues", r::joinedIssues);
        server.route("freegoods/loadTickets", r::tickets);
        server.route("freegoods/requestGoodsIds", r::goodsIds);
        server.route("freegoods/submitShippingInfo", r::submitShipping);
        server.route("freegoods/loadDuobaoList", r::duobaoList);
    }

    private boolean known(long userId) {
        return userId > 0 && Records.find(server.table("users"), "id", userId) != null;
    }

    private static JSONObject notLoggedIn() {
        return StubServer.answer(LoginRoutes.NOT_LOGGED_IN, "not logged in", null);
    }

    private static JSONObject issue(StubServer server, String number) {
        return number == null ? null : Records.find(server.table("free_issues"), "number", number);
    }

    private JSONObject openIssueOf(long goodsId) {
        for (JSONObject i : Records.all(server.table("free_issues"), "goods_id", goodsId)) {
            if (i.getIntValue("status") == 0) {
                return i;
            }
        }
        return null;
    }

    private JSONObject joinOf(long userId, String number) {
        for (JSONObject j : Records.all(server.table("free_joins"), "user_id", userId)) {
            if (Records.same(j.getString("number"), number)) {
                return j;
            }
        }
        return null;
    }

    private static boolean won(JSONObject issue, JSONObject join) {
        return issue != null && join != null && issue.getIntValue("status") == 1
                && Records.same(issue.getString("lucky_no"), join.getString("lucky_no"));
    }

    private static JSONObject duobaoItem(JSONObject issue) {
        JSONObject d = new JSONObject();
        d.put("duobao_no", issue.getString("number"));
        d.put("goods_name", issue.getString("name"));
        JSONArray pics = issue.getJSONArray("pics");
        d.put("goods_pic", pics == null || pics.isEmpty() ? null : pics.getString(0));
        d.put("price", issue.getDoubleValue("price"));
        d.put("raised_money", issue.getDoubleValue("raised_money"));
        d.put("number", issue.getString("number"));
        d.put("name", issue.getString("name"));
        return d;
    }

    private JSONObject freeGoods(JSONObject b) {
        long userId = b.getLongValue("user_id");
        if (!known(userId)) {
            return notLoggedIn();
        }
        JSONArray duobao = new JSONArray();
        long countDown = 0;
        JSONArray issues = server.table("free_issues");
        for (int i = 0; i < issues.size(); i++) {
            JSONObject issue = issues.getJSONObject(i);
            if (issue.getIntValue("status") == 0) {
                JSONObject item = duobaoItem(issue);
                item.put("goods", Records.find(server.table("goods"), "id", issue.getLongValue("goods_id")));
                duobao.add(item);
                countDown = countDown == 0 ? issue.getLongValue("count_down") : Math.min(countDown, issue.getLongValue("count_down"));
            }
        }
        JSONArray dynamics = new JSONArray();
        JSONArray joins = server.table("free_joins");
        for (int i = joins.size() - 1; i >= 0; i--) {
            JSONObject j = joins.getJSONObject(i);
            JSONObject issue = issue(server, j.getString("number"));
            JSONObject item = new JSONObject();
            item.put("name", j.getString("user_name"));
            item.put("portrait", j.getString("portrait"));
            item.put("number", j.getString("number"));
            item.put("event", won(issue, j) ? "won" : "joined");
            dynamics.add(item);
        }
        JSONObject account = AccountRoutes.account(server, userId);
        JSONObject detail = new JSONObject();
        detail.put("duobao", duobao);
        detail.put("dynamics", dynamics);
        detail.put("rule", "One ticket joins one draw; the draw closes when the price is raised.");
        detail.put("umoney", account == null ? 0 : account.getDoubleValue("umoney"));
        detail.put("count_down", countDown);
        return StubServer.ok(detail);
    }

    private JSONObject goods(JSONObject b, JSONObject issue) {
        if (issue == null) {
            return StubServer.answer(NO_SUCH_ISSUE, "no such issue", null);
        }
        JSONObject g = new JSONObject();
        g.put("goods_id", issue.getLongValue("goods_id"));
        g.put("name", issue.getString("name"));
        g.put("brief", issue.getString("brief"));
        g.put("price", issue.getDoubleValue("price"));
        g.put("pics", issue.getJSONArray("pics"));
        g.put("number", issue.getString("number"));
        g.put("status", issue.getIntValue("status"));
        g.put("lucky_no", issue.getString("lucky_no"));
        return StubServer.ok(g);
    }

    private static JSONObject participant(JSONObject issue, JSONObject j) {
        JSONObject p = new JSONObject();
        p.put("user_name", j.getString("user_name"));
        p.put("portrait", j.getString("portrait"));
        p.put("ip", j.getString("ip"));
        p.put("money", j.getDoubleValue("money"));
        p.put("lucky_no", j.getString("lucky_no"));
        p.put("win", won(issue, j));
        return p;
    }

    private JSONObject participants(JSONObject b) {
        JSONObject issue = issue(server, b.getString("number"));
        if (issue == null) {
            return StubServer.answer(NO_SUCH_ISSUE, "no such issue", null);
        }
        JSONArray out = new JSONArray();
        for (JSONObject j : Records.all(server.table("free_joins"), "number", issue.getString("number"))) {
            out.add(participant(issue, j));
        }
        return StubServer.ok(out);
    }

    private JSONObject search(JSONObject b) {
        String text = b.getString("text");
        JSONArray out = new JSONArray();
        if (Records.empty(text)) {
            return StubServer.ok(out);
        }
        JSONArray joins = server.table("free_joins");
        for (int i = 0; i < joins.size(); i++) {
            JSONObject j = joins.getJSONObject(i);
            String name = j.getString("user_name");
            String lucky = j.getString("lucky_no");
            if ((name != null && name.contains(text)) || (lucky != null && lucky.contains(text)) || text.equals(j.getString("number"))) {
                out.add(participant(issue(server, j.getString("number")), j));
            }
        }
        return StubServer.ok(out);
    }

    private JSONObject exchange(JSONObject b) {
        long userId = b.getLongValue("user_id");
        if (!known(userId)) {
            return notLoggedIn();
        }
        JSONObject issue = issue(server, b.getString("number"));
        JSONObject join = issue == null ? null : joinOf(userId, issue.getString("number"));
        if (!won(issue, join)) {
            return StubServer.answer(NOT_WON, "not won", null);
        }
        if (join.getBooleanValue("accepted")) {
            return StubServer.answer(ACCEPTED_ALREADY, "accepted already", null);
        }
        JSONObject address = Records.find(server.table("addresses"), "id", b.getLongValue("address_id"));
        if (address == null || address.getLongValue("user_id") != userId) {
            return StubServer.answer(NO_ADDRESS, "no receipt address", null);
        }
        return StubServer.ok(prizeOrder(userId, issue, join, address));
    }

    /** The won join accepted, and the prize's 0-price order to this receipt address. */
    private JSONObject prizeOrder(long userId, JSONObject issue, JSONObject join, JSONObject address) {
        join.put("accepted", true);
        JSONArray orders = server.table("orders");
        JSONObject order = new JSONObject();
        order.put("order_id", Records.nextId(orders, "order_id", 30000001));
        order.put("user_id", userId);
        order.put("type", issue.getIntValue("type"));
        order.put("order_name", issue.getString("name"));
        order.put("money", 0);
        order.put("pay_status", 1);
        order.put("express_status", 0);
        order.put("express", new JSONObject(address));
        order.put("time", System.currentTimeMillis());
        JSONObject line = new JSONObject();
        line.put("id", 1);
        line.put("goods_id", issue.getLongValue("goods_id"));
        line.put("goods_name", issue.getString("name"));
        JSONArray pics = issue.getJSONArray("pics");
        line.put("goods_pic", pics == null || pics.isEmpty() ? null : pics.getString(0));
        line.put("goods_tag", Records.find(server.table("goods"), "id", issue.getLongValue("goods_id")).getString("tag"));
        line.put("price", 0);
        line.put("num_of_goods", 1);
        JSONArray lines = new JSONArray();
        lines.add(line);
        order.put("goods", lines);
        orders.add(order);
        return order;
    }

    private JSONObject joinedIssues(JSONObject b) {
        long userId = b.getLongValue("user_id");
        if (!known(userId)) {
            return notLoggedIn();
        }
        JSONArray out = new JSONArray();
        for (JSONObject j : Records.all(server.table("free_joins"), "user_id", userId)) {
            JSONObject issue = issue(server, j.getString("number"));
            if (issue == null) {
                continue;
            }
            JSONObject o = new JSONObject();
            o.put("number", issue.getString("number"));
            o.put("goods_id", issue.getLongValue("goods_id"));
            o.put("goods_name", issue.getString("name"));
            JSONArray pics = issue.getJSONArray("pics");
            o.put("goods_pic", pics == null || pics.isEmpty() ? null : pics.getString(0));
            o.put("win", won(issue, j));
            o.put("accepted", j.getBooleanValue("accepted"));
            o.put("status", issue.getIntValue("status"));
            out.add(o);
        }
        return StubServer.ok(out);
    }

    private JSONObject tickets(JSONObject b) {
        long userId = b.getLongValue("user_id");
        if (!known(userId)) {
            return notLoggedIn();
        }
        return StubServer.ok(Records.all(server.table("free_tickets"), "user_id", userId));
    }

    private JSONObject goodsIds(JSONObject b) {
        JSONArray out = new JSONArray();
        for (JSONObject i : Records.all(server.table("free_issues"), "type", b.getIntValue("type"))) {
            if (i.getIntValue("status") == 0 && !out.contains(i.getLongValue("goods_id"))) {
                out.add(i.getLongValue("goods_id"));
            }
        }
        return StubServer.ok(out);
    }

    private JSONObject submitShipping(JSONObject b) {
        long userId = b.getLongValue("user_id");
        if (!known(userId)) {
            return notLoggedIn();
        }
        JSONObject issue = issue(server, b.getString("duobao_no"));
        JSONObject join = issue == null ? null : joinOf(userId, issue.getString("number"));
        if (!won(issue, join)) {
            return StubServer.answer(NOT_WON, "not won", null);
        }
        List<JSONObject> addresses = Records.all(server.table("addresses"), "user_id", userId);
        if (addresses.isEmpty()) {
            return StubServer.answer(NO_ADDRESS, "no receipt address", null);
        }
        JSONObject address = addresses.get(addresses.size() - 1);
        prizeOrder(userId, issue, join, address);
        join.put("address_id", address.getLongValue("id"));
        JSONObject shipping = new JSONObject();
        shipping.put("duobao_no", issue.getString("number"));
        shipping.put("address", address);
        return StubServer.ok(shipping);
    }

    /** The draws the user joined that are still open or won and not yet accepted. */
    private JSONObject duobaoList(JSONObject b) {
        long userId = b.getLongValue("user_id");
        if (!known(userId)) {
            return notLoggedIn();
        }
        JSONArray out = new JSONArray();
        for (JSONObject j : Records.all(server.table("free_joins"), "user_id", userId)) {
            JSONObject issue = issue(server, j.getString("number"));
            if (issue != null && !j.getBooleanValue("accepted") && (issue.getIntValue("status") == 0 || won(issue, j))) {
                out.add(duobaoItem(issue));
            }
        }
        return StubServer.ok(out);
    }
}
