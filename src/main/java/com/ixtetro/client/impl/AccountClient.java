/*
 * Sends each user-account request as a POST to an "account/" route through BaseClient.post, with
 * the body built as name/value pairs by body(). The reply's "data" field is converted and passed
 * to the listener on the main thread. Routes that answer with the same shape share the factories
 * at the end: addressAnswer yields a ReceiptAddress, longAnswer a long id, scoreAnswer the score
 * and taskCodeAnswer an int. The other routes parse inline. When a request fails, the reply is an
 * empty JSONObject, so each converter falls back to null, 0 or false.
 */
package com.ixtetro.client.impl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtetro.mall.entity.MallGoods;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.task.entity.ReceiptAddress;
import com.ixtetro.task.entity.TaskInfo;
import com.ixtetro.task.entity.TaskItem;
import com.ixtetro.task.entity.TaskRequest;

import app.callback.TaskCallback;
import client.IAccountClient;

/**
 * The user's side of the shop server: receipt addresses, the gold score, the tasks that earn gold
 * and the shipping tips of a province. Results are handed to the listeners with the server's code,
 * 0 on success. Saving an address for an order answers 21011 when the province can't be reached,
 * 21023 when the order has already been sent.
 */
public class AccountClient extends BaseClient implements TaskCallback {

    /**
     * BaseClient keeps the application context; currentUserId reads the logged-in user through it.
     */
    public AccountClient(Context context) {
        super(context);
    }

    /**
     * The address the user last saved, null when there is none.
     */
    public void getReceiptAddress(long userId, final OnAddressLoadedListener listener) {
        // Differs from loadAddress only in route and parameter name; both are parsed by
        // addressAnswer.
        post("account/getReceiptAddress", body("user_id", userId), addressAnswer(listener));
    }

    @Override
    public void loadAddress(long id, final OnAddressLoadedListener callback) {
        post("account/loadAddress", body("user_id", id), addressAnswer(callback));
    }

    /**
     * Adds the address to its user (user_id); the value is the new address id.
     */
    public void addAddress(ReceiptAddress address, final TaskLongResult callback) {
        // The body is {"address": {...}}; the new id arrives through longAnswer and is 0 when the
        // reply has no data.
        post("account/addAddress", body("address", address), longAnswer(callback));
    }

    /**
     * Changes the address, and the receipt address of the order when orderId isn't 0.
     */
    public void editAddress(ReceiptAddress address, long orderId, final TaskLongResult callback) {
        // Example body when the address is not tied to an order: {"address": {...}, "order_id":
        // 0}.
        post("account/editAddress", body("address", address, "order_id", orderId), longAnswer(callback));
    }

    @Override
    public void saveAddress(ReceiptAddress address, final TaskLongResult callback) {
        post("account/saveAddress", body("address", address), longAnswer(callback));
    }

    @Override
    public void submitAddress(ReceiptAddress address, long id, final TaskLongResult callback) {
        // Same body shape as editAddress, with id sent as order_id.
        post("account/submitAddress", body("address", address, "order_id", id), longAnswer(callback));
    }

    /**
     * The shipping tip of the province (type 0 for orders, 1 for the address form).
     */
    public void loadOrderTip(String province, int type, final ProvinceListener listener) {
        post("account/loadOrderTip", body("province", province, "type", type), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // Any non-zero code gives a null tip, even if the reply carries data.
                listener.onTipLoaded(code, code == 0 ? reply.getString("data") : null);
            }
        });
    }

    /**
     * The user's gold score.
     */
    public void loadScore(long userId, final OnScoreCountListener listener) {
        // Shares scoreAnswer with loadScoreCount; the two differ only in route.
        post("account/loadScore", body("user_id", userId), scoreAnswer(listener));
    }

    @Override
    public void loadScoreCount(long id, final OnScoreCountListener callback) {
        post("account/loadScoreCount", body("user_id", id), scoreAnswer(callback));
    }

    /**
     * Whether the logged-in user has a task left to do.
     */
    public void queryTaskState(final IAccountClient.TaskStateCallback callback) {
        // When nobody is logged in, currentUserId gives 0 and the request is still sent with
        // user_id 0.
        post("account/queryTaskState", body("user_id", currentUserId()), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // Any failure code reports false, so only the code tells a failure apart from "no
                // task left".
                callback.onTaskState(code, code == 0 && reply.getBooleanValue("data"));
            }
        });
    }

    /**
     * Reports a task the user did; the value is the gold it earned (1001 when it was done
     * already).
     */
    @Override
    public void requestTask(TaskRequest request, final TaskCodeResult callback) {
        // requestTask and submitTask send the same body to different routes and read the int data
        // through taskCodeAnswer.
        post("account/requestTask", body("request", request), taskCodeAnswer(callback));
    }

    @Override
    public void submitTask(TaskRequest request, final TaskCodeResult callback) {
        post("account/submitTask", body("request", request), taskCodeAnswer(callback));
    }

    @Override
    public void loadTaskDetail(long id, final TaskDetailResult callback) {
        post("account/loadTaskDetail", body("task_id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // A missing "data" object yields a null TaskInfo instead of a conversion attempt.
                callback.onTaskDetail(code, reply.getJSONObject("data") == null ? null : reply.getJSONObject("data").toJavaObject(TaskInfo.class));
            }
        });
    }

    /**
     * The tasks the user can still do.
     */
    @Override
    public void loadTaskItems(long id, final TaskItemListResult callback) {
        post("account/loadTaskItems", body("user_id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onTaskItems(code, JSON.parseArray(reply.getString("data"), TaskItem.class));
            }
        });
    }

    @Override
    public void loadTaskTriple(String text, final TaskTripleResult callback) {
        post("account/loadTaskTriple", body("text", text), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                JSONObject data = reply.getJSONObject("data");
                // Both numbers fall back to 0 when the reply has no data object, e.g. after a
                // network error.
                callback.onTaskTriple(code, data == null ? 0 : data.getIntValue("first"), data == null ? 0 : data.getIntValue("second"));
            }
        });
    }

    /**
     * How many tasks the user has done (first) of all (second).
     */
    @Override
    public void loadProgress(long id, final TaskProgressResult callback) {
        post("account/loadProgress", body("user_id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                JSONObject data = reply.getJSONObject("data");
                // first and second are read as ints and both become 0 without data.
                callback.onTaskProgress(code, data == null ? 0 : data.getIntValue("first"), data == null ? 0 : data.getIntValue("second"));
            }
        });
    }

    @Override
    public void loadTaskString(String text, int type, final TaskStringResult callback) {
        post("account/loadTaskString", body("text", text, "type", type), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onTaskString(code, reply.getString("data"));
            }
        });
    }

    /**
     * The gold the user earned with tasks (first) and the number of tasks done (second).
     */
    @Override
    public void loadStats(long id, final TaskStatsResult callback) {
        post("account/loadStats", body("user_id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                JSONObject data = reply.getJSONObject("data");
                // Same pair shape as loadProgress; both values become 0 when data is absent.
                callback.onTaskStats(code, data == null ? 0 : data.getIntValue("first"), data == null ? 0 : data.getIntValue("second"));
            }
        });
    }

    /**
     * The goods that can be had for gold.
     */
    @Override
    public void loadGoodsList(final TaskGoodsListResult callback) {
        post("account/loadGoodsList", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onTaskGoodsList(code, JSON.parseArray(reply.getString("data"), MallGoods.class));
            }
        });
    }

    /**
     * The tasks the user has done.
     */
    @Override
    public void loadTaskRequests(long id, final TaskRequestListResult callback) {
        post("account/loadTaskRequests", body("user_id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onTaskRequests(code, JSON.parseArray(reply.getString("data"), TaskRequest.class));
            }
        });
    }

    @Override
    public void executeCommand(long id, int type, long targetId, final TaskCommandResult callback) {
        // Example body: {"id": 5, "type": 1, "target_id": 9}; only the code is passed on.
        post("account/executeCommand", body("id", id, "type", type, "target_id", targetId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onTaskCommand(code);
            }
        });
    }

    @Override
    public void loadFlag(final TaskFlagResult callback) {
        post("account/loadFlag", body("user_id", currentUserId()), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // getBooleanValue gives false when data is missing, so a failed request reads as
                // an unset flag.
                callback.onTaskFlag(code, reply.getBooleanValue("data"));
            }
        });
    }

    private long currentUserId() {
        // Gives 0 when LoginClient returns no user info.
        UserInfo user = LoginClient.getUserInfo(context);
        return user == null ? 0 : user.getId();
    }

    /**
     * Shared by getReceiptAddress and loadAddress.
     */
    private static Answer addressAnswer(final OnAddressLoadedListener listener) {
        return new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                JSONObject data = reply.getJSONObject("data");
                // reply is never null here, since BaseClient passes an empty JSONObject on network
                // errors; a missing data object gives a null address.
                listener.onAddressLoaded(code, data == null ? null : data.toJavaObject(ReceiptAddress.class));
            }
        };
    }

    private static Answer longAnswer(final TaskLongResult callback) {
        return new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // getLongValue gives 0 when data is missing.
                callback.onTaskLong(code, reply.getLongValue("data"));
            }
        };
    }

    private static Answer scoreAnswer(final OnScoreCountListener listener) {
        return new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // getInteger keeps a missing value as null, unlike the getIntValue used in
                // taskCodeAnswer.
                listener.onScoreCount(code, reply.getInteger("data"));
            }
        };
    }

    private static Answer taskCodeAnswer(final TaskCodeResult callback) {
        return new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // A missing value becomes 0, so the listener sees 0 alongside a failing code.
                callback.onTaskCode(code, reply.getIntValue("data"));
            }
        };
    }
}
