/*
 * Stand-in server: the routes of TestClient (help requests for remotes the library lacks).
 * Success is code 0; 10001 when the user has too little gold sand.
 *
 * Tables: help_requests (ApplianceInfo as the app reads it: id, user_id, appliance_type, brand_id,
 * model, picture, sand, time, reward_users; plus responses: id, irhelp_id, remote_id, user_id,
 * user_name, tests: user_id, keep, time). Reads and changes the gold sand ("sand") of the user's
 * row in accounts, and reads remotes and users.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class HelpRoutes {

    static final int NOT_LOGGED_IN = 1;
    static final int NOT_FOUND = 4;
    static final int TOO_LITTLE_SAND = 10001;

    static final int PAGE_SIZE = 20;

    private HelpRoutes() {
    }

    static void register(StubServer server) {
        server.route("help/getHelpItem", body -> getHelpItem(server, body));
        server.route("help/rewardHelp", body -> rewardHelp(server, body));
        server.route("help/commitHelpRemote", body -> commitHelpRemote(server, body));
        server.route("help/requestTest", body -> requestTest(server, body));
        server.route("help/publishHelp", body -> publishHelp(server, body));
        server.route("help/listHelps", body -> listHelps(server, body));
        server.route("help/myHelps", body -> myHelps(server, body));
    }

    private static JSONObject help(StubServer server, long id) {
        return RemoteRoutes.find(server.table("help_requests"), "id", id);
    }

    private static JSONObject info(JSONObject help) {
        JSONObject info = RemoteRoutes.copy(help);
        info.remove("responses");
        return info;
    }

    /** The request with its answers, each with its remote (its keys an empty list). */
    private static JSONObject item(StubServer server, JSONObject help) {
        JSONArray responses = new JSONArray();
        JSONArray stored = help.getJSONArray("responses");
        if (stored != null) {
            for (Object o : stored) {
                JSONObject r = RemoteRoutes.copy((JSONObject) o);
                r.remove("tests");
                JSONObject remote = RemoteRoutes.find(server.table("remotes"), "id", r.getString("remote_id"));
                if (remote != null) {
                    JSONObject out = RemoteRoutes.remoteOut(server, remote, false);
                    out.put("keys", new JSONArray());
                    r.put("remote", out);
                }
                responses.add(r);
            }
        }
        JSONObject item = new JSONObject();
        item.put("helpInfo", info(help));
        item.put("responses", responses);
        return item;
    }

    private static JSONObject getHelpItem(StubServer server, JSONObject b) {
        JSONObject help = help(server, b.getLongValue("help_id"));
        if (help == null) {
            return RemoteRoutes.fail(NOT_FOUND, "no such help request");
        }
        return StubServer.ok(item(server, help));
    }

    private static JSONObject account(StubServer server, long userId) {
        return RemoteRoutes.find(server.table("accounts"), "user_id", userId);
    }

    private static String userName(StubServer server, long userId) {
        JSONObject user = RemoteRoutes.find(server.table("users"), "id", userId);
        return user == null ? String.valueOf(userId) : user.getString("name");
    }

    /** Moves gold sand from the user's account to the request's reward; answers the new reward. */
    private static JSONObject rewardHelp(StubServer server, JSONObject b) {
        long userId = b.getLongValue("user_id");
        int sand = b.getIntValue("sand");
        if (userId <= 0) {
            return RemoteRoutes.fail(NOT_LOGGED_IN, "not logged in");
        }
        JSONObject help = help(server, b.getLongValue("help_id"));
        if (help == null || sand <= 0) {
            return RemoteRoutes.fail(NOT_FOUND, "no such help request");
        }
        JSONObject account = account(server, userId);
        if (account == null || account.getIntValue("sand") < sand) {
            return RemoteRoutes.fail(TOO_LITTLE_SAND, "too little gold sand");
        }
        account.put("sand", account.getIntValue("sand") - sand);
        help.put("sand", help.getIntValue("sand") + sand);
        JSONArray users = help.getJSONArray("reward_users");
        if (users == null) {
            users = new JSONArray();
            help.put("reward_users", users);
        }
        JSONObject mine = RemoteRoutes.find(users, "user_id", userId);
        if (mine == null) {
            mine = new JSONObject();
            mine.put("user_id", userId);
            mine.put("name", userName(server, userId));
            mine.put("sand", 0);
            mine.put("confirm_response_id", 0);
            users.add(mine);
        }
        mine.put("sand", mine.getIntValue("sand") + sand);
        return StubServer.ok(help.getIntValue("sand"));
    }

    /** Adds a library remote as an answer of the user (once per remote). */
    private static JSONObject commitHelpRemote(StubServer server, JSONObject b) {
        long userId = b.getLongValue("user_id");
        if (userId <= 0) {
            return RemoteRoutes.fail(NOT_LOGGED_IN, "not logged in");
        }
        JSONObject help = help(server, b.getLongValue("help_id"));
        JSONObject remote = RemoteRoutes.find(server.table("remotes"), "id", b.getString("remote_id"));
        if (help == null || remote == null) {
            return RemoteRoutes.fail(NOT_FOUND, help == null ? "no such help request" : "no such remote");
        }
        JSONArray responses = help.getJSONArray("responses");
        if (responses == null) {
            responses = new JSONArray();
            help.put("responses", responses);
        }
        if (RemoteRoutes.find(responses, "remote_id", remote.getString("id")) != null) {
            return StubServer.ok(null);
        }
        long id = 1;
        for (JSONObject h : RemoteRoutes.rows(server.table("help_requests"))) {
            if (h.getJSONArray("responses") != null) {
                id = Math.max(id, RemoteRoutes.nextId(h.getJSONArray("responses"), "id", 1));
            }
        }
        JSONObject response = new JSONObject();
        response.put("id", id);
        response.put("irhelp_id", help.getLongValue("id"));
        response.put("remote_id", remote.getString("id"));
        response.put("user_id", userId);
        response.put("user_name", userName(server, userId));
        response.put("tests", new JSONArray());
        responses.add(response);
        return StubServer.ok(null);
    }

    /** Records that an answer worked for the user; a kept one becomes the user's accepted answer. */
    private static JSONObject requestTest(StubServer server, JSONObject b) {
        long userId = b.getLongValue("user_id");
        if (userId <= 0) {
            return RemoteRoutes.fail(NOT_LOGGED_IN, "not logged in");
        }
        JSONObject help = help(server, b.getLongValue("help_id"));
        JSONObject response = help == null || help.getJSONArray("responses") == null ? null
                : RemoteRoutes.find(help.getJSONArray("responses"), "id", b.getLongValue("response_id"));
        if (response == null) {
            return RemoteRoutes.fail(NOT_FOUND, "no such answer");
        }
        JSONObject test = new JSONObject();
        test.put("user_id", userId);
        test.put("keep", b.getBooleanValue("keep"));
        test.put("time", System.currentTimeMillis());
        if (response.getJSONArray("tests") == null) {
            response.put("tests", new JSONArray());
        }
        response.getJSONArray("tests").add(test);
        if (b.getBooleanValue("keep") && help.getJSONArray("reward_users") != null) {
            JSONObject mine = RemoteRoutes.find(help.getJSONArray("reward_users"), "user_id", userId);
            if (mine != null) {
                mine.put("confirm_response_id", response.getLongValue("id"));
            }
        }
        return StubServer.ok(null);
    }

    /** A new help request; its reward is taken from the publisher's gold sand. */
    private static JSONObject publishHelp(StubServer server, JSONObject b) {
        long userId = b.getLongValue("user_id");
        int sand = b.getIntValue("sand");
        if (userId <= 0) {
            return RemoteRoutes.fail(NOT_LOGGED_IN, "not logged in");
        }
        if (sand > 0) {
            JSONObject account = account(server, userId);
            if (account == null || account.getIntValue("sand") < sand) {
                return RemoteRoutes.fail(TOO_LITTLE_SAND, "too little gold sand");
            }
            account.put("sand", account.getIntValue("sand") - sand);
        }
        JSONObject help = new JSONObject();
        help.put("id", RemoteRoutes.nextId(server.table("help_requests"), "id", 1));
        help.put("user_id", userId);
        help.put("appliance_type", b.getIntValue("appliance_type"));
        help.put("brand_id", b.getLongValue("brand_id"));
        help.put("model", b.getString("model"));
        help.put("picture", b.getString("picture"));
        help.put("sand", sand);
        help.put("push_token", b.getString("push_token"));
        help.put("contact", b.getString("contact"));
        help.put("time", System.currentTimeMillis());
        JSONArray users = new JSONArray();
        if (sand > 0) {
            JSONObject mine = new JSONObject();
            mine.put("user_id", userId);
            mine.put("name", userName(server, userId));
            mine.put("sand", sand);
            mine.put("confirm_response_id", 0);
            users.add(mine);
        }
        help.put("reward_users", users);
        help.put("responses", new JSONArray());
        server.table("help_requests").add(help);
        JSONObject out = new JSONObject();
        out.put("id", help.getLongValue("id"));
        out.put("time", help.getLongValue("time"));
        return StubServer.ok(out);
    }

    /**
     * Open requests of a type (0: any) whose model contains the keyword, newest first (by_sand:
     * the largest reward first), one page.
     */
    private static JSONObject listHelps(StubServer server, JSONObject b) {
        int type = b.getIntValue("appliance_type");
        long userId = b.getLongValue("user_id");
        String keyword = b.getString("keyword") == null ? "" : b.getString("keyword").trim().toLowerCase();
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject h : RemoteRoutes.rows(server.table("help_requests"))) {
            String model = h.getString("model") == null ? "" : h.getString("model").toLowerCase();
            if ((type <= 0 || h.getIntValue("appliance_type") == type) && h.getLongValue("user_id") != userId
                    && model.contains(keyword)) {
                all.add(h);
            }
        }
        all.sort(Comparator.comparingLong((JSONObject h) -> -h.getLongValue("time")));
        if (b.getBooleanValue("by_sand")) {
            all.sort(Comparator.comparingInt((JSONObject h) -> -h.getIntValue("sand")));
        }
        JSONArray out = new JSONArray();
        int from = Math.max(0, b.getIntValue("page")) * PAGE_SIZE;
        for (int i = from; i < Math.min(all.size(), from + PAGE_SIZE); i++) {
            out.add(info(all.get(i)));
        }
        return StubServer.ok(out);
    }

    private static JSONObject myHelps(StubServer server, JSONObject b) {
        long userId = b.getLongValue("user_id");
        if (userId <= 0) {
            return RemoteRoutes.fail(NOT_LOGGED_IN, "not logged in");
        }
        JSONArray out = new JSONArray();
        for (JSONObject h : RemoteRoutes.rows(server.table("help_requests"))) {
            if (h.getLongValue("user_id") == userId) {
                out.add(item(server, h));
            }
        }
        return StubServer.ok(out);
    }
}
