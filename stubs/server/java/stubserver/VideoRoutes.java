/*
 * Stand-in server: the routes of TuziVideoApi and TuziVideoClient (video lists by category and
 * tag, search by name, search suggestions, episode lists). Success is code 0; the data is the
 * list in the requested source's own format: source 1 (Youku) gets Youku's shapes, any other
 * source Tuzi's ({status: 200, data: {list, total, pages, page, pageSize}}).
 *
 * Table: videos (source 0 Tuzi / 1 Youku catalogue, vid, name, category, tags, starring, desc,
 * cover, isend "1" finished / "0" running, tnum episodes in all, unum episodes out, mins length
 * in seconds, youkuvid, episodes [{id, name, num, cover, mins}]).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class VideoRoutes {

    static final int YOUKU = 1;

    private VideoRoutes() {
    }

    static void register(StubServer server) {
        server.route("video/loadVideoList", body -> loadVideoList(server, body));
        server.route("video/searchVideos", body -> searchVideos(server, body));
        server.route("video/loadSuggestions", body -> loadSuggestions(server, body));
        server.route("video/requestVideoTvs", body -> requestVideoTvs(server, body));
    }

    /** The videos of the source's catalogue (Youku for 1, Tuzi for every other value). */
    private static List<JSONObject> catalogue(StubServer server, int source) {
        int wanted = source == YOUKU ? YOUKU : 0;
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : server.table("videos")) {
            JSONObject row = (JSONObject) o;
            if (row.getIntValue("source") == wanted) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static int page(JSONObject body) {
        return Math.max(1, body.getIntValue("page"));
    }

    private static int pageSize(JSONObject body, int all) {
        int size = 0;
        try {
            size = body.getIntValue("page_size");
        } catch (RuntimeException e) {
            size = 0;
        }
        return size > 0 ? size : Math.max(1, all);
    }

    private static <T> List<T> slice(List<T> rows, int page, int pageSize) {
        int from = Math.min(rows.size(), (page - 1) * pageSize);
        int to = Math.min(rows.size(), from + pageSize);
        return rows.subList(from, to);
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    private static String joined(JSONArray list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append("/");
                }
                sb.append(list.getString(i));
            }
        }
        return sb.toString();
    }

    /** Tuzi's answer for one page of items. */
    private static JSONObject tuziPage(List<JSONObject> items, int total, int page, int pageSize) {
        JSONObject data = new JSONObject();
        data.put("list", items);
        data.put("total", String.valueOf(total));
        data.put("pages", String.valueOf((total + pageSize - 1) / pageSize));
        data.put("page", String.valueOf(page));
        data.put("pageSize", String.valueOf(pageSize));
        JSONObject answer = new JSONObject();
        answer.put("status", 200);
        answer.put("data", data);
        return answer;
    }

    private static JSONObject tuziItem(JSONObject row) {
        JSONObject item = new JSONObject();
        item.put("vid", row.getString("vid"));
        item.put("videoSource", row.getIntValue("source"));
        item.put("name", row.getString("name"));
        item.put("cover", row.getString("cover"));
        item.put("category", row.getString("category"));
        item.put("isend", row.getString("isend"));
        item.put("starring", joined(row.getJSONArray("starring")));
        item.put("tnum", row.getString("tnum"));
        item.put("unum", row.getString("unum"));
        item.put("desc", row.getString("desc"));
        item.put("mins", row.getString("mins"));
        return item;
    }

    private static String duration(String seconds) {
        int s = seconds == null ? 0 : Integer.parseInt(seconds);
        return (s / 60) + ":" + String.format("%02d", s % 60);
    }

    /** {source, category, tag, page, page_size}: a page (from 1) of the videos of a category and tag; empty ones take all. */
    private static JSONObject loadVideoList(StubServer server, JSONObject body) {
        int source = body.getIntValue("source");
        String category = body.getString("category");
        String tag = body.getString("tag");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : catalogue(server, source)) {
            if (category != null && !category.isEmpty() && !category.equals(row.getString("category"))) {
                continue;
            }
            JSONArray tags = row.getJSONArray("tags");
            if (tag != null && !tag.isEmpty() && (tags == null || !tags.contains(tag))) {
                continue;
            }
            rows.add(row);
        }
        int page = page(body);
        int pageSize = pageSize(body, rows.size());
        List<JSONObject> shown = slice(rows, page, pageSize);
        if (source == YOUKU) {
            JSONArray results = new JSONArray();
            for (JSONObject row : shown) {
                JSONObject show = new JSONObject();
                show.put("showid", row.getString("vid"));
                show.put("showname", row.getString("name"));
                show.put("vid", row.getString("youkuvid"));
                show.put("completed", Integer.parseInt(row.getString("isend")));
                show.put("total", Integer.parseInt(row.getString("tnum")));
                show.put("duration", duration(row.getString("mins")));
                show.put("imgv_big", row.getString("cover"));
                show.put("imgv_middle", row.getString("cover"));
                show.put("middle_stripe", "1".equals(row.getString("isend"))
                        ? row.getString("tnum") + " episodes" : "Up to episode " + row.getString("unum"));
                results.add(show);
            }
            JSONObject answer = new JSONObject();
            answer.put("status", "success");
            answer.put("total", rows.size());
            answer.put("pg", page);
            answer.put("pz", pageSize);
            answer.put("results", results);
            return StubServer.ok(answer);
        }
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject row : shown) {
            items.add(tuziItem(row));
        }
        return StubServer.ok(tuziPage(items, rows.size(), page, pageSize));
    }

    /** {source, keyword, field, page, page_size}: a page (from 1) of the videos whose name holds the keyword. */
    private static JSONObject searchVideos(StubServer server, JSONObject body) {
        int source = body.getIntValue("source");
        String keyword = body.getString("keyword");
        String field = body.getString("field");
        if (field != null && !field.equals("name") && !field.equals("showname")) {
            return StubServer.answer(400, "cannot search in " + field, null);
        }
        List<JSONObject> rows = new ArrayList<>();
        if (keyword != null && !keyword.trim().isEmpty()) {
            for (JSONObject row : catalogue(server, source)) {
                if (contains(row.getString("name"), keyword.trim())) {
                    rows.add(row);
                }
            }
        }
        int page = page(body);
        int pageSize = pageSize(body, rows.size());
        List<JSONObject> shown = slice(rows, page, pageSize);
        if (source == YOUKU) {
            JSONArray infos = new JSONArray();
            for (JSONObject row : shown) {
                JSONObject info = new JSONObject();
                info.put("videoid", row.getString("vid"));
                info.put("videoname", row.getString("name"));
                info.put("videodescription", row.getString("desc"));
                info.put("small_vertimgurl", row.getString("cover"));
                info.put("videoactors", row.getJSONArray("starring"));
                infos.add(info);
            }
            JSONObject answer = new JSONObject();
            answer.put("status", "success");
            answer.put("videototalcount", rows.size());
            answer.put("videoinfos", infos);
            return StubServer.ok(answer);
        }
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject row : shown) {
            items.add(tuziItem(row));
        }
        return StubServer.ok(tuziPage(items, rows.size(), page, pageSize));
    }

    /** {source, keyword, page, page_size}: the names of the videos that hold the keyword. */
    private static JSONObject loadSuggestions(StubServer server, JSONObject body) {
        int source = body.getIntValue("source");
        String keyword = body.getString("keyword");
        Set<String> names = new LinkedHashSet<>();
        if (keyword != null && !keyword.trim().isEmpty()) {
            for (JSONObject row : catalogue(server, source)) {
                if (contains(row.getString("name"), keyword.trim())) {
                    names.add(row.getString("name"));
                }
            }
        }
        List<String> all = new ArrayList<>(names);
        int page = page(body);
        int pageSize = pageSize(body, all.size());
        List<String> shown = slice(all, page, pageSize);
        if (source == YOUKU) {
            JSONArray results = new JSONArray();
            for (String name : shown) {
                JSONObject suggestion = new JSONObject();
                suggestion.put("keyword", name);
                results.add(suggestion);
            }
            JSONObject answer = new JSONObject();
            answer.put("status", "success");
            answer.put("total", all.size());
            answer.put("results", results);
            return StubServer.ok(answer);
        }
        List<JSONObject> items = new ArrayList<>();
        for (String name : shown) {
            JSONObject item = new JSONObject();
            item.put("name", name);
            item.put("videoSource", source);
            items.add(item);
        }
        return StubServer.ok(tuziPage(items, all.size(), page, pageSize));
    }

    /** {source, vid, page_size}: the video's episodes in order, at most page_size of them. */
    private static JSONObject requestVideoTvs(StubServer server, JSONObject body) {
        int source = body.getIntValue("source");
        String vid = body.getString("vid");
        JSONObject video = null;
        for (JSONObject row : catalogue(server, source)) {
            if (row.getString("vid").equals(vid)) {
                video = row;
            }
        }
        if (video == null) {
            return StubServer.answer(404, "no video " + vid, null);
        }
        List<JSONObject> episodes = new ArrayList<>();
        JSONArray all = video.getJSONArray("episodes");
        for (int i = 0; all != null && i < all.size(); i++) {
            episodes.add(all.getJSONObject(i));
        }
        episodes.sort((a, b) -> Integer.compare(a.getIntValue("num"), b.getIntValue("num")));
        int pageSize = pageSize(body, episodes.size());
        List<JSONObject> shown = slice(episodes, 1, pageSize);
        if (source == YOUKU) {
            JSONArray results = new JSONArray();
            for (JSONObject e : shown) {
                JSONObject tv = new JSONObject();
                tv.put("videoid", e.getString("id"));
                tv.put("title", e.getString("name"));
                tv.put("show_videostage", e.getIntValue("num"));
                tv.put("img", e.getString("cover"));
                tv.put("duration", e.getDoubleValue("mins"));
                results.add(tv);
            }
            JSONObject answer = new JSONObject();
            answer.put("status", "success");
            answer.put("pz", pageSize);
            answer.put("results", results);
            return StubServer.ok(answer);
        }
        JSONArray list = new JSONArray();
        for (JSONObject e : shown) {
            JSONObject tv = new JSONObject();
            tv.put("id", e.getString("id"));
            tv.put("name", e.getString("name"));
            tv.put("num", e.getString("num"));
            tv.put("cover", e.getString("cover"));
            tv.put("mins", e.getString("mins"));
            tv.put("source", "tuzi");
            list.add(tv);
        }
        JSONObject data = new JSONObject();
        data.put("list", list);
        data.put("pageSize", String.valueOf(pageSize));
        JSONObject answer = new JSONObject();
        answer.put("status", 200);
        answer.put("data", data);
        return StubServer.ok(answer);
    }
}
