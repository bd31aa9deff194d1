/*
 * Stand-in server: the routes of AreaClient (places, app parameters, messages, share codes,
 * reports). Success is code 0; the force-login switch and the count of remotes answer 10000.
 *
 * Tables: provinces (provinceID, pname, type: 0 with cities, else districts directly), cities
 * (cityID, city, provinceID), areas (areaID, area, cityID or provinceID), app_params (one row:
 * show_wx_login, join_shop, info_config, force_login, customer_qq), messages (Advertisement as the
 * app reads it, with type, begin, end), share_codes (code, user_id, scenes, tv_settings, time),
 * reports (kind: match_failure, missing_model, service_phone_call, customer_qq; what was sent;
 * time). Reads remotes, user_remotes, settings and tv_settings of the other routes.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.util.Date;
import java.util.Random;

final class AreaRoutes {

    static final int SUCCESS_10000 = 10000;

    private static final Random RANDOM = new Random();

    private AreaRoutes() {
    }

    static void register(StubServer server) {
        server.route("area/loadProvinces", body -> StubServer.ok(server.table("provinces")));
        server.route("area/loadCities", body -> select(server.table("cities"), "provinceID", body.getIntValue("province_id")));
        server.route("area/loadAreas", body -> body.containsKey("city_id")
                ? select(server.table("areas"), "cityID", body.getIntValue("city_id"))
                : select(server.table("areas"), "provinceID", body.getIntValue("province_id")));
        server.route("area/fetchAppParams", body -> StubServer.ok(appParams(server)));
        server.route("area/loadCustomerConfig", body -> customerConfig(server));
        server.route("area/getForceLoginSwitch", body -> StubServer.answer(SUCCESS_10000, "ok",
                appParams(server) != null && appParams(server).getBooleanValue("force_login")));
        server.route("area/fetchMessages", body -> fetchMessages(server, body));
        server.route("area/queryAreaRemoteCount", body -> queryAreaRemoteCount(server, body));
        server.route("area/requestShareCode", body -> requestShareCode(server, body));
        server.route("area/fetchShareConfig", body -> fetchShareConfig(server, body));
        server.route("area/reportMatchFailure", body -> report(server, "match_failure", body));
        server.route("area/reportMissingModel", body -> report(server, "missing_model", body));
        server.route("area/reportServicePhoneCall", body -> report(server, "service_phone_call", body));
        server.route("area/reportCustomerQq", body -> report(server, "customer_qq", body));
    }

    private static JSONObject select(JSONArray table, String field, int value) {
        JSONArray out = new JSONArray();
        for (JSONObject row : RemoteRoutes.rows(table)) {
            if (row.containsKey(field) && row.getIntValue(field) == value) {
                out.add(row);
            }
        }
        return StubServer.ok(out);
    }

    private static JSONObject appParams(StubServer server) {
        JSONArray t = server.table("app_params");
        return t.isEmpty() ? null : t.getJSONObject(0);
    }

    private static JSONObject customerConfig(StubServer server) {
        JSONObject params = appParams(server);
        JSONObject out = new JSONObject();
        out.put("customer_qq", params == null ? new JSONArray() : params.getJSONArray("customer_qq"));
        return StubServer.ok(out);
    }

    private static boolean running(JSONObject row, long now) {
        Date begin = TypeUtils.castToDate(row.get("begin"));
        Date end = TypeUtils.castToDate(row.get("end"));
        return (begin == null || begin.getTime() <= now) && (end == null || now <= end.getTime());
    }

    /** The messages running now, of the given types (any type when none is given). */
    /**
     * user_types is the bit mask of the user's types (bit type - 1); a message with user_tags
     * ("1,3") goes only to users holding one of those types.
     */
    private static JSONObject fetchMessages(StubServer server, JSONObject b) {
        int userTypes = b.getIntValue("user_types");
        long now = System.currentTimeMillis();
        JSONArray out = new JSONArray();
        for (JSONObject row : RemoteRoutes.rows(server.table("messages"))) {
            if (running(row, now) && forUser(row.getString("user_tags"), userTypes)) {
                out.add(row);
            }
        }
        return StubServer.ok(out);
    }

    private static boolean forUser(String tags, int userTypes) {
        if (tags == null || tags.trim().isEmpty()) {
            return true;
        }
        for (String tag : tags.split(",")) {
            try {
                int type = Integer.parseInt(tag.trim());
                if (type > 0 && type <= 31 && (userTypes & (1 << (type - 1))) != 0) {
                    return true;
                }
            } catch (NumberFormatException e) {
                // a tag that is no number matches no user
            }
        }
        return false;
    }

    /** The remotes the user put in the library or kept from it. */
    private static JSONObject queryAreaRemoteCount(StubServer server, JSONObject b) {
        long userId = b.getLongValue("user_id");
        if (userId <= 0) {
            return RemoteRoutes.fail(RemoteRoutes.NOT_LOGGED_IN, "not logged in");
        }
        int count = 0;
        for (JSONObject r : RemoteRoutes.rows(server.table("remotes"))) {
            if (r.getLongValue("author_id") == userId) {
                count++;
            }
        }
        for (JSONObject row : RemoteRoutes.rows(server.table("user_remotes"))) {
            if (row.getLongValue("user_id") == userId) {
                count++;
            }
        }
        return StubServer.answer(SUCCESS_10000, "ok", count);
    }

    /** Stores the user's cloud rooms, set-top box configs and plug tokens under a new eight-digit code. */
    private static JSONObject requestShareCode(StubServer server, JSONObject b) {
        long userId = b.getLongValue("user_id");
        if (userId <= 0) {
            return RemoteRoutes.fail(RemoteRoutes.NOT_LOGGED_IN, "not logged in");
        }
        JSONArray scenes = RemoteRoutes.scenesOut(server, userId);
        if (scenes == null) {
            return RemoteRoutes.fail(RemoteRoutes.BAD_REQUEST, "nothing to share");
        }
        String code;
        do {
            code = String.valueOf(10000000 + RANDOM.nextInt(90000000));
        } while (RemoteRoutes.find(server.table("share_codes"), "code", code) != null);
        JSONObject row = new JSONObject();
        row.put("code", code);
        row.put("user_id", userId);
        row.put("scenes", scenes);
        row.put("plug_token", b.getJSONArray("plug_token"));
        for (JSONObject s : RemoteRoutes.rows(server.table("tv_settings"))) {
            if (s.getLongValue("user_id") == userId) {
                row.put("tv_settings", s.getJSONArray("settings"));
            }
        }
        row.put("time", System.currentTimeMillis());
        server.table("share_codes").add(row);
        return StubServer.ok(code);
    }

    /** The rooms (remotes without keys) and set-top box configs stored under a share code. */
    private static JSONObject fetchShareConfig(StubServer server, JSONObject b) {
        JSONObject row = RemoteRoutes.find(server.table("share_codes"), "code", b.getString("code"));
        if (row == null) {
            return RemoteRoutes.fail(RemoteRoutes.BAD_REQUEST, "no such share code");
        }
        JSONObject out = new JSONObject();
        out.put("scenes", row.getJSONArray("scenes"));
        out.put("tv_settings", row.getJSONArray("tv_settings"));
        return StubServer.ok(out);
    }

    private static JSONObject report(StubServer server, String kind, JSONObject b) {
        JSONObject row = RemoteRoutes.copy(b);
        row.put("id", RemoteRoutes.nextId(server.table("reports"), "id", 1));
        row.put("kind", kind);
        row.put("time", System.currentTimeMillis());
        server.table("reports").add(row);
        return StubServer.ok(null);
    }
}
