/*
 * Stand-in server: lookups on the record tables that several route groups share.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class Records {

    private Records() {
    }

    /** The first record whose field equals the value (numbers compared as longs), or null. */
    static JSONObject find(JSONArray table, String field, Object value) {
        for (int i = 0; i < table.size(); i++) {
            JSONObject r = table.getJSONObject(i);
            if (same(r.get(field), value)) {
                return r;
            }
        }
        return null;
    }

    /** Every record whose field equals the value. */
    static List<JSONObject> all(JSONArray table, String field, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < table.size(); i++) {
            JSONObject r = table.getJSONObject(i);
            if (same(r.get(field), value)) {
                out.add(r);
            }
        }
        return out;
    }

    /** One more than the largest value of the field, or first when the table is empty. */
    static long nextId(JSONArray table, String field, long first) {
        long max = first - 1;
        for (int i = 0; i < table.size(); i++) {
            max = Math.max(max, table.getJSONObject(i).getLongValue(field));
        }
        return max + 1;
    }

    /** The page (1 first) of the list, size records at most. */
    static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a.toString().equals(b.toString());
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
