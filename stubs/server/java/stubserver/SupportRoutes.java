/*
 * Stand-in server: the routes of AdTipsClient and CloudClient (the app's own ads and the users'
 * feedback). Success is code 0.
 *
 * Tables: adtips (id, name, img, link, begin, end), brand_ads (id, brand_id, name, img, link),
 * suggestions (what the user sent, with id and time).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.util.Date;

final class SupportRoutes {

    static final int BAD_REQUEST = 3;

    private SupportRoutes() {
    }

    static void register(StubServer server) {
        server.route("support/fetchAdTips", body -> fetchAdTips(server));
        server.route("support/loadBrandAds", body -> loadBrandAds(server, body));
        server.route("support/submitSuggest", body -> submitSuggest(server, body));
    }

    /** The tips running now. */
    private static JSONObject fetchAdTips(StubServer server) {
        long now = System.currentTimeMillis();
        JSONArray out = new JSONArray();
        for (JSONObject row : RemoteRoutes.rows(server.table("adtips"))) {
            Date begin = TypeUtils.castToDate(row.get("begin"));
            Date end = TypeUtils.castToDate(row.get("end"));
            if ((begin == null || begin.getTime() <= now) && (end == null || now <= end.getTime())) {
                out.add(row);
            }
        }
        return StubServer.ok(out);
    }

    private static JSONObject loadBrandAds(StubServer server, JSONObject b) {
        JSONArray out = new JSONArray();
        for (JSONObject row : RemoteRoutes.rows(server.table("brand_ads"))) {
            if (row.getLongValue("brand_id") == b.getLongValue("brand_id")) {
                out.add(row);
            }
        }
        return StubServer.ok(out);
    }

    /** Keeps a suggestion that has a title and details. */
    private static JSONObject submitSuggest(StubServer server, JSONObject b) {
        if (b.getString("tittle") == null || b.getString("tittle").trim().isEmpty()
                || b.getString("details") == null || b.getString("details").trim().isEmpty()) {
            return RemoteRoutes.fail(BAD_REQUEST, "title and details needed");
        }
        JSONObject row = RemoteRoutes.copy(b);
        row.put("id", RemoteRoutes.nextId(server.table("suggestions"), "id", 1));
        row.put("time", System.currentTimeMillis());
        server.table("suggestions").add(row);
        return StubServer.ok(row.getLongValue("id"));
    }
}
