package com.ixtetro.network.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtetro.balance.bean.BalanceMember;
import com.ixtetro.client.impl.BaseClient;

import java.util.List;

/**
 * The family members of an account, kept on the server for the scale and blood-pressure pages.
 * The scale routes answer 10000 on success.
 */
public class ScaleNetworkService extends BaseClient {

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

    public void fetchMembers(String userToken, final ScaleUserListCallback callback) {
        post("scale/fetchMembers", body("user_token", userToken), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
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
}
