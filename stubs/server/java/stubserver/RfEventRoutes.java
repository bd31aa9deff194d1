/*
 * Stand-in server: the routes of RfEventClient (alarm events of the RF security devices of a
 * gateway, and the gateway's alarm settings). Success is code 0.
 *
 * Tables: rf_events (device = the gateway's token, rf_device = the RF address in base64, time),
 * security_settings (device, enable, no_disturb, start, end).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

final class RfEventRoutes {

    private RfEventRoutes() {
    }

    static void register(StubServer server) {
        server.route("rfevent/getSecurityEvents", body -> getSecurityEvents(server, body));
        server.route("rfevent/loadSecuritySetting", body -> loadSecuritySetting(server, body));
        server.route("rfevent/saveSecuritySetting", body -> saveSecuritySetting(server, body));
    }

    private static long millis(Object date) {
        Date d = TypeUtils.castToDate(date);
        return d == null ? 0 : d.getTime();
    }

    /**
     * {device, rf_device, page, page_size}: the gateway's events (only the RF device's when
     * rf_device is given), newest first, page from 0.
     */
    private static JSONObject getSecurityEvents(StubServer server, JSONObject body) {
        String device = body.getString("device");
        String rfDevice = body.getString("rf_device");
        int page = Math.max(0, body.getIntValue("page"));
        int pageSize = body.getIntValue("page_size") > 0 ? body.getIntValue("page_size") : 30;
        if (device == null) {
            return StubServer.answer(400, "no device", null);
        }
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : server.table("rf_events")) {
            JSONObject row = (JSONObject) o;
            if (device.equals(row.getString("device")) && (rfDevice == null || rfDevice.equals(row.getString("rf_device")))) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingLong((JSONObject r) -> millis(r.get("time"))).reversed());
        JSONArray list = new JSONArray();
        for (int i = page * pageSize; i < rows.size() && i < (page + 1) * pageSize; i++) {
            JSONObject row = rows.get(i);
            JSONObject event = new JSONObject();
            event.put("device", row.getString("device"));
            event.put("rf_device", row.getString("rf_device"));
            event.put("time", millis(row.get("time")));
            list.add(event);
        }
        return StubServer.ok(list);
    }

    private static JSONObject findSetting(StubServer server, String device) {
        for (Object o : server.table("security_settings")) {
            JSONObject row = (JSONObject) o;
            if (device.equals(row.getString("device"))) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject toConfig(JSONObject row) {
        JSONObject config = new JSONObject();
        config.put("device", row.getString("device"));
        config.put("enable", row.getBooleanValue("enable"));
        config.put("no_disturb", row.getBooleanValue("no_disturb"));
        config.put("start", row.get("start") == null ? null : millis(row.get("start")));
        config.put("end", row.get("end") == null ? null : millis(row.get("end")));
        return config;
    }

    /** {device}: the stored setting; a device never set gets alarms on and no quiet window. */
    private static JSONObject loadSecuritySetting(StubServer server, JSONObject body) {
        String device = body.getString("device");
        if (device == null) {
            return StubServer.answer(400, "no device", null);
        }
        JSONObject row = findSetting(server, device);
        if (row == null) {
            row = new JSONObject();
            row.put("device", device);
            row.put("enable", true);
            row.put("no_disturb", false);
            server.table("security_settings").add(row);
        }
        return StubServer.ok(toConfig(row));
    }

    /** {device, enable, no_disturb, start, end}: stores the setting. */
    private static JSONObject saveSecuritySetting(StubServer server, JSONObject body) {
        String device = body.getString("device");
        if (device == null) {
            return StubServer.answer(400, "no device", null);
        }
        JSONObject row = findSetting(server, device);
        if (row == null) {
            row = new JSONObject();
            row.put("device", device);
            server.table("security_settings").add(row);
        }
        row.put("enable", body.getBooleanValue("enable"));
        row.put("no_disturb", body.getBooleanValue("no_disturb"));
        row.put("start", body.get("start"));
        row.put("end", body.get("end"));
        return StubServer.ok(toConfig(row));
    }
}
