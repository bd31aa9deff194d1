package com.ixtetro.freegoods.data;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.app.IControlApplication;
import com.elnotra.pay.PayManager;
import com.elnotra.util.SharedPrefsHelper;
import com.elnotra.util.VariableManager;
import com.ixtetro.client.impl.BaseClient;
import com.ixtetro.mall.entity.DuobaoItem;
import com.ixtetro.mall.entity.FreeGoodsDetail;
import com.ixtetro.mall.entity.GoodsEntity;
import com.ixtetro.mall.entity.JoinedFreeGoodsIssue;
import com.ixtetro.mall.entity.Order;
import com.ixtetro.mall.entity.Participant;
import com.ixtetro.mall.entity.ShippingInfo;
import com.ixtetro.mall.entity.Ticket;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.task.entity.ReceiptAddress;

import java.util.List;

import app.callback.DeviceCallback;
import app.callback.TaskCallback;
import clientapi.OrderCallbacks;

/**
 * The free-goods draws ("duobao"): the current issues, their goods and participants, the user's
 * tickets, joined issues and won goods, exchanging a win and sending the shipping address. Every
 * request goes to the app's server ("freegoods/..."); the draws the user joined are kept in
 * DuobaoCache for the main screen. Requests that need a user answer NOT_LOGGED_IN without one.
 */
public class FreeGoodsDataManager {

    /** The code handed over when nobody is logged in (the screens then ask for a login). */
    public static final int NOT_LOGGED_IN = 10702;

    private static final String KEY_TASK_RULE_SHOWN = "free_goods_task_rule_shown";
    private static final String KEY_STORAGE_SNACK_SHOWN = "free_goods_storage_snack_shown";

    private static FreeGoodsDataManager instance;

    private final Client client;

    private FreeGoodsDataManager() {
        client = new Client(IControlApplication.getAppContext());
    }

    public static synchronized FreeGoodsDataManager getInstance() {
        if (instance == null) {
            instance = new FreeGoodsDataManager();
        }
        return instance;
    }

    private static long userId() {
        UserInfo user = VariableManager.getInstance().getUserInfo();
        return user == null ? 0 : user.getId();
    }

    /**
     * The current draws with the user's money and the rules; sync is 1 when the device sync
     * setting is on.
     */
    public void requestFreeGoods(int sync, final DeviceCallback.FreeGoodsDetailCallback callback) {
        client.post("freegoods/requestFreeGoods", body("user_id", userId(), "sync", sync), new BaseClient.Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onFreeGoodsResult(code, object(reply, FreeGoodsDetail.class));
            }
        });
    }

    /**
     * The goods of one issue, with its lucky (winning) number once it is drawn.
     */
    public void requestGoods(String number, final DeviceCallback.GoodsCallback callback) {
        client.post("freegoods/requestGoods", body("user_id", userId(), "number", number), new BaseClient.Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onGoodsResult(code, object(reply, GoodsEntity.class));
            }
        });
    }

    /**
     * The open issue of the goods with this id.
     */
    public void requestTicketsPage(long goodsId, final DeviceCallback.TicketsCallback callback) {
        client.post("freegoods/requestTicketsPage", body("user_id", userId(), "goods_id", goodsId), new BaseClient.Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onTicketResult(code, object(reply, GoodsEntity.class));
            }
        });
    }

    public void requestParticipants(String number, final DeviceCallback.ParticipantsCallback callback) {
        client.post("freegoods/requestParticipants", body("number", number), new BaseClient.Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onParticipantsResult(code, list(reply, Participant.class));
            }
        });
    }

    /**
     * Participants whose name or lucky number contains the text.
     */
    public void search(String text, final DeviceCallback.SearchCallback callback) {
        client.post("freegoods/search", body("text", text), new BaseClient.Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onSearchResult(code, list(reply, Participant.class));
            }
        });
    }

    /**
     * Turns a won issue into an order of its goods, sent to the user's receipt address: the one
     * just chosen on the address form, which PayManager keeps.
     */
    public void exchange(final String number, final DeviceCallback.ExchangeCallback callback) {
        PayManager.getInstance().loadAddress(new TaskCallback.OnAddressLoadedListener() {
            @Override
            public void onAddressLoaded(int code, ReceiptAddress address) {
                client.post("freegoods/exchange", body("user_id", userId(), "number", number, "address_id", address == null ? 0 : address.getId()), new BaseClient.Answer() {
                    @Override
                    public void onAnswer(int code, String msg, JSONObject reply) {
                        callback.onExchangeResult(code, object(reply, Order.class));
                    }
                });
            }
        });
    }

    public void loadJoinedIssues(final DeviceCallback.FreeGoodsListCallback callback) {
        client.post("freegoods/loadJoinedIssues", body("user_id", userId()), new BaseClient.Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onFreeGoodsListLoaded(code, list(reply, JoinedFreeGoodsIssue.class));
            }
        });
    }

    public void loadTickets(final DeviceCallback.TicketListCallback callback) {
        client.post("freegoods/loadTickets", body("user_id", userId()), new BaseClient.Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onTicketsLoaded(code, list(reply, Ticket.class));
            }
        });
    }

    /**
     * The ids of the goods of a goods type (AppConstants2.toTaskCode) that can be drawn.
     */
    public void requestGoodsIds(int goodsType, final DeviceCallback.DuobaoGoodsIdCallback callback) {
        client.post("freegoods/requestGoodsIds", body("type", goodsType), new BaseClient.Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onDuobaoGoodsIds(code, list(reply, Long.class));
            }
        });
    }

    /**
     * Sends the user's last receipt address for a won draw; the answer carries the shipping info.
     */
    public void submitShippingInfo(String duobaoNo, final OrderCallbacks.OnShippingSubmitListener listener) {
        client.post("freegoods/submitShippingInfo", body("user_id", userId(), "duobao_no", duobaoNo), new BaseClient.Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onShippingSubmitted(code, object(reply, ShippingInfo.class));
            }
        });
    }

    /**
     * Reloads the draws the user joined into DuobaoCache.
     */
    public void refreshDuobaoList(final DeviceCallback.VoidResult callback) {
        if (userId() == 0) {
            DuobaoCache.getInstance().saveDuobaoList(null);
            if (callback != null) {
                callback.onVoidResult(NOT_LOGGED_IN);
            }
            return;
        }
        client.post("freegoods/loadDuobaoList", body("user_id", userId()), new BaseClient.Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                if (code == 0) {
                    DuobaoCache.getInstance().saveDuobaoList(list(reply, DuobaoItem.class));
                }
                if (callback != null) {
                    callback.onVoidResult(code);
                }
            }
        });
    }

    /**
     * After a login or a change of user: the user's draws are loaded again.
     */
    public void refresh(DeviceCallback.VoidResult callback) {
        refreshDuobaoList(callback);
    }

    public void refresh(final DeviceCallback.SimpleCallback callback) {
        refreshDuobaoList(new DeviceCallback.VoidResult() {
            @Override
            public void onResult(int code) {
                callback.onResult(code);
            }
        });
    }

    public void setTaskRuleShown(boolean shown) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(KEY_TASK_RULE_SHOWN, shown).apply();
    }

    public void setStoragePermissionSnackShown(boolean shown) {
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(KEY_STORAGE_SNACK_SHOWN, shown).apply();
    }

    private static JSONObject body(Object... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static <T> T object(JSONObject reply, Class<T> type) {
        JSONObject data = reply.getJSONObject("data");
        return data == null ? null : data.toJavaObject(type);
    }

    private static <T> List<T> list(JSONObject reply, Class<T> type) {
        return JSON.parseArray(reply.getString("data"), type);
    }

    /**
     * The requests of the free-goods draws to the app's server.
     */
    static class Client extends BaseClient {

        Client(Context context) {
            super(context);
        }

        @Override
        protected void post(String route, Object body, Answer answer) {
            super.post(route, body, answer);
        }
    }
}
