/*
 * Stand-in server: the routes of PlugNetworkService (the account's plugs, sharing with temporary
 * accounts, firmware, the RF devices of gateways, sensor readings). Success is code 10000.
 *
 * Tables: plugs (one row per account holding a plug: user_token, user_name, device_token,
 * device_name, device_type, sub_type, group 1 owner / 2 member / 3 temporary account, remote_id,
 * wifi_name, wifi_password, time), plug_shares (code, device_token, owner_token, device_type,
 * time), plug_firmware (device_type, sub_type, version, url, log), rf_devices (device_token of
 * the gateway, device = the RF address in base64, type, name, freq, pic, time; a rename of an
 * address it doesn't hold yet stores device and name alone), sensor_data
 * (device_token, type, value, at).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

final class PlugRoutes {

    static final int SUCCESS = 10000;
    static final int NOT_FOUND = 10001;
    static final int BAD_REQUEST = 10002;
    static final int NOT_ALLOWED = 10003;

    /** Temporary accounts made by a share get this group. */
    static final int GROUP_TEMPORARY = 3;

    private static final Random RANDOM = new Random();

    private PlugRoutes() {
    }

    static void register(StubServer server) {
        server.route("plug/loadPlugs", body -> loadPlugs(server, body));
        server.route("plug/requestPlugs", body -> requestPlugs(server, body));
        server.route("plug/uploadPlug", body -> uploadPlug(server, body));
        server.route("plug/updatePlugName", body -> updatePlug(server, body, "device_name"));
        server.route("plug/deletePlug", body -> deletePlug(server, body));
        server.route("plug/bindRemote", body -> updatePlug(server, body, "remote_id"));
        server.route("plug/shareWifiPlug", body -> shareWifiPlug(server, body));
        server.route("plug/getSharedPlugs", body -> getSharedPlugs(server, body));
        server.route("plug/firmwareInfo", body -> firmwareInfo(server, body));
        server.route("plug/getRfDevices", body -> getRfDevices(server, body));
        server.route("plug/renameRfDevice", body -> renameRfDevice(server, body));
        server.route("plug/deleteRfDevice", body -> deleteRfDevice(server, body));
        server.route("plug/loadSensorData", body -> loadSensorData(server, body));
    }

    private static JSONObject ok(Object data) {
        return StubServer.answer(SUCCESS, "ok", data);
    }

    private static JSONObject fail(int code, String msg) {
        return StubServer.answer(code, msg, null);
    }

    private static boolean same(Object a, Object b) {
        return a != null && a.equals(b);
    }

    private static JSONObject findPlug(StubServer server, String userToken, String deviceToken) {
        for (Object o : server.table("plugs")) {
            JSONObject row = (JSONObject) o;
            if (same(userToken, row.getString("user_token")) && same(deviceToken, row.getString("device_token"))) {
                return row;
            }
        }
        return null;
    }

    /**
     * The plug account of the request's user_token: a login session's token stands for its user's
     * account (the user's plug_account, else "user-" and the user's id); other tokens are accounts
     * themselves.
     */
    static String account(StubServer server, JSONObject body) {
        String token = body.getString("user_token");
        JSONObject user = LoginRoutes.userOfToken(server, token);
        if (user == null) {
            return token;
        }
        String account = user.getString("plug_account");
        return account != null ? account : "user-" + user.getLongValue("id");
    }

    private static long millis(Object date) {
        Date d = TypeUtils.castToDate(date);
        return d == null ? 0 : d.getTime();
    }

    /** {user_token, device_type}: the user's plugs of that type, every type for -1. */
    private static JSONObject loadPlugs(StubServer server, JSONObject body) {
        String userToken = account(server, body);
        if (userToken == null) {
            return fail(BAD_REQUEST, "no user token");
        }
        int deviceType = body.getIntValue("device_type");
        JSONArray list = new JSONArray();
        for (Object o : server.table("plugs")) {
            JSONObject row = (JSONObject) o;
            if (!userToken.equals(row.getString("user_token"))) {
                continue;
            }
            if (deviceType != -1 && row.getIntValue("device_type") != deviceType) {
                continue;
            }
            JSONObject plug = new JSONObject();
            plug.put("device_token", row.getString("device_token"));
            plug.put("device_name", row.getString("device_name"));
            plug.put("device_type", row.getIntValue("device_type"));
            plug.put("sub_type", row.getIntValue("sub_type"));
            plug.put("group", row.getIntValue("group"));
            plug.put("remote_id", row.getString("remote_id"));
            plug.put("wifi_name", row.getString("wifi_name"));
            list.add(plug);
        }
        return ok(list);
    }

    /** {user_token}: the RF devices of every gateway the user holds. */
    private static JSONObject requestPlugs(StubServer server, JSONObject body) {
        String userToken = account(server, body);
        if (userToken == null) {
            return fail(BAD_REQUEST, "no user token");
        }
        Set<String> gateways = new HashSet<>();
        for (Object o : server.table("plugs")) {
            JSONObject row = (JSONObject) o;
            if (userToken.equals(row.getString("user_token"))) {
                gateways.add(row.getString("device_token"));
            }
        }
        JSONArray list = new JSONArray();
        for (Object o : server.table("rf_devices")) {
            JSONObject row = (JSONObject) o;
            if (!gateways.contains(row.getString("device_token"))) {
                continue;
            }
            JSONObject info = new JSONObject();
            info.put("token", row.getString("device_token"));
            info.put("device", row.getString("device"));
            info.put("type", row.getIntValue("type"));
            info.put("name", row.getString("name"));
            info.put("pic", row.getString("pic"));
            info.put("time", millis(row.get("time")));
            list.add(info);
        }
        return ok(list);
    }

    /** Adds the plug to the user's list, or updates the user's row for it. */
    private static JSONObject uploadPlug(StubServer server, JSONObject body) {
        String userToken = account(server, body);
        String deviceToken = body.getString("device_token");
        if (userToken == null || deviceToken == null) {
            return fail(BAD_REQUEST, "no user or device token");
        }
        JSONObject row = findPlug(server, userToken, deviceToken);
        if (row == null) {
            row = new JSONObject();
            row.put("user_token", userToken);
            row.put("device_token", deviceToken);
            row.put("time", System.currentTimeMillis());
            server.table("plugs").add(row);
        }
        for (String key : new String[]{"user_name", "device_name", "device_type", "sub_type", "group", "wifi_name", "wifi_password", "remote_id"}) {
            if (body.containsKey(key)) {
                row.put(key, body.get(key));
            }
        }
        return ok(null);
    }

    /** {user_token, device_token}: takes the plug off the user's account. */
    private static JSONObject deletePlug(StubServer server, JSONObject body) {
        String deviceToken = body.getString("device_token");
        JSONObject row = findPlug(server, account(server, body), deviceToken);
        if (row == null) {
            return fail(NOT_FOUND, "the user holds no plug " + deviceToken);
        }
        server.table("plugs").remove(row);
        return ok(null);
    }

    /** Sets one field of the plug (its name or its remote) on every account that holds it. */
    private static JSONObject updatePlug(StubServer server, JSONObject body, String field) {
        String deviceToken = body.getString("device_token");
        int changed = 0;
        for (Object o : server.table("plugs")) {
            JSONObject row = (JSONObject) o;
            if (same(deviceToken, row.getString("device_token"))) {
                row.put(field, body.get(field));
                changed++;
            }
        }
        return changed == 0 ? fail(NOT_FOUND, "no plug " + deviceToken) : ok(null);
    }

    /**
     * A holder of the plug (not a temporary account) gets a new six-digit share code; the code
     * is a temporary account that holds the plug from now on.
     */
    private static JSONObject shareWifiPlug(StubServer server, JSONObject body) {
        String userToken = account(server, body);
        String deviceToken = body.getString("device_token");
        JSONObject owner = findPlug(server, userToken, deviceToken);
        if (owner == null) {
            return fail(NOT_FOUND, "the user holds no plug " + deviceToken);
        }
        if (owner.getIntValue("group") == GROUP_TEMPORARY) {
            return fail(NOT_ALLOWED, "a temporary account cannot share");
        }
        Set<String> used = new HashSet<>();
        for (Object o : server.table("plug_shares")) {
            used.add(((JSONObject) o).getString("code"));
        }
        String code;
        do {
            code = String.format("%06d", RANDOM.nextInt(1000000));
        } while (used.contains(code));
        long now = System.currentTimeMillis();
        int deviceType = body.containsKey("device_type") ? body.getIntValue("device_type") : owner.getIntValue("device_type");

        JSONObject share = new JSONObject();
        share.put("code", code);
        share.put("device_token", deviceToken);
        share.put("owner_token", userToken);
        share.put("device_type", deviceType);
        share.put("time", now);
        server.table("plug_shares").add(share);

        JSONObject temporary = new JSONObject();
        temporary.put("user_token", "temp-" + code);
        temporary.put("user_name", code);
        temporary.put("device_token", deviceToken);
        temporary.put("device_name", owner.getString("device_name"));
        temporary.put("device_type", owner.getIntValue("device_type"));
        temporary.put("sub_type", owner.getIntValue("sub_type"));
        temporary.put("group", GROUP_TEMPORARY);
        temporary.put("remote_id", owner.getString("remote_id"));
        temporary.put("wifi_name", owner.getString("wifi_name"));
        temporary.put("time", now);
        server.table("plugs").add(temporary);

        JSONObject data = new JSONObject();
        data.put("code", code);
        data.put("device_token", deviceToken);
        data.put("remote_id", owner.getString("remote_id"));
        data.put("wifi_name", owner.getString("wifi_name"));
        data.put("device_type", deviceType);
        return ok(data);
    }

    /** The other accounts that hold a plug the user holds: name, group and time added. */
    private static JSONObject getSharedPlugs(StubServer server, JSONObject body) {
        String userToken = account(server, body);
        String deviceToken = body.getString("device_token");
        if (findPlug(server, userToken, deviceToken) == null) {
            return fail(NOT_FOUND, "the user holds no plug " + deviceToken);
        }
        JSONArray list = new JSONArray();
        for (Object o : server.table("plugs")) {
            JSONObject row = (JSONObject) o;
            if (!deviceToken.equals(row.getString("device_token")) || userToken.equals(row.getString("user_token"))) {
                continue;
            }
            JSONObject info = new JSONObject();
            info.put("token", deviceToken);
            info.put("name", row.getString("user_name"));
            info.put("device_type", row.getIntValue("device_type"));
            info.put("sub_type", row.getIntValue("sub_type"));
            info.put("group", row.getIntValue("group"));
            info.put("time", millis(row.get("time")));
            list.add(info);
        }
        return ok(list);
    }

    /** {device_type, sub_type}: the highest firmware version for them. */
    private static JSONObject firmwareInfo(StubServer server, JSONObject body) {
        int deviceType = body.getIntValue("device_type");
        int subType = body.getIntValue("sub_type");
        JSONObject best = null;
        for (Object o : server.table("plug_firmware")) {
            JSONObject row = (JSONObject) o;
            if (row.getIntValue("device_type") == deviceType && row.getIntValue("sub_type") == subType
                    && (best == null || row.getIntValue("version") > best.getIntValue("version"))) {
                best = row;
            }
        }
        if (best == null) {
            return fail(NOT_FOUND, "no firmware for " + deviceType + "/" + subType);
        }
        JSONObject data = new JSONObject();
        data.put("version", best.getIntValue("version"));
        data.put("url", best.getString("url"));
        data.put("log", best.getString("log"));
        return ok(data);
    }

    /** {device_token}: the gateway's RF devices. */
    private static JSONObject getRfDevices(StubServer server, JSONObject body) {
        String deviceToken = body.getString("device_token");
        JSONArray list = new JSONArray();
        for (Object o : server.table("rf_devices")) {
            JSONObject row = (JSONObject) o;
            if (same(deviceToken, row.getString("device_token"))) {
                JSONObject device = new JSONObject();
                device.put("device", row.getString("device"));
                device.put("type", row.getIntValue("type"));
                device.put("name", row.getString("name"));
                device.put("freq", row.getIntValue("freq"));
                list.add(device);
            }
        }
        return ok(list);
    }

    /**
     * {device, name}: renames the RF device with that address; one it doesn't hold yet (a gateway
     * paired it) is stored under the name.
     */
    private static JSONObject renameRfDevice(StubServer server, JSONObject body) {
        String address = body.getString("device");
        String name = body.getString("name");
        if (name == null || name.trim().isEmpty()) {
            return fail(BAD_REQUEST, "no name");
        }
        int changed = 0;
        for (Object o : server.table("rf_devices")) {
            JSONObject row = (JSONObject) o;
            if (same(address, row.getString("device"))) {
                row.put("name", name);
                changed++;
            }
        }
        if (changed == 0) {
            JSONObject row = new JSONObject();
            row.put("device", address);
            row.put("name", name);
            server.table("rf_devices").add(row);
        }
        return ok(null);
    }

    /** {device_token, device}: removes the RF device from the gateway. */
    private static JSONObject deleteRfDevice(StubServer server, JSONObject body) {
        String deviceToken = body.getString("device_token");
        String address = body.getString("device");
        boolean removed = server.table("rf_devices").removeIf(o -> same(deviceToken, ((JSONObject) o).getString("device_token"))
                && same(address, ((JSONObject) o).getString("device")));
        return removed ? ok(null) : fail(NOT_FOUND, "no RF device " + address + " on " + deviceToken);
    }

    /** {device_token, count, start, end}: the last count readings taken between start and end, oldest first. */
    private static JSONObject loadSensorData(StubServer server, JSONObject body) {
        String deviceToken = body.getString("device_token");
        int count = body.getIntValue("count");
        long start = body.get("start") == null ? Long.MIN_VALUE : millis(body.get("start"));
        long end = body.get("end") == null ? Long.MAX_VALUE : millis(body.get("end"));
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : server.table("sensor_data")) {
            JSONObject row = (JSONObject) o;
            long at = millis(row.get("at"));
            if (same(deviceToken, row.getString("device_token")) && at >= start && at <= end) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingLong(r -> millis(r.get("at"))));
        if (count > 0 && rows.size() > count) {
            rows = rows.subList(rows.size() - count, rows.size());
        }
        JSONArray list = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject reading = new JSONObject();
            reading.put("device_token", row.getString("device_token"));
            reading.put("type", row.getIntValue("type"));
            reading.put("value", row.getIntValue("value"));
            reading.put("at", millis(row.get("at")));
            list.add(reading);
        }
        return ok(list);
    }
}
