/*
 * Stand-in server: the routes of SettingClient (the TV guide). Success is code 0.
 *
 * Tables: tv_providers (id, name, city_id, reset_to: the provider a retired one was merged into),
 * provider_remotes (city_id, provider_id, remote_id, remote_name, votes: how many users use it),
 * tv_channels (id, name), channel_nums (provider_id, channel_id, num), tv_shows (id, name),
 * tv_schedule (a day's programme of a channel as times of day: channel_id, index, start, end,
 * shift in minutes, pn, stype, show_id), tv_settings (user_id, settings: the user's set-top box
 * configs), provider_choices (a log of operator changes).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

final class SettingRoutes {

    static final int NOT_LOGGED_IN = 1;
    static final int NOT_FOUND = 4;

    private SettingRoutes() {
    }

    static void register(StubServer server) {
        server.route("setting/queryProviders", body -> queryProviders(server, body));
        server.route("setting/getProviderNums", body -> getProviderNums(server, body));
        server.route("setting/getProviderRemotes", body -> getProviderRemotes(server, body));
        server.route("setting/saveChannelProvider", body -> saveChannelProvider(server, body));
        server.route("setting/updateEpgRemote", body -> updateEpgRemote(server, body));
        server.route("setting/loadForenotices", body -> loadForenotices(server, body));
        server.route("setting/downloadChannelConfigs", body -> downloadChannelConfigs(server, body));
        server.route("setting/uploadChannelConfigs", body -> uploadChannelConfigs(server, body));
    }

    private static JSONObject provider2(JSONObject row) {
        JSONObject p = new JSONObject();
        p.put("id", row.getIntValue("id"));
        p.put("name", row.getString("name"));
        p.put("custom", false);
        return p;
    }

    private static List<JSONObject> remotesOf(StubServer server, int cityId, int providerId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : RemoteRoutes.rows(server.table("provider_remotes"))) {
            if (row.getIntValue("provider_id") == providerId && (cityId <= 0 || row.getIntValue("city_id") == cityId)) {
                out.add(row);
            }
        }
        out.sort(Comparator.comparingInt(r -> -r.getIntValue("votes")));
        return out;
    }

    /** The operators of a city still in service; those handing out remote_id first. */
    private static JSONObject queryProviders(StubServer server, JSONObject b) {
        int cityId = b.getIntValue("city_id");
        String remoteId = b.getString("remote_id");
        List<JSONObject> withRemote = new ArrayList<>();
        List<JSONObject> others = new ArrayList<>();
        for (JSONObject row : RemoteRoutes.rows(server.table("tv_providers"))) {
            if (row.getIntValue("city_id") != cityId || row.containsKey("reset_to")) {
                continue;
            }
            boolean hands = false;
            for (JSONObject pr : remotesOf(server, cityId, row.getIntValue("id"))) {
                hands |= pr.getString("remote_id").equals(remoteId);
            }
            (hands ? withRemote : others).add(provider2(row));
        }
        JSONArray out = new JSONArray();
        out.addAll(withRemote);
        out.addAll(others);
        return StubServer.ok(out);
    }

    /**
     * The channel numbers of an operator and, in reset_provider, the operator they belong to: a
     * retired operator answers with the one it was merged into; a custom one (typed in by the
     * user) with the city's operator of the same name, when there is one.
     */
    private static JSONObject getProviderNums(StubServer server, JSONObject b) {
        int cityId = b.getIntValue("city_id");
        JSONObject asked = b.getJSONObject("provider");
        if (asked == null) {
            return RemoteRoutes.fail(NOT_FOUND, "no provider");
        }
        JSONObject row = null;
        JSONObject reset = null;
        if (asked.getBooleanValue("custom")) {
            for (JSONObject p : RemoteRoutes.rows(server.table("tv_providers"))) {
                if (p.getIntValue("city_id") == cityId && !p.containsKey("reset_to") && p.getString("name").equals(asked.getString("name"))) {
                    row = p;
                    reset = p;
                }
            }
            if (row == null) {
                JSONObject none = new JSONObject();
                none.put("nums", null);
                return StubServer.ok(none);
            }
        } else {
            row = RemoteRoutes.find(server.table("tv_providers"), "id", asked.getIntValue("id"));
            if (row == null) {
                return RemoteRoutes.fail(NOT_FOUND, "no such provider");
            }
            if (row.containsKey("reset_to")) {
                row = RemoteRoutes.find(server.table("tv_providers"), "id", row.getIntValue("reset_to"));
                reset = row;
            }
        }
        JSONArray nums = new JSONArray();
        for (JSONObject n : RemoteRoutes.rows(server.table("channel_nums"))) {
            if (n.getIntValue("provider_id") == row.getIntValue("id")) {
                JSONObject num = new JSONObject();
                num.put("cfg_id", 0);
                num.put("channel_id", n.getIntValue("channel_id"));
                num.put("num", n.getIntValue("num"));
                num.put("enable", true);
                nums.add(num);
            }
        }
        nums.sort(Comparator.comparingInt(o -> ((JSONObject) o).getIntValue("num")));
        JSONObject out = new JSONObject();
        out.put("nums", nums);
        out.put("reset_provider", provider2(reset == null ? row : reset));
        return StubServer.ok(out);
    }

    /** The remotes an operator hands out (in a city when city_id is given), most used first. */
    private static JSONObject getProviderRemotes(StubServer server, JSONObject b) {
        int providerId = b.getIntValue("provider_id");
        JSONArray out = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (JSONObject row : remotesOf(server, b.getIntValue("city_id"), providerId)) {
            if (seen.contains(row.getString("remote_id"))) {
                continue;
            }
            seen.add(row.getString("remote_id"));
            JSONObject p = new JSONObject();
            p.put("provider_id", providerId);
            p.put("remote_id", row.getString("remote_id"));
            p.put("remote_name", row.getString("remote_name"));
            out.add(p);
        }
        return StubServer.ok(out);
    }

    private static void vote(StubServer server, int cityId, int providerId, String remoteId, int delta) {
        if (remoteId == null) {
            return;
        }
        for (JSONObject row : RemoteRoutes.rows(server.table("provider_remotes"))) {
            if (row.getIntValue("city_id") == cityId && row.getIntValue("provider_id") == providerId
                    && remoteId.equals(row.getString("remote_id"))) {
                row.put("votes", Math.max(0, row.getIntValue("votes") + delta));
                return;
            }
        }
        JSONObject remote = RemoteRoutes.find(server.table("remotes"), "id", remoteId);
        if (delta <= 0 || remote == null) {
            return;
        }
        JSONObject row = new JSONObject();
        row.put("city_id", cityId);
        row.put("provider_id", providerId);
        row.put("remote_id", remoteId);
        row.put("remote_name", remote.getString("name"));
        row.put("votes", delta);
        server.table("provider_remotes").add(row);
    }

    /** A user moved from one operator to another with a remote: the new pair gets a vote. */
    private static JSONObject saveChannelProvider(StubServer server, JSONObject b) {
        JSONObject row = RemoteRoutes.copy(b);
        row.put("time", System.currentTimeMillis());
        server.table("provider_choices").add(row);
        vote(server, b.getIntValue("city_id"), b.getIntValue("provider_id"), b.getString("remote_id"), 1);
        return StubServer.ok(null);
    }

    /** A user replaced the operator's remote: the old one loses a vote, the new one gets one. */
    private static JSONObject updateEpgRemote(StubServer server, JSONObject b) {
        int cityId = b.getIntValue("city_id");
        int providerId = b.getIntValue("provider_id");
        if (RemoteRoutes.find(server.table("remotes"), "id", b.getString("remote_id")) == null) {
            return RemoteRoutes.fail(RemoteRoutes.NO_REMOTE, "no such remote");
        }
        vote(server, cityId, providerId, b.getString("old_remote_id"), -1);
        vote(server, cityId, providerId, b.getString("remote_id"), 1);
        return StubServer.ok(null);
    }

    private static Date at(Calendar day, String time, int shiftMinutes) {
        String[] hm = time.split(":");
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MINUTE, Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) + shiftMinutes);
        return c.getTime();
    }

    /**
     * The programmes of a channel on the day of date: the channel's day laid on that day, each
     * with its show (pp lists its show id as ", id,").
     */
    private static JSONObject loadForenotices(StubServer server, JSONObject b) {
        int channelId = b.getIntValue("channel_id");
        if (RemoteRoutes.find(server.table("tv_channels"), "id", channelId) == null) {
            return RemoteRoutes.fail(NOT_FOUND, "no such channel");
        }
        Date date = b.get("date") == null ? new Date() : TypeUtils.castToDate(b.get("date"));
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        int dayNo = (int) (at(day, "00:00", 0).getTime() / 86400000L % 100000);
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject row : RemoteRoutes.rows(server.table("tv_schedule"))) {
            if (row.getIntValue("channel_id") == channelId) {
                entries.add(row);
            }
        }
        entries.sort(Comparator.comparingInt(r -> r.getIntValue("index")));
        JSONArray out = new JSONArray();
        for (JSONObject row : entries) {
            JSONObject f = new JSONObject();
            f.put("id", dayNo * 1000 + channelId * 20 + row.getIntValue("index"));
            f.put("channel_id", channelId);
            f.put("pn", row.getString("pn"));
            f.put("pt", at(day, row.getString("start"), row.getIntValue("shift")));
            int endShift = row.getIntValue("index") + 1 < entries.size() ? entries.get(row.getIntValue("index") + 1).getIntValue("shift") : 0;
            f.put("et", at(day, row.getString("end"), endShift));
            f.put("pp", ", " + row.getIntValue("show_id") + ",");
            f.put("stype", row.getString("stype"));
            out.add(f);
        }
        return StubServer.ok(out);
    }

    private static JSONObject tvSettingsOf(StubServer server, long userId) {
        for (JSONObject row : RemoteRoutes.rows(server.table("tv_settings"))) {
            if (row.getLongValue("user_id") == userId) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject downloadChannelConfigs(StubServer server, JSONObject b) {
        long userId = b.getLongValue("user_id");
        if (userId <= 0) {
            return RemoteRoutes.fail(NOT_LOGGED_IN, "not logged in");
        }
        JSONObject row = tvSettingsOf(server, userId);
        JSONObject out = new JSONObject();
        out.put("settings", row == null ? new JSONArray() : row.getJSONArray("settings"));
        return StubServer.ok(out);
    }

    private static JSONObject uploadChannelConfigs(StubServer server, JSONObject b) {
        long userId = b.getLongValue("user_id");
        if (userId <= 0) {
            return RemoteRoutes.fail(NOT_LOGGED_IN, "not logged in");
        }
        JSONObject row = tvSettingsOf(server, userId);
        if (row == null) {
            row = new JSONObject();
            row.put("user_id", userId);
            server.table("tv_settings").add(row);
        }
        row.put("settings", b.getJSONArray("settings") == null ? new JSONArray() : b.getJSONArray("settings"));
        row.put("time", System.currentTimeMillis());
        return StubServer.ok(null);
    }
}
