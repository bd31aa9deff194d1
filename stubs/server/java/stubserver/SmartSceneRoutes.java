/*
 * Stand-in server: the routes of SmartSceneDataManager ("scene/..."), the user's smart scenes.
 * Success is code 0; 1 when no user is given, 4 when the scene is not the user's.
 *
 * Table smart_scenes: id, user_id, name, notify, top, condition (type, alarm_time, start_time,
 * end_time, day, rf_device_type, rf_device_name), tasks (cmd, data, desc, device, driver,
 * driver_type, device_type, appliance_type, remote_id, remarks), time. Ids are given here.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.List;

final class SmartSceneRoutes {

    static final int NOT_LOGGED_IN = 1;
    static final int NOT_FOUND = 4;

    private SmartSceneRoutes() {
    }

    static void register(StubServer server) {
        server.route("scene/list", body -> list(server, body));
        server.route("scene/create", body -> save(server, body, true));
        server.route("scene/edit", body -> save(server, body, false));
        server.route("scene/delete", body -> delete(server, body));
        server.route("scene/pin", body -> pin(server, body));
    }

    private static JSONArray table(StubServer server) {
        return server.table("smart_scenes");
    }

    /** The user's scene with this id, or null. */
    private static JSONObject scene(StubServer server, long userId, long id) {
        JSONObject row = Records.find(table(server), "id", id);
        return row == null || row.getLongValue("user_id") != userId ? null : row;
    }

    private static JSONObject out(JSONObject row) {
        JSONObject scene = RemoteRoutes.copy(row);
        scene.remove("user_id");
        scene.remove("time");
        return scene;
    }

    /** The user's scenes, oldest first. */
    private static JSONObject list(StubServer server, JSONObject b) {
        long userId = b.getLongValue("user_id");
        if (userId <= 0) {
            return StubServer.answer(NOT_LOGGED_IN, "not logged in", null);
        }
        List<JSONObject> rows = Records.all(table(server), "user_id", userId);
        rows.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("id")));
        JSONArray scenes = new JSONArray();
        for (JSONObject row : rows) {
            scenes.add(out(row));
        }
        return StubServer.ok(scenes);
    }

    /** Creates a scene (a new id) or replaces the user's scene of that id; answers the scene. */
    private static JSONObject save(StubServer server, JSONObject b, boolean create) {
        long userId = b.getLongValue("user_id");
        JSONObject scene = b.getJSONObject("scene");
        if (userId <= 0) {
            return StubServer.answer(NOT_LOGGED_IN, "not logged in", null);
        }
        if (scene == null || Records.empty(scene.getString("name"))) {
            return StubServer.answer(NOT_FOUND, "no scene name", null);
        }
        JSONObject row;
        if (create) {
            row = new JSONObject();
            row.put("id", Records.nextId(table(server), "id", 1));
            row.put("user_id", userId);
            row.put("top", false);
            table(server).add(row);
        } else {
            row = scene(server, userId, scene.getLongValue("id"));
            if (row == null) {
                return StubServer.answer(NOT_FOUND, "no such scene", null);
            }
        }
        row.put("name", scene.getString("name").trim());
        row.put("notify", scene.getBooleanValue("notify"));
        row.put("condition", scene.getJSONObject("condition"));
        row.put("tasks", scene.getJSONArray("tasks") == null ? new JSONArray() : scene.getJSONArray("tasks"));
        row.put("time", System.currentTimeMillis());
        return StubServer.ok(out(row));
    }

    private static JSONObject delete(StubServer server, JSONObject b) {
        JSONObject row = scene(server, b.getLongValue("user_id"), b.getLongValue("id"));
        if (row == null) {
            return StubServer.answer(NOT_FOUND, "no such scene", null);
        }
        table(server).remove(row);
        return StubServer.ok(null);
    }

    private static JSONObject pin(StubServer server, JSONObject b) {
        JSONObject row = scene(server, b.getLongValue("user_id"), b.getLongValue("id"));
        if (row == null) {
            return StubServer.answer(NOT_FOUND, "no such scene", null);
        }
        row.put("top", b.getBooleanValue("top"));
        return StubServer.ok(out(row));
    }
}
