package com.ixtetro.client.impl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtetro.remote.entity.Remote;

import java.util.ArrayList;
import java.util.List;

import app.callback.RemoteListener;
import model.ApplianceInfo;
import model.HelpItem;
import model.HelpPublishRequest;
import model.RemoteTestItem;

/**
 * Help requests for remotes the library lacks: users publish a request (appliance type, brand,
 * model, a picture, gold sand as reward), others answer it with a remote, the asker tests the
 * answers, adds gold sand to a request and keeps the answer that works.
 *
 * Every request goes to "help/&lt;route&gt;"; success is code 0; 10001 when the user has too
 * little gold sand.
 */
public class TestClient extends BaseClient implements RemoteListener {

    public TestClient(Context context) {
        super(context);
    }

    /**
     * A help request with its answers.
     */
    public void getHelpItem(long helpId, final HelpItemCallback callback) {
        post("help/getHelpItem", body("help_id", helpId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onHelpItem(code, object(reply, HelpItem.class));
            }
        });
    }

    @Override
    public void fetchRemoteInfo(long id, final RemoteInfoListener listener) {
        post("help/getHelpItem", body("help_id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onRemoteInfo(code, object(reply, HelpItem.class));
            }
        });
    }

    /**
     * Adds gold sand of the user to a help request's reward; answers with the request's reward.
     */
    public void rewardHelp(long userId, long helpId, int sand, String from, final PairListener listener) {
        post("help/rewardHelp", body("user_id", userId, "help_id", helpId, "sand", sand, "from", from), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onPair(code, reply.getIntValue("data"));
            }
        });
    }

    @Override
    public void notifyPair(long first, long second, int type, String value, PairListener listener) {
        rewardHelp(first, second, type, value, listener);
    }

    /**
     * Answers a help request with a remote of the library.
     */
    public void commitHelpRemote(long userId, long helpId, String remoteId, String from, final FailureListener listener) {
        post("help/commitHelpRemote", body("user_id", userId, "help_id", helpId, "remote_id", remoteId, "from", from), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onFailure(code);
            }
        });
    }

    @Override
    public void resetRemote(long first, long second, String key, String value, final ResetListener listener) {
        commitHelpRemote(first, second, key, value, new FailureListener() {
            @Override
            public void onResult(int code) {
                listener.onReset(code);
            }
        });
    }

    /**
     * Tells the server that an answer worked for the asker; keep says whether the asker took
     * the remote, which settles the asker's reward on that answer.
     */
    public void requestTest(long userId, long helpId, long responseId, boolean keep, final FailureListener listener) {
        post("help/requestTest", body("user_id", userId, "help_id", helpId, "response_id", responseId, "keep", keep), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onFailure(code);
            }
        });
    }

    @Override
    public void reportFailure(long first, long second, long third, boolean flag, FailureListener listener) {
        requestTest(first, second, third, flag, listener);
    }

    /**
     * Publishes a help request; answers with its id and time.
     */
    @Override
    public void sendHelp(HelpPublishRequest request, final TimedListener listener) {
        post("help/publishHelp", request, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                JSONObject data = reply.getJSONObject("data");
                listener.onTimed(code, data == null ? 0 : data.getIntValue("id"), data == null ? 0 : data.getLongValue("time"));
            }
        });
    }

    /**
     * One page of the open help requests of an appliance type (0: all) whose model contains the
     * keyword, the user's own ones left out.
     */
    @Override
    public void listRemotes(int type, int page, long id, String value, final ListingListener listener) {
        post("help/listHelps", body("appliance_type", type, "page", page, "user_id", id, "keyword", value), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onListing(code, list(reply, ApplianceInfo.class));
            }
        });
    }

    /**
     * One page of the open help requests of all types, the user's own ones left out; newest first,
     * or the largest reward first.
     */
    public void listHelps(int page, long userId, boolean bySand, final ListingListener listener) {
        post("help/listHelps", body("appliance_type", 0, "page", page, "user_id", userId, "keyword", "", "by_sand", bySand), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onListing(code, list(reply, ApplianceInfo.class));
            }
        });
    }

    /**
     * The user's own help requests with their answers.
     */
    @Override
    public void notifyRemoteItems(long id, final RemoteItemsListener listener) {
        post("help/myHelps", body("user_id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onRemoteItems(code, list(reply, HelpItem.class));
            }
        });
    }

    /**
     * The remotes that answer a help request, with their count and the request's reward.
     */
    @Override
    public void fetchRemoteResult(long id, final RemoteResultListener listener) {
        post("help/getHelpItem", body("help_id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                HelpItem item = object(reply, HelpItem.class);
                List<Remote> remotes = new ArrayList<Remote>();
                if (item != null && item.getResponses() != null) {
                    for (RemoteTestItem response : item.getResponses()) {
                        if (response.getRemote() != null) {
                            remotes.add(response.getRemote());
                        }
                    }
                }
                listener.onRemoteResult(code, remotes.size(), item == null || item.getHelpInfo() == null ? 0 : item.getHelpInfo().getSand(), remotes);
            }
        });
    }

    /**
     * Library remotes of an appliance type and brand whose model or name contain the text, to
     * answer a help request with.
     */
    @Override
    public void sendBatch(int type, long id, String value, final RemoteBatchListener listener) {
        post("remote/searchRemotes", body("appliance_type", type, "brand_id", id, "keyword", value, "page", 0), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onRemoteBatch(code, list(reply, Remote.class));
            }
        });
    }
}
