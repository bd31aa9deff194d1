/*
 * Stand-in server: the routes of ScaleNetworkService (an account's family members for the scale
 * and blood-pressure pages). Success is code 10000.
 *
 * Table: scale_members (user_token, id, name, portrait, sex, birthday, stature, weight).
 * Table: bp_records (user_token, member_id, sp, dp, beats, spo2, breath, health, measure_time).
 * user_token is the account: a login session's token stands for its user's account (PlugRoutes.account).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.util.Date;

final class ScaleRoutes {

    static final int SUCCESS = 10000;
    static final int NOT_FOUND = 10001;
    static final int BAD_REQUEST = 10002;

    private static final String[] FIELDS = {"name", "portrait", "sex", "birthday", "stature", "weight"};

    private ScaleRoutes() {
    }

    static void register(StubServer server) {
        server.route("scale/fetchMembers", body -> fetchMembers(server, body));
        server.route("scale/updateMember", body -> updateMember(server, body));
        server.route("scale/deleteMember", body -> deleteMember(server, body));
        server.route("scale/addBpRecord", body -> addBpRecord(server, body));
        server.route("scale/fetchBpRecords", body -> fetchBpRecords(server, body));
        server.route("scale/deleteBpRecord", body -> deleteBpRecord(server, body));
    }

    private static JSONObject member(JSONObject row) {
        JSONObject m = new JSONObject();
        m.put("id", row.getLongValue("id"));
        for (String f : FIELDS) {
            m.put(f, row.get(f));
        }
        Date birthday = TypeUtils.castToDate(row.get("birthday"));
        m.put("birthday", birthday == null ? null : birthday.getTime());
        return m;
    }

    /** {user_token}: the account's members by id. */
    private static JSONObject fetchMembers(StubServer server, JSONObject body) {
        String userToken = PlugRoutes.account(server, body);
        if (userToken == null) {
            return StubServer.answer(BAD_REQUEST, "no user token", null);
        }
        JSONArray list = new JSONArray();
        for (Object o : server.table("scale_members")) {
            JSONObject row = (JSONObject) o;
            if (userToken.equals(row.getString("user_token"))) {
                list.add(member(row));
            }
        }
        list.sort((a, b) -> Long.compare(((JSONObject) a).getLongValue("id"), ((JSONObject) b).getLongValue("id")));
        return StubServer.answer(SUCCESS, "ok", list);
    }

    /** {user_token, member}: a member with id 0 is added under a new id; otherwise the account's member is changed. */
    private static JSONObject updateMember(StubServer server, JSONObject body) {
        String userToken = PlugRoutes.account(server, body);
        JSONObject member = body.getJSONObject("member");
        if (userToken == null || member == null) {
            return StubServer.answer(BAD_REQUEST, "no user token or member", null);
        }
        JSONArray table = server.table("scale_members");
        long id = member.getLongValue("id");
        JSONObject row = null;
        if (id == 0) {
            for (Object o : table) {
                id = Math.max(id, ((JSONObject) o).getLongValue("id"));
            }
            id++;
            row = new JSONObject();
            row.put("user_token", userToken);
            row.put("id", id);
            table.add(row);
        } else {
            for (Object o : table) {
                JSONObject r = (JSONObject) o;
                if (r.getLongValue("id") == id && userToken.equals(r.getString("user_token"))) {
                    row = r;
                }
            }
            if (row == null) {
                return StubServer.answer(NOT_FOUND, "no member " + id, null);
            }
        }
        for (String f : FIELDS) {
            if (member.containsKey(f)) {
                row.put(f, member.get(f));
            }
        }
        return StubServer.answer(SUCCESS, "ok", id);
    }

    /** {user_token, id}: removes the account's member. */
    private static JSONObject deleteMember(StubServer server, JSONObject body) {
        String userToken = PlugRoutes.account(server, body);
        long id = body.getLongValue("id");
        boolean removed = server.table("scale_members").removeIf(o -> ((JSONObject) o).getLongValue("id") == id
                && userToken != null && userToken.equals(((JSONObject) o).getString("user_token")));
        return removed ? StubServer.answer(SUCCESS, "ok", null) : StubServer.answer(NOT_FOUND, "no member " + id, null);
    }

    private static final String[] RECORD_FIELDS = {"sp", "dp", "beats", "spo2", "breath", "health"};
    static final int RECORDS_PAGE_SIZE = 20;

    private static boolean ownsMember(StubServer server, String userToken, long memberId) {
        for (Object o : server.table("scale_members")) {
            JSONObject row = (JSONObject) o;
            if (row.getLongValue("id") == memberId && userToken != null && userToken.equals(row.getString("user_token"))) {
                return true;
            }
        }
        return false;
    }

    /** {user_token, member_id, record}: stores a measurement of the account's member. */
    private static JSONObject addBpRecord(StubServer server, JSONObject body) {
        String userToken = PlugRoutes.account(server, body);
        long memberId = body.getLongValue("member_id");
        JSONObject record = body.getJSONObject("record");
        if (record == null || !ownsMember(server, userToken, memberId)) {
            return StubServer.answer(NOT_FOUND, "no member " + memberId, null);
        }
        JSONObject row = new JSONObject();
        row.put("user_token", userToken);
        row.put("member_id", memberId);
        for (String f : RECORD_FIELDS) {
            row.put(f, record.getIntValue(f));
        }
        Date time = TypeUtils.castToDate(record.get("measure_time"));
        row.put("measure_time", (time == null ? new Date() : time).getTime());
        server.table("bp_records").add(row);
        return StubServer.answer(SUCCESS, "ok", null);
    }

    /** {user_token, member_id, page}: a page of the member's records, the newest first. */
    private static JSONObject fetchBpRecords(StubServer server, JSONObject body) {
        String userToken = PlugRoutes.account(server, body);
        long memberId = body.getLongValue("member_id");
        if (!ownsMember(server, userToken, memberId)) {
            return StubServer.answer(NOT_FOUND, "no member " + memberId, null);
        }
        JSONArray all = new JSONArray();
        for (Object o : server.table("bp_records")) {
            JSONObject row = (JSONObject) o;
            if (row.getLongValue("member_id") == memberId) {
                JSONObject r = new JSONObject();
                for (String f : RECORD_FIELDS) {
                    r.put(f, row.getIntValue(f));
                }
                r.put("measure_time", TypeUtils.castToDate(row.get("measure_time")).getTime());
                all.add(r);
            }
        }
        all.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("measure_time"), ((JSONObject) a).getLongValue("measure_time")));
        int from = Math.min(all.size(), body.getIntValue("page") * RECORDS_PAGE_SIZE);
        int to = Math.min(all.size(), from + RECORDS_PAGE_SIZE);
        return StubServer.answer(SUCCESS, "ok", new JSONArray(all.subList(from, to)));
    }

    /** {user_token, member_id, measure_time}: removes the member's record measured then. */
    private static JSONObject deleteBpRecord(StubServer server, JSONObject body) {
        String userToken = PlugRoutes.account(server, body);
        long memberId = body.getLongValue("member_id");
        long time = body.getLongValue("measure_time");
        if (!ownsMember(server, userToken, memberId)) {
            return StubServer.answer(NOT_FOUND, "no member " + memberId, null);
        }
        boolean removed = server.table("bp_records").removeIf(o -> ((JSONObject) o).getLongValue("member_id") == memberId
                && TypeUtils.castToDate(((JSONObject) o).get("measure_time")).getTime() == time);
        return removed ? StubServer.answer(SUCCESS, "ok", null) : StubServer.answer(NOT_FOUND, "no record", null);
    }
}
