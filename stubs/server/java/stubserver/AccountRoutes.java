/*
 * Stand-in server: the routes of AccountClient ("account/..."): receipt addresses (table
 * addresses), the shipping tips and reach of provinces (table order_tips), the gold score
 * (table accounts) and the tasks that earn gold (tables tasks and task_records).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

final class AccountRoutes {

    static final int UNREACHABLE = 21011;
    static final int ORDER_SENT = 21023;
    static final int TASK_DONE = 1001;
    static final int NO_TASK = 1002;

    private final StubServer server;

    private AccountRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        AccountRoutes r = new AccountRoutes(server);
        server.route("account/getReceiptAddress", r::lastAddress);
        server.route("account/loadAddress", r::lastAddress);
        server.route("account/addAddress", b -> r.saveAddress(b, false));
        server.route("account/saveAddress", b -> r.saveAddress(b, false));
        server.route("account/editAddress", b -> r.saveAddress(b, true));
        server.route("account/submitAddress", b -> r.saveAddress(b, true));
        server.route("account/loadOrderTip", r::loadOrderTip);
        server.route("account/loadScore", r::loadScore);
        server.route("account/loadScoreCount", r::loadScore);
        server.route("account/queryTaskState", r::queryTaskState);
        server.route("account/requestTask", r::doTask);
        server.route("account/submitTask", r::doTask);
        server.route("account/loadTaskDetail", r::loadTaskDetail);
        server.route("account/loadTaskItems", r::loadTaskItems);
        server.route("account/loadTaskRequests", r::loadTaskRequests);
        server.route("account/loadProgress", r::loadProgress);
        server.route("account/loadStats", r::loadStats);
        server.route("account/loadGoodsList", b -> StubServer.ok(server.table("goods")));
    }

    /** The mall account of the user, or null. */
    static JSONObject account(StubServer server, long userId) {
        return Records.find(server.table("accounts"), "user_id", userId);
    }

    /** Whether goods can be sent to the province (order_tips marks the ones that can't). */
    static boolean reachable(StubServer server, String province) {
        JSONObject tip = tipOf(server, province);
        return tip == null || !tip.getBooleanValue("unreachable");
    }

    private static JSONObject tipOf(StubServer server, String province) {
        if (Records.empty(province)) {
            return null;
        }
        JSONArray tips = server.table("order_tips");
        for (int i = 0; i < tips.size(); i++) {
            JSONObject t = tips.getJSONObject(i);
            if (province.startsWith(t.getString("province"))) {
                return t;
            }
        }
        return null;
    }

    private JSONObject lastAddress(JSONObject b) {
        JSONObject last = null;
        for (JSONObject a : Records.all(server.table("addresses"), "user_id", b.getLongValue("user_id"))) {
            if (last == null || a.getLongValue("id") > last.getLongValue("id")) {
                last = a;
            }
        }
        return StubServer.ok(last);
    }

    /**
     * Adds the address, or (edit) changes the one of its id and the receipt address of the order
     * when one is named; the answer is the address id.
     */
    private JSONObject saveAddress(JSONObject b, boolean edit) {
        JSONObject address = b.getJSONObject("address");
        if (address == null || LoginRoutes.user(server, address.getLongValue("user_id")) == null) {
            return StubServer.answer(LoginRoutes.NOT_LOGGED_IN, "no such user", null);
        }
        if (Records.empty(address.getString("name")) || Records.empty(address.getString("phone")) || Records.empty(address.getString("address"))) {
            return StubServer.answer(1, "incomplete address", null);
        }
        if (!reachable(server, address.getString("province"))) {
            return StubServer.answer(UNREACHABLE, "province can't be reached", null);
        }
        JSONArray addresses = server.table("addresses");
        JSONObject order = null;
        if (edit && b.getLongValue("order_id") != 0) {
            order = Records.find(server.table("orders"), "order_id", b.getLongValue("order_id"));
            if (order == null || order.getLongValue("user_id") != address.getLongValue("user_id")
                    || order.getIntValue("express_status") != 0 || order.getIntValue("pay_status") > 2) {
                return StubServer.answer(ORDER_SENT, "the order can't change its address now", null);
            }
        }
        JSONObject stored = edit ? Records.find(addresses, "id", address.getLongValue("id")) : null;
        if (stored == null || stored.getLongValue("user_id") != address.getLongValue("user_id")) {
            stored = new JSONObject();
            stored.put("id", Records.nextId(addresses, "id", 1));
            addresses.add(stored);
        }
        for (String key : new String[]{"user_id", "name", "phone", "province", "city", "area", "address"}) {
            stored.put(key, address.get(key));
        }
        if (order != null) {
            order.put("express", new JSONObject(stored));
        }
        return StubServer.ok(stored.getLongValue("id"));
    }

    private JSONObject loadOrderTip(JSONObject b) {
        JSONObject tip = tipOf(server, b.getString("province"));
        return StubServer.ok(tip == null ? null : tip.getString(b.getIntValue("type") == 1 ? "form_tip" : "order_tip"));
    }

    private JSONObject loadScore(JSONObject b) {
        JSONObject account = account(server, b.getLongValue("user_id"));
        if (account == null) {
            return StubServer.answer(LoginRoutes.NOT_LOGGED_IN, "no such user", null);
        }
        return StubServer.ok(account.getIntValue("score"));
    }

    private boolean done(long userId, long taskId) {
        for (JSONObject r : Records.all(server.table("task_records"), "user_id", userId)) {
            // a daily task counts as done only for the day it was done
            if (r.getLongValue("task_id") == taskId && (!isDaily(taskId) || java.time.LocalDate.now().toString().equals(r.getString("day")))) {
                return true;
            }
        }
        return false;
    }

    private boolean isDaily(long taskId) {
        JSONObject task = Records.find(server.table("tasks"), "id", taskId);
        return task != null && task.getBooleanValue("daily");
    }

    private JSONArray tasksLeft(long userId) {
        JSONArray left = new JSONArray();
        JSONArray tasks = server.table("tasks");
        for (int i = 0; i < tasks.size(); i++) {
            if (!done(userId, tasks.getJSONObject(i).getLongValue("id"))) {
                left.add(tasks.getJSONObject(i));
            }
        }
        return left;
    }

    private JSONObject queryTaskState(JSONObject b) {
        return StubServer.ok(!tasksLeft(b.getLongValue("user_id")).isEmpty());
    }

    /** Records the task as done by the user and adds its gold to the score. */
    private JSONObject doTask(JSONObject b) {
        JSONObject request = b.getJSONObject("request");
        JSONObject account = request == null ? null : account(server, request.getLongValue("user_id"));
        if (account == null) {
            return StubServer.answer(LoginRoutes.NOT_LOGGED_IN, "no such user", null);
        }
        JSONObject task = Records.find(server.table("tasks"), "id", request.getLongValue("task_id"));
        if (task == null) {
            return StubServer.answer(NO_TASK, "no such task", null);
        }
        if (done(request.getLongValue("user_id"), task.getLongValue("id"))) {
            return StubServer.answer(TASK_DONE, "task done already", 0);
        }
        JSONObject record = new JSONObject();
        record.put("user_id", request.getLongValue("user_id"));
        record.put("task_id", task.getLongValue("id"));
        record.put("brief", request.getString("brief"));
        record.put("gold", task.getIntValue("gold"));
        record.put("day", java.time.LocalDate.now().toString());
        server.table("task_records").add(record);
        account.put("score", account.getIntValue("score") + task.getIntValue("gold"));
        return StubServer.ok(task.getIntValue("gold"));
    }

    private JSONObject loadTaskDetail(JSONObject b) {
        JSONObject task = Records.find(server.table("tasks"), "id", b.getLongValue("task_id"));
        return task == null ? StubServer.answer(NO_TASK, "no such task", null) : StubServer.ok(task);
    }

    private JSONObject loadTaskItems(JSONObject b) {
        return StubServer.ok(tasksLeft(b.getLongValue("user_id")));
    }

    private JSONObject loadTaskRequests(JSONObject b) {
        return StubServer.ok(Records.all(server.table("task_records"), "user_id", b.getLongValue("user_id")));
    }

    private JSONObject loadProgress(JSONObject b) {
        long userId = b.getLongValue("user_id");
        JSONObject o = new JSONObject();
        o.put("first", server.table("tasks").size() - tasksLeft(userId).size());
        o.put("second", server.table("tasks").size());
        return StubServer.ok(o);
    }

    private JSONObject loadStats(JSONObject b) {
        List<JSONObject> records = Records.all(server.table("task_records"), "user_id", b.getLongValue("user_id"));
        int gold = 0;
        for (JSONObject r : records) {
            gold += r.getIntValue("gold");
        }
        JSONObject o = new JSONObject();
        o.put("first", gold);
        o.put("second", records.size());
        return StubServer.ok(o);
    }
}
