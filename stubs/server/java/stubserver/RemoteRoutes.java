/*
 * Stand-in server: the routes of RemoteClient (brands, the remote library with keys and IR codes,
 * exact matching key by key, search and pages, the user's uploaded and kept remotes, the user's
 * cloud rooms). Success is code 0.
 *
 * Tables: brands (id, brand_cn, brand_tw, brand_en, brand_other, types), remotes (Remote as the
 * app reads it: id, type, brand_id, model, author_id, download_count, keys with their infrareds;
 * data is the IR signal in base64), appliance_types (type, name_cn, name_en), user_remotes
 * (user_id, remote_id, time), settings (user_id, time, scenes: no, name, img, remote_ids),
 * downloads (a log: user_id, remote_id, source, device, width, height, exact, time),
 * remote_requests (remotes users asked for). A brand also gives its customer service:
 * phone_number, email, website.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RemoteRoutes {

    static final int NOT_LOGGED_IN = 1;
    static final int NOT_ALLOWED = 2;
    static final int BAD_REQUEST = 3;
    /** A download of a remote the library doesn't have. */
    static final int NO_REMOTE = 7001;
    /** An exact match whose confirmed keys leave no candidate. */
    static final int MATCH_DONE = 6001;

    static final int PAGE_SIZE = 30;

    private RemoteRoutes() {
    }

    static void register(StubServer server) {
        server.route("remote/fetchBrands", body -> fetchBrands(server, body));
        server.route("remote/downloadRemote", body -> downloadRemote(server, body));
        server.route("remote/uploadRemote", body -> uploadRemote(server, body));
        server.route("remote/deleteCloud", body -> deleteCloud(server, body));
        server.route("remote/syncRemote", body -> syncRemote(server, body));
        server.route("remote/downloadSettings", body -> downloadSettings(server, body));
        server.route("remote/uploadSettings", body -> uploadSettings(server, body));
        server.route("remote/getRemotesByPage", body -> getRemotesByPage(server, body));
        server.route("remote/loadRemoteList", body -> loadRemoteList(server, body));
        server.route("remote/loadRemoteKeys", body -> loadRemoteKeys(server, body));
        server.route("remote/loadCodes", body -> loadCodes(server, body));
        server.route("remote/matchRemote", body -> match(server, body, false));
        server.route("remote/matchByFixedKey", body -> match(server, body, true));
        server.route("remote/requestRemotesByMarks", body -> requestRemotesByMarks(server, body));
        server.route("remote/searchRemotes", body -> searchRemotes(server, body));
        server.route("remote/requestRemote", body -> requestRemote(server, body));
    }

    // ---- helpers shared by the routes of this family ----

    static JSONObject fail(int code, String msg) {
        return StubServer.answer(code, msg, null);
    }

    static List<JSONObject> rows(JSONArray table) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : table) {
            out.add((JSONObject) o);
        }
        return out;
    }

    static JSONObject find(JSONArray table, String field, Object value) {
        if (value == null) {
            return null;
        }
        for (Object o : table) {
            JSONObject row = (JSONObject) o;
            if (String.valueOf(value).equals(String.valueOf(row.get(field)))) {
                return row;
            }
        }
        return null;
    }

    static long nextId(JSONArray table, String field, long first) {
        long max = first - 1;
        for (Object o : table) {
            Object v = ((JSONObject) o).get(field);
            try {
                max = Math.max(max, Long.parseLong(String.valueOf(v)));
            } catch (NumberFormatException e) {
                // ids that aren't numbers don't count
            }
        }
        return max + 1;
    }

    static JSONObject copy(JSONObject row) {
        return JSON.parseObject(row.toJSONString());
    }

    static JSONObject brandOf(StubServer server, long brandId) {
        JSONObject b = find(server.table("brands"), "id", brandId);
        if (b == null) {
            return null;
        }
        JSONObject out = copy(b);
        out.remove("types");
        return out;
    }

    /** The remote as the app gets it: a copy with its brand and author, with or without keys. */
    static JSONObject remoteOut(StubServer server, JSONObject remote, boolean withKeys) {
        JSONObject out = copy(remote);
        out.put("brand", brandOf(server, remote.getLongValue("brand_id")));
        JSONObject user = LoginRoutes.user(server, remote.getLongValue("author_id"));
        if (user != null) {
            JSONObject author = new JSONObject();
            author.put("id", user.getLongValue("id"));
            author.put("name", user.getString("name"));
            out.put("author", author);
        }
        if (!withKeys) {
            out.remove("keys");
        }
        return out;
    }

    static JSONObject keyOfType(JSONObject remote, int keyType) {
        JSONArray keys = remote.getJSONArray("keys");
        if (keys == null) {
            return null;
        }
        for (Object o : keys) {
            JSONObject k = (JSONObject) o;
            JSONArray irs = k.getJSONArray("infrareds");
            if (k.getIntValue("type") == keyType && irs != null && !irs.isEmpty()) {
                return k;
            }
        }
        return null;
    }

    /** The mark the app compares: the one of the key's first IR code; null without such a key. */
    static Integer markOf(JSONObject remote, int keyType) {
        JSONObject k = keyOfType(remote, keyType);
        return k == null ? null : k.getJSONArray("infrareds").getJSONObject(0).getInteger("ir_mark");
    }

    private static List<JSONObject> page(List<JSONObject> all, int page) {
        int from = Math.max(0, page) * PAGE_SIZE;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static final Comparator<JSONObject> MOST_DOWNLOADED =
            Comparator.comparingInt((JSONObject r) -> -r.getIntValue("download_count")).thenComparing(r -> r.getString("id"));

    // ---- routes ----

    private static JSONObject fetchBrands(StubServer server, JSONObject b) {
        JSONArray ids = b.getJSONArray("ids");
        JSONArray out = new JSONArray();
        for (JSONObject brand : rows(server.table("brands"))) {
            if (ids == null || ids.contains(brand.getLong("id")) || ids.contains(brand.getInteger("id"))) {
                out.add(brandOf(server, brand.getLongValue("id")));
            }
        }
        return StubServer.ok(out);
    }

    private static JSONObject downloadRemote(StubServer server, JSONObject b) {
        JSONObject remote = find(server.table("remotes"), "id", b.getString("remote_id"));
        if (remote == null) {
            return fail(NO_REMOTE, "no such remote");
        }
        remote.put("download_count", remote.getIntValue("download_count") + 1);
        JSONObject log = new JSONObject();
        log.put("user_id", b.getLongValue("user_id"));
        log.put("remote_id", remote.getString("id"));
        log.put("source", b.getIntValue("source"));
        log.put("device", b.getBooleanValue("device"));
        log.put("width", b.getIntValue("width"));
        log.put("height", b.getIntValue("height"));
        log.put("exact", b.getIntValue("exact"));
        log.put("time", System.currentTimeMillis());
        server.table("downloads").add(log);
        return StubServer.ok(remoteOut(server, remote, true));
    }

    /**
     * Stores a user's remote: a new one keeps the id the phone gave it or gets one here; one that
     * is stored already is replaced, by its author only. Keys and codes without ids get them, and
     * codes without a mark get the one their signal gives.
     */
    private static JSONObject uploadRemote(StubServer server, JSONObject b) {
        long userId = b.getLongValue("user_id");
        JSONObject remote = b.getJSONObject("remote");
        if (userId <= 0) {
            return fail(NOT_LOGGED_IN, "not logged in");
        }
        if (remote == null) {
            return fail(BAD_REQUEST, "no remote");
        }
        JSONArray table = server.table("remotes");
        String id = remote.getString("id");
        JSONObject old = id == null || id.trim().isEmpty() ? null : find(table, "id", id);
        if (old != null && old.getLongValue("author_id") != userId) {
            return fail(NOT_ALLOWED, "not the author");
        }
        if (id == null || id.trim().isEmpty()) {
            id = String.valueOf(nextId(table, "id", 10001));
        }
        JSONObject row = copy(remote);
        row.remove("brand");
        row.remove("author");
        row.remove("state");
        row.put("id", id);
        if (row.getLongValue("author_id") == 0) {
            row.put("author_id", userId);
        }
        row.put("modifier_id", userId);
        row.put("uploaded", true);
        row.put("ctr_source_type", 1);
        row.put("download_count", old == null ? 0 : old.getIntValue("download_count"));
        if (old == null) {
            row.put("create_time", System.currentTimeMillis());
        }
        row.put("modified_time", System.currentTimeMillis());
        long nextKey = nextKeyId(table);
        JSONArray keys = row.getJSONArray("keys");
        if (keys != null) {
            for (Object o : keys) {
                JSONObject k = (JSONObject) o;
                if (k.getLongValue("id") == 0) {
                    k.put("id", nextKey++);
                }
                k.put("remote_id", id);
                JSONArray irs = k.getJSONArray("infrareds");
                if (irs == null) {
                    continue;
                }
                for (int i = 0; i < irs.size(); i++) {
                    JSONObject ir = irs.getJSONObject(i);
                    ir.put("key_id", k.getLongValue("id"));
                    ir.put("key_type", k.getIntValue("type"));
                    if (ir.getLongValue("id") == 0) {
                        ir.put("id", k.getLongValue("id") * 10 + i + 1);
                    }
                    if (ir.getIntValue("ir_mark") == 0 && ir.getString("data") != null) {
                        ir.put("ir_mark", markOfSignal(Base64.getDecoder().decode(ir.getString("data"))));
                    }
                }
            }
        }
        if (old != null) {
            table.remove(old);
        }
        table.add(row);
        return StubServer.ok(remoteOut(server, row, true));
    }

    private static long nextKeyId(JSONArray remotes) {
        long max = 0;
        for (JSONObject r : rows(remotes)) {
            JSONArray keys = r.getJSONArray("keys");
            if (keys == null) {
                continue;
            }
            for (Object o : keys) {
                max = Math.max(max, ((JSONObject) o).getLongValue("id"));
            }
        }
        return max + 1;
    }

    /**
     * The mark of an IR signal (durations in microseconds, two bytes each, big-endian): for a
     * 32-bit NEC (9000/4500 header) or Samsung (4500/4500) frame protocol, address and command as
     * the library's marks have them; for any other signal a hash of its durations rounded to
     * 100 microseconds.
     */
    static int markOfSignal(byte[] data) {
        int n = data.length / 2;
        int[] d = new int[n];
        for (int i = 0; i < n; i++) {
            d[i] = ((data[2 * i] & 0xFF) << 8) | (data[2 * i + 1] & 0xFF);
        }
        if (n >= 66 && near(d[1], 4500)) {
            int proto = near(d[0], 9000) ? 1 : near(d[0], 4500) ? 2 : 0;
            if (proto != 0) {
                int[] bytes = new int[4];
                for (int bit = 0; bit < 32; bit++) {
                    if (d[3 + 2 * bit] > 1120) {
                        bytes[bit / 8] |= 1 << (bit % 8);
                    }
                }
                return (proto << 16) | (bytes[0] << 8) | bytes[2];
            }
        }
        int h = 17;
        for (int v : d) {
            h = h * 31 + (v + 50) / 100;
        }
        return (h & 0x7FFFFFFF) | 0x1000000;
    }

    private static boolean near(int value, int target) {
        return Math.abs(value - target) < target / 5;
    }

    /** Deletes a remote a user uploaded; the library's own remotes (author 0) stay. */
    private static JSONObject deleteCloud(StubServer server, JSONObject b) {
        JSONObject remote = find(server.table("remotes"), "id", b.getString("remote_id"));
        if (remote == null) {
            return fail(NO_REMOTE, "no such remote");
        }
        if (remote.getLongValue("author_id") <= 0) {
            return fail(NOT_ALLOWED, "a library remote");
        }
        server.table("remotes").remove(remote);
        server.table("user_remotes").removeIf(o -> remote.getString("id").equals(((JSONObject) o).getString("remote_id")));
        return StubServer.ok(null);
    }

    private static JSONObject syncRemote(StubServer server, JSONObject b) {
        long userId = b.getLongValue("user_id");
        if (userId <= 0) {
            return fail(NOT_LOGGED_IN, "not logged in");
        }
        JSONObject remote = find(server.table("remotes"), "id", b.getString("remote_id"));
        if (remote == null) {
            return fail(NO_REMOTE, "no such remote");
        }
        for (JSONObject row : rows(server.table("user_remotes"))) {
            if (row.getLongValue("user_id") == userId && remote.getString("id").equals(row.getString("remote_id"))) {
                return StubServer.ok(null);
            }
        }
        JSONObject row = new JSONObject();
        row.put("user_id", userId);
        row.put("remote_id", remote.getString("id"));
        row.put("time", System.currentTimeMillis());
        server.table("user_remotes").add(row);
        return StubServer.ok(null);
    }

    static JSONObject settingsOf(StubServer server, long userId) {
        for (JSONObject row : rows(server.table("settings"))) {
            if (row.getLongValue("user_id") == userId) {
                return row;
            }
        }
        return null;
    }

    /** The user's rooms, each with its remotes (without keys); null when the user stored none. */
    static JSONArray scenesOut(StubServer server, long userId) {
        JSONObject row = settingsOf(server, userId);
        if (row == null) {
            return null;
        }
        JSONArray out = new JSONArray();
        for (Object o : row.getJSONArray("scenes")) {
            JSONObject scene = copy((JSONObject) o);
            JSONArray remotes = new JSONArray();
            JSONArray ids = scene.getJSONArray("remote_ids");
            if (ids != null) {
                for (Object id : ids) {
                    JSONObject r = find(server.table("remotes"), "id", id);
                    if (r != null) {
                        remotes.add(remoteOut(server, r, false));
                    }
                }
            }
            scene.put("remotes", remotes);
            out.add(scene);
        }
        return out;
    }

    private static JSONObject downloadSettings(StubServer server, JSONObject b) {
        long userId = b.getLongValue("user_id");
        if (userId <= 0) {
            return fail(NOT_LOGGED_IN, "not logged in");
        }
        return StubServer.ok(scenesOut(server, userId));
    }

    /** Replaces the user's rooms; a room keeps its number, name, picture and remote ids. */
    private static JSONObject uploadSettings(StubServer server, JSONObject b) {
        long userId = b.getLongValue("user_id");
        if (userId <= 0) {
            return fail(NOT_LOGGED_IN, "not logged in");
        }
        JSONArray scenes = new JSONArray();
        JSONArray in = b.getJSONArray("scenes");
        if (in != null) {
            for (Object o : in) {
                JSONObject s = (JSONObject) o;
                JSONObject scene = new JSONObject();
                scene.put("no", s.getIntValue("no"));
                scene.put("name", s.getString("name"));
                scene.put("img", s.getString("img"));
                JSONArray ids = s.getJSONArray("remote_ids");
                if (ids == null) {
                    ids = new JSONArray();
                    JSONArray remotes = s.getJSONArray("remotes");
                    if (remotes != null) {
                        for (Object r : remotes) {
                            if (r != null && ((JSONObject) r).getString("id") != null) {
                                ids.add(((JSONObject) r).getString("id"));
                            }
                        }
                    }
                }
                scene.put("remote_ids", ids);
                scenes.add(scene);
            }
        }
        JSONObject row = settingsOf(server, userId);
        if (row == null) {
            row = new JSONObject();
            row.put("user_id", userId);
            server.table("settings").add(row);
        }
        row.put("scenes", scenes);
        row.put("name", b.getString("name"));
        row.put("time", System.currentTimeMillis());
        JSONObject data = new JSONObject();
        data.put("user_id", userId);
        data.put("count", scenes.size());
        return StubServer.ok(data);
    }

    private static boolean brandFits(long wanted, JSONObject remote) {
        return wanted <= 0 || remote.getLongValue("brand_id") == wanted;
    }

    /** One page of the remotes of a type and brand (-1 or 0: any brand), most downloaded first. */
    private static JSONObject getRemotesByPage(StubServer server, JSONObject b) {
        JSONObject p = b.getJSONObject("page");
        if (p == null) {
            p = new JSONObject();
        }
        int type = p.getIntValue("appliance_type");
        long brand = p.containsKey("brand_id") ? p.getLongValue("brand_id") : -1;
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject r : rows(server.table("remotes"))) {
            if ((type <= 0 || r.getIntValue("type") == type) && brandFits(brand, r)) {
                all.add(r);
            }
        }
        all.sort(MOST_DOWNLOADED);
        JSONArray out = new JSONArray();
        for (JSONObject r : page(all, p.getIntValue("page"))) {
            out.add(remoteOut(server, r, b.getBooleanValue("with_keys")));
        }
        return StubServer.ok(out);
    }

    /** The remotes a user uploaded or kept, of a type and brand when those are given. */
    private static JSONObject loadRemoteList(StubServer server, JSONObject b) {
        long userId = b.getLongValue("user_id");
        if (userId <= 0) {
            return fail(NOT_LOGGED_IN, "not logged in");
        }
        int type = b.getIntValue("appliance_type");
        long brand = b.containsKey("brand_id") ? b.getLongValue("brand_id") : -1;
        List<String> kept = new ArrayList<>();
        for (JSONObject row : rows(server.table("user_remotes"))) {
            if (row.getLongValue("user_id") == userId) {
                kept.add(row.getString("remote_id"));
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject r : rows(server.table("remotes"))) {
            boolean mine = r.getLongValue("author_id") == userId || kept.contains(r.getString("id"));
            if (mine && (type <= 0 || r.getIntValue("type") == type) && brandFits(brand, r)) {
                out.add(remoteOut(server, r, true));
            }
        }
        return StubServer.ok(out);
    }

    private static JSONObject loadRemoteKeys(StubServer server, JSONObject b) {
        JSONObject remote = find(server.table("remotes"), "id", b.getString("remote_id"));
        if (remote == null) {
            return fail(NO_REMOTE, "no such remote");
        }
        return StubServer.ok(remote.getJSONArray("keys"));
    }

    /** The IR codes of a remote, of one key type when key_type is given. */
    private static JSONObject loadCodes(StubServer server, JSONObject b) {
        JSONObject remote = find(server.table("remotes"), "id", b.getString("remote_id"));
        if (remote == null) {
            return fail(NO_REMOTE, "no such remote");
        }
        JSONArray out = new JSONArray();
        for (Object o : remote.getJSONArray("keys")) {
            JSONObject k = (JSONObject) o;
            if (!b.containsKey("key_type") || k.getIntValue("type") == b.getIntValue("key_type")) {
                out.addAll(k.getJSONArray("infrareds"));
            }
        }
        return StubServer.ok(out);
    }

    private static boolean hasMark(JSONObject remote, JSONObject keyMark) {
        Integer m = markOf(remote, keyMark.getIntValue("key_type"));
        return m != null && m == keyMark.getIntValue("mark");
    }

    /**
     * One step of an exact match. The candidates are the remotes of the task's type and brand
     * (brand -1 or 0: any) that have the code of every confirmed key (okMarks) and not the code of
     * any rejected one (wrongMarks). They are grouped by the code of the key to test next; each
     * group answers with its most downloaded remote, carrying that key alone, the biggest group
     * first. Without a device the codes come without their signal. When confirmed keys leave no
     * candidate the answer is 6001 (the match ends with what was confirmed); fixed-key matching
     * just answers no remotes.
     */
    private static JSONObject match(StubServer server, JSONObject b, boolean fixedKey) {
        JSONObject task = b.getJSONObject("task");
        if (task == null) {
            return fail(BAD_REQUEST, "no task");
        }
        boolean device = !b.containsKey("device") || b.getBooleanValue("device");
        int type = task.getIntValue("appliance_type");
        long brand = task.getLongValue("brand_id");
        int nextKey = task.getIntValue("next_key");
        JSONArray ok = task.getJSONArray("okMarks") == null ? new JSONArray() : task.getJSONArray("okMarks");
        JSONArray wrong = task.getJSONArray("wrongMarks") == null ? new JSONArray() : task.getJSONArray("wrongMarks");

        List<JSONObject> candidates = new ArrayList<>();
        for (JSONObject r : rows(server.table("remotes"))) {
            if (r.getIntValue("type") != type || !brandFits(brand, r)) {
                continue;
            }
            boolean fits = true;
            for (Object o : ok) {
                fits &= hasMark(r, (JSONObject) o);
            }
            for (Object o : wrong) {
                fits &= !hasMark(r, (JSONObject) o);
            }
            if (fits) {
                candidates.add(r);
            }
        }
        if (candidates.isEmpty()) {
            if (!fixedKey && !ok.isEmpty()) {
                return StubServer.answer(MATCH_DONE, "no more candidates", new JSONArray());
            }
            return StubServer.ok(new JSONArray());
        }
        Map<Integer, List<JSONObject>> groups = new LinkedHashMap<>();
        candidates.sort(MOST_DOWNLOADED);
        for (JSONObject r : candidates) {
            Integer m = markOf(r, nextKey);
            if (m != null) {
                groups.computeIfAbsent(m, x -> new ArrayList<>()).add(r);
            }
        }
        List<List<JSONObject>> ordered = new ArrayList<>(groups.values());
        ordered.sort(Comparator.comparingInt((List<JSONObject> g) -> -g.stream().mapToInt(r -> r.getIntValue("download_count")).sum()));
        JSONArray out = new JSONArray();
        for (List<JSONObject> g : ordered) {
            JSONObject r = remoteOut(server, g.get(0), false);
            JSONObject key = copy(keyOfType(g.get(0), nextKey));
            if (!device) {
                for (Object ir : key.getJSONArray("infrareds")) {
                    ((JSONObject) ir).remove("data");
                }
            }
            JSONArray keys = new JSONArray();
            keys.add(key);
            r.put("keys", keys);
            out.add(r);
        }
        return StubServer.ok(out);
    }

    /** The ids of the remotes of a type and brand whose keys carry every mark asked about. */
    private static JSONObject requestRemotesByMarks(StubServer server, JSONObject b) {
        int type = b.getIntValue("appliance_type");
        long brand = b.getLongValue("brand_id");
        JSONArray marks = b.getJSONArray("marks");
        if (marks == null || marks.isEmpty()) {
            return fail(BAD_REQUEST, "no marks");
        }
        JSONArray ids = new JSONArray();
        List<JSONObject> all = rows(server.table("remotes"));
        all.sort(MOST_DOWNLOADED);
        for (JSONObject r : all) {
            if ((type > 0 && r.getIntValue("type") != type) || !brandFits(brand, r)) {
                continue;
            }
            boolean fits = true;
            for (Object o : marks) {
                fits &= hasMark(r, (JSONObject) o);
            }
            if (fits) {
                ids.add(r.getString("id"));
            }
        }
        return StubServer.ok(ids);
    }

    /**
     * Remotes whose brand names, type names, model or name contain every word of the keyword
     * (case ignored), of the type and brand when given, most downloaded first, one page.
     */
    private static JSONObject searchRemotes(StubServer server, JSONObject b) {
        String keyword = b.getString("keyword") == null ? "" : b.getString("keyword").trim().toLowerCase(Locale.ROOT);
        String[] words = keyword.isEmpty() ? new String[0] : keyword.split("\\s+");
        int type = b.getIntValue("appliance_type");
        long brand = b.containsKey("brand_id") ? b.getLongValue("brand_id") : -1;
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject r : rows(server.table("remotes"))) {
            if ((type > 0 && r.getIntValue("type") != type) || !brandFits(brand, r)) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            JSONObject br = find(server.table("brands"), "id", r.getLongValue("brand_id"));
            if (br != null) {
                text.append(br.getString("brand_cn")).append(' ').append(br.getString("brand_tw")).append(' ')
                        .append(br.getString("brand_en")).append(' ');
            }
            JSONObject t = find(server.table("appliance_types"), "type", r.getIntValue("type"));
            if (t != null) {
                text.append(t.getString("name_cn")).append(' ').append(t.getString("name_en")).append(' ');
            }
            text.append(r.getString("model")).append(' ').append(r.getString("name"));
            String s = text.toString().toLowerCase(Locale.ROOT);
            boolean fits = true;
            for (String w : words) {
                fits &= s.contains(w);
            }
            if (fits) {
                all.add(r);
            }
        }
        all.sort(MOST_DOWNLOADED);
        JSONArray out = new JSONArray();
        for (JSONObject r : page(all, b.getIntValue("page"))) {
            out.add(remoteOut(server, r, false));
        }
        return StubServer.ok(out);
    }

    private static JSONObject requestRemote(StubServer server, JSONObject b) {
        JSONObject row = copy(b);
        row.put("id", nextId(server.table("remote_requests"), "id", 1));
        row.put("time", System.currentTimeMillis());
        server.table("remote_requests").add(row);
        return StubServer.ok(row.getLongValue("id"));
    }
}
