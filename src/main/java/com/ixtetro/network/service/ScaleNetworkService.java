/*
 * Sends an account's family members and their blood-pressure records to the server and reads them
 * back. Each call is a POST to a scale route with the user token in its body. Each reply goes to a
 * callback with the server's code. Lists, and a member's id, are read from the reply's data only
 * when the code is 10000; otherwise the callback gets null, or the id it already had.
 */
package com.ixtetro.network.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtetro.balance.bean.BalanceMember;
import com.ixtetro.bp.bean.BpMeasureResult;
import com.ixtetro.client.impl.BaseClient;

import java.util.List;

/**
 * The family members of an account, kept on the server for the scale and blood-pressure pages.
 * The scale routes answer 10000 on success.
 */
public class ScaleNetworkService extends BaseClient {

    /**
     * Success code of the scale routes; with any other code the reply's data is not read.
     */
    private static final int SUCCESS = 10000;

    public ScaleNetworkService(Context context) {
        super(context);
    }

    public interface ScaleUserListCallback {
        void onResult(int code, List<BalanceMember> members);
    }

    /**
     * id is the member's id, the one the server gave when the member was new (id 0).
     */
    public interface UpdateMemberCallback {
        void onUpdateMember(int code, long id);
    }

    public interface DeleteMemberCallback {
        void onDeleteMember(int code);
    }

    /**
     * A page of a member's blood-pressure records, the newest first.
     */
    public interface BpRecordListCallback {
        void onBpRecords(int code, List<BpMeasureResult> records);
    }

    public interface BpRecordCallback {
        void onBpRecord(int code);
    }

    public void fetchMembers(String userToken, final ScaleUserListCallback callback) {
        post("scale/fetchMembers", body("user_token", userToken), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // On failure members is null rather than empty, so callers check the code or null.
                callback.onResult(code, code == SUCCESS ? JSON.parseArray(reply.getString("data"), BalanceMember.class) : null);
            }
        });
    }

    /**
     * Adds the member when its id is 0, otherwise changes the stored one.
     */
    public void updateMember(String userToken, final BalanceMember member, final UpdateMemberCallback callback) {
        post("scale/updateMember", body("user_token", userToken, "member", member), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // On success data holds the member's id, for example the id the server gave a new
                // member sent with id 0. On failure the member's own id comes back, which stays 0
                // for a new member.
                long id = code == SUCCESS ? reply.getLongValue("data") : member.getId();
                callback.onUpdateMember(code, id);
            }
        });
    }

    public void deleteMember(String userToken, long id, final DeleteMemberCallback callback) {
        post("scale/deleteMember", body("user_token", userToken, "id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onDeleteMember(code);
            }
        });
    }

    /**
     * The record is added to the member with this id, and the callback gets only the code.
     */
    public void addBpRecord(String userToken, long memberId, BpMeasureResult record, final BpRecordCallback callback) {
        post("scale/addBpRecord", body("user_token", userToken, "member_id", memberId, "record", record), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onBpRecord(code);
            }
        });
    }

    public void fetchBpRecords(String userToken, long memberId, int page, final BpRecordListCallback callback) {
        post("scale/fetchBpRecords", body("user_token", userToken, "member_id", memberId, "page", page), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // page selects which page of records; on failure records is null.
                callback.onBpRecords(code, code == SUCCESS ? JSON.parseArray(reply.getString("data"), BpMeasureResult.class) : null);
            }
        });
    }

    /**
     * The record is the member's one measured at its measure_time.
     */
    public void deleteBpRecord(String userToken, long memberId, BpMeasureResult record, final BpRecordCallback callback) {
        // The record is identified by its measure time in milliseconds, so getMeasure_time must be
        // set on the record passed in.
        post("scale/deleteBpRecord", body("user_token", userToken, "member_id", memberId, "measure_time", record.getMeasure_time().getTime()), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onBpRecord(code);
            }
        });
    }
}
