/*
 * Wraps the shop server's order routes. Each public method builds a body from its arguments with
 * body(...), posts it through the inherited post helper, and turns the reply into the typed values
 * its callback expects inside an anonymous Answer. Three private helpers do the decoding: data()
 * gives the reply's "data" object or an empty one, object() turns one key into a bean or null, and
 * list() turns one key into a typed list or null. The class keeps no state between calls; only
 * checkFreeOrder reads shared state, namely the user saved by LoginClient. Every callback receives
 * the code whether or not the call succeeded, with default or null values on failure, so callers
 * must test the code before trusting the values.
 */
package com.ixtetro.client.impl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ixtetro.client.bean.ClientInfo;
import com.ixtetro.icontrol.entity.DeviceInfo;
import com.ixtetro.freegoods.model.FreeGoodsTicket;
import com.ixtetro.mall.entity.ActivityInfo;
import com.ixtetro.mall.entity.AddressInfo;
import com.ixtetro.mall.entity.AddressItem;
import com.ixtetro.mall.entity.AppStore;
import com.ixtetro.mall.entity.Banner;
import com.ixtetro.mall.entity.BannerInfo;
import com.ixtetro.mall.entity.BannerItem;
import com.ixtetro.mall.entity.CartItem;
import com.ixtetro.mall.entity.Coupon;
import com.ixtetro.mall.entity.CouponGroup;
import com.ixtetro.mall.entity.CouponGroupItem;
import com.ixtetro.mall.entity.CouponInfo;
import com.ixtetro.mall.entity.DetailInfo;
import com.ixtetro.mall.entity.EntityInfo;
import com.ixtetro.mall.entity.ExchangeInfo;
import com.ixtetro.mall.entity.ExchangeItem;
import com.ixtetro.mall.entity.ExchangeReceipt;
import com.ixtetro.mall.entity.ExchangeRecord;
import com.ixtetro.mall.entity.ExchangeRequest;
import com.ixtetro.mall.entity.FreeActivityItem;
import com.ixtetro.mall.entity.FreeBlock;
import com.ixtetro.mall.entity.FreeGoodsDetail;
import com.ixtetro.mall.entity.GoodsComment;
import com.ixtetro.mall.entity.GoodsEntity;
import com.ixtetro.mall.entity.GoodsRequest;
import com.ixtetro.mall.entity.GoodsTag;
import com.ixtetro.mall.entity.IssueInfo;
import com.ixtetro.mall.entity.JoinedFreeGoodsIssue;
import com.ixtetro.mall.entity.Keyword;
import com.ixtetro.mall.entity.MallAccount;
import com.ixtetro.mall.entity.MallGoods;
import com.ixtetro.mall.entity.MallItem;
import com.ixtetro.mall.entity.MallOrder;
import com.ixtetro.mall.entity.MallOrderInfo;
import com.ixtetro.mall.entity.MallProduct;
import com.ixtetro.mall.entity.Order;
import com.ixtetro.mall.entity.OrderFees;
import com.ixtetro.mall.entity.OrderGoods;
import com.ixtetro.mall.entity.OrderInfo;
import com.ixtetro.mall.entity.OrderRequest;
import com.ixtetro.mall.entity.Participant;
import com.ixtetro.mall.entity.PayParams;
import com.ixtetro.mall.entity.PayRequest;
import com.ixtetro.mall.entity.Payment;
import com.ixtetro.mall.entity.PaymentInfo;
import com.ixtetro.mall.entity.PrepayInfo;
import com.ixtetro.mall.entity.PrizeItem;
import com.ixtetro.mall.entity.ProductGroup;
import com.ixtetro.mall.entity.RedPacketPwd;
import com.ixtetro.mall.entity.ReturnInfo;
import com.ixtetro.mall.entity.Shop;
import com.ixtetro.mall.entity.ShopInfo;
import com.ixtetro.mall.entity.Ticket;
import com.ixtetro.mall.entity.TimeSlot;
import com.ixtetro.remote.entity.RemoteItem;
import com.ixtetro.remote.entity.UserInfo;

import java.util.List;

import app.callback.DeviceCallback;
import app.callback.DeviceListener;
import callback.MallCallback;
import clientapi.OrderCallbacks;

/**
 * The shop server: goods and their comments, orders (created, listed, paid, cancelled, deleted,
 * confirmed, commented), the user's mall account (U-money, red-pocket money, gold sand, score,
 * coins), free orders and zero-price buys, the daily red pocket, red-packet passwords, the
 * free-goods draws the user joined and the blocks of the free page.
 *
 * Every DeviceCallback method posts its arguments to its own route "order/<method>" (camelCase
 * names sent in snake_case) and hands the answer to its listener: a listener with one value gets
 * "data" itself, one with several gets the fields of "data" named like its parameters. Codes are
 * the server's: 0 for success, except the daily red pocket and the red-packet passwords, which
 * answer 10000; 10704 means the user must log in, 17000 that the offer has ended, 10901 that the
 * user has too few coins, 16003 that the user already had it.
 */
public class OrderClient extends BaseClient implements DeviceCallback {

    /**
     * The class has no fields of its own; the context goes to BaseClient, and currentUserId later
     * passes the inherited context to LoginClient to find the saved user.
     */
    public OrderClient(Context context) {
        super(context);
    }

    /**
     * Opens today's red pocket: 10000 with its value, 16003 when it was opened today already.
     */
    public void getDailyRedPocket(long userId, final RedPocketCallback callback) {
        // The value is read with getDoubleValue, so an answer without data, such as 16003, reaches
        // the callback as 0.0 beside its code.
        post("order/getDailyRedPocket", body("user_id", userId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onRedPocketResult(code, reply.getDoubleValue("data"));
            }
        });
    }

    /**
     * The coins the user has for the zero-price buy (17000 when the offer has ended).
     */
    public void queryCoinCount(long userId, final LongResult callback) {
        // getIntValue gives 0 when data is missing, for example with 17000, so a count of 0 means
        // something only with code 0; the int is widened to the long that LongResult takes.
        post("order/queryCoinCount", body("user_id", userId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onResult(code, reply.getIntValue("data"));
            }
        });
    }

    /**
     * Spends coins on the user's free order.
     */
    public void activateFreeOrder(long userId, final VoidResult callback) {
        // Only the user id is sent, with no amount, so the cost is set on the server; 10901 for
        // too few coins reaches the callback as a plain code.
        post("order/activateFreeOrder", body("user_id", userId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onVoidResult(code);
            }
        });
    }

    /**
     * Spends coins on the zero-price buy.
     */
    public void activeZeroBuy(long userId, final VoidResult callback) {
        // Has the same shape as activateFreeOrder but posts to its own route; the listener sees
        // just the code, for example 17000 once the offer has ended.
        post("order/activeZeroBuy", body("user_id", userId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onVoidResult(code);
            }
        });
    }

    /**
     * Sends both the user id and the order id; nothing about the order comes back, so a caller
     * showing a list of orders has to reload it after code 0 to see the new state.
     */
    public void cancelOrder(long userId, long orderId, final CancelOrderCallback callback) {
        // The answer's msg and data are ignored; CancelOrderCallback only receives the code.
        post("order/cancelOrder", body("user_id", userId, "order_id", orderId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onResult(code);
            }
        });
    }

    /**
     * Like cancelOrder, but it posts to its own route and reports through VoidResult; the deleted
     * order is not returned.
     */
    public void deleteOrder(long userId, long orderId, final VoidResult callback) {
        post("order/deleteOrder", body("user_id", userId, "order_id", orderId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onVoidResult(code);
            }
        });
    }

    /**
     * Marks a sent order as received.
     */
    public void confirmReceipt(long orderId, final ConfirmOrderCallback callback) {
        // Only the order id is sent, with no user id, and only the code comes back.
        post("order/confirmReceipt", body("order_id", orderId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onConfirmResult(code);
            }
        });
    }

    /**
     * Kept apart from confirmReceipt, with its own route and an OrderResultCallback, although both
     * end in onConfirmResult with only the code.
     */
    public void confirmOrder(long orderId, final OrderResultCallback callback) {
        post("order/confirmOrder", body("order_id", orderId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onConfirmResult(code);
            }
        });
    }

    /**
     * Comments on a received order; the value is the gold the comment earned.
     */
    public void commentOrder(long orderId, long userId, int rank, String comment, List<String> pics, final OrderCallback callback) {
        // pics is posted as the list given. The reward is read with getIntValue, so a failed
        // comment reports 0 beside its error code.
        post("order/commentOrder", body("order_id", orderId, "user_id", userId, "rank", rank, "comment", comment, "pics", pics), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onOrderResult(code, reply.getIntValue("data"));
            }
        });
    }

    /**
     * Who exchanged goods of the type, newest first, one page at a time (page 1 first).
     */
    public void getExchangeHistory(int type, int page, final HistoryListCallback callback) {
        // The page number goes out unchanged. list() yields null rather than an empty list when
        // the answer has no data, so a pager must handle null as well as an empty page.
        post("order/getExchangeHistory", body("type", type, "page", page), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onHistoryList(code, list(reply, "data", ExchangeRecord.class));
            }
        });
    }

    /**
     * The product type of the logged-in user's free order; 1 when there is none.
     */
    public void checkFreeOrder(final FreeOrderCallback callback) {
        // user_id comes from the saved login, not from an argument, so with nobody logged in
        // currentUserId sends 0. getLongValue turns a missing data into 0, which is not the 1 the
        // server uses for no free order.
        post("order/checkFreeOrder", body("user_id", currentUserId()), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onFreeOrder(code, reply.getLongValue("data"));
            }
        });
    }

    /**
     * Whether the user has a paid order.
     */
    public void checkOrderStatus(long userId, final OrderCheckCallback callback) {
        // A missing data reaches the callback as false, so false means "no paid order" only when
        // the code is 0.
        post("order/checkOrderStatus", body("user_id", userId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onOrderChecked(code, reply.getBooleanValue("data"));
            }
        });
    }

    /**
     * Whether the user has bought, and where the user came from.
     */
    public void fetchBoughtInfo(long userId, final BoughtInfoCallback callback) {
        post("order/fetchBoughtInfo", body("user_id", userId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // data() puts an empty object in place of a missing data, so the getters below
                // give false and 0 instead of failing on null.
                JSONObject data = data(reply);
                callback.onBoughtInfo(code, data.getBooleanValue("bought"), data.getIntValue("from"));
            }
        });
    }

    /**
     * Uses the same body and decoding as fetchBoughtInfo but posts to its own route and answers an
     * OrderCallbacks listener.
     */
    public void getBoughtInfo(long userId, final OrderCallbacks.OnBoughtInfoListener listener) {
        post("order/getBoughtInfo", body("user_id", userId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                JSONObject data = data(reply);
                listener.onBoughtInfoLoaded(code, data.getBooleanValue("bought"), data.getIntValue("from"));
            }
        });
    }

    /**
     * The red-packet passwords to hand out and how many times each may be copied (10000).
     */
    public void fetchMallOrders(final MallOrderCallback callback) {
        // The body is empty, so the request names no user.
        post("order/fetchMallOrders", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                JSONObject data = data(reply);
                // copy_count falls back to 0 and pwds to null when the answer lacks them, for
                // example on a failed code.
                callback.onMallOrders(code, data.getIntValue("copy_count"), list(data, "pwds", RedPacketPwd.class));
            }
        });
    }

    /**
     * getAccountInfo, loadAccount, queryAccount and queryMallAccount differ only in route; each
     * posts user_id and decodes through accountAnswer into a MallAccount.
     */
    public void getAccountInfo(long userId, final OnScoreLoadedListener listener) {
        post("order/getAccountInfo", body("user_id", userId), accountAnswer(listener));
    }

    /**
     * Same body and decoding as getAccountInfo on the loadAccount route; the no-argument
     * loadAccount overload further down takes a different path.
     */
    public void loadAccount(long userId, final OnScoreLoadedListener listener) {
        post("order/loadAccount", body("user_id", userId), accountAnswer(listener));
    }

    /**
     * Same body and decoding as getAccountInfo, posted to queryAccount.
     */
    public void queryAccount(long userId, final OnScoreLoadedListener listener) {
        post("order/queryAccount", body("user_id", userId), accountAnswer(listener));
    }

    /**
     * Same body and decoding as getAccountInfo, posted to queryMallAccount.
     */
    public void queryMallAccount(long userId, final OnScoreLoadedListener listener) {
        post("order/queryMallAccount", body("user_id", userId), accountAnswer(listener));
    }

    /**
     * The MallCallback listener is passed where accountAnswer expects an OnScoreLoadedListener, so
     * it is called through onScoreLoaded with the same MallAccount decoding.
     */
    public void loadMallAccount(long userId, final MallCallback.MallAccountListener listener) {
        post("order/loadMallAccount", body("user_id", userId), accountAnswer(listener));
    }

    /**
     * The user's gold sand.
     */
    public void getGoldSand(long userId, final StatsCallback callback) {
        // Gold sand arrives as an int from getIntValue and is 0 when data is missing.
        post("order/getGoldSand", body("user_id", userId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onStats(code, reply.getIntValue("data"));
            }
        });
    }

    /**
     * How many remotes the user may still download.
     */
    public void queryRemoteCount(long userId, final StatsCallback callback) {
        // Shares StatsCallback with getGoldSand and loadStats; the callback alone cannot tell
        // which count it holds, so a listener wired to more than one of them must track which call
        // it made.
        post("order/queryRemoteCount", body("user_id", userId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onStats(code, reply.getIntValue("data"));
            }
        });
    }

    /**
     * The draws of the given numbers, with whether each was won.
     */
    public void loadDuobaoOrders(long userId, List<String> numbers, final OrderCallbacks.OnOrdersLoadedListener listener) {
        // The draw numbers go out as a list. The answer's data must be an array of OrderInfo, and
        // the whole list is null when data is missing.
        post("order/loadDuobaoOrders", body("user_id", userId, "numbers", numbers), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onOrdersLoaded(code, list(reply, "data", OrderInfo.class));
            }
        });
    }

    /**
     * The blocks of the free page, the app stores to send the user to and the jump type.
     */
    public void loadFreeBlocks(long userId, final FreeBlockListCallback callback) {
        post("order/loadFreeBlocks", body("user_id", userId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // A missing blocks or app_stores key yields a null list, and a missing jump_type
                // reads as 0.
                JSONObject data = data(reply);
                callback.onResult(code, list(data, "blocks", FreeBlock.class), list(data, "app_stores", AppStore.class), data.getIntValue("jump_type"));
            }
        });
    }

    /**
     * The health products to show: flag asks for the member products too.
     */
    @Override
    public void getMallProducts(boolean flag, long id, final MallProductsCallback callback) {
        // flag and id are posted as given; data is decoded as an array of MallProduct, or null
        // when absent.
        post("order/getMallProducts", body("flag", flag, "id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onMallProducts(code, list(reply, "data", MallProduct.class));
            }
        });
    }

    @Override
    public void loadResultCode(final ResultCode callback) {
        // The body is empty and the callback learns only the code.
        post("order/loadResultCode", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onResultCode(code);
            }
        });
    }

    @Override
    public void loadProducts(boolean flag, long id, final MallProductsCallback callback) {
        // Same body and decoding as getMallProducts; only the route differs.
        post("order/loadProducts", body("flag", flag, "id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onMallProducts(code, list(reply, "data", MallProduct.class));
            }
        });
    }

    @Override
    public void loadBoolInt(long id, final BoolIntResult callback) {
        post("order/loadBoolInt", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // flag and value are read from data, falling back to false and 0 when data() had
                // to give an empty object.
                JSONObject data = data(reply);
                callback.onBoolInt(code, data.getBooleanValue("flag"), data.getIntValue("value"));
            }
        });
    }

    @Override
    public void loadDeviceInfo(final DeviceInfoResult callback) {
        // The body is empty; data is decoded as a DeviceInfo list.
        post("order/loadDeviceInfo", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onDeviceInfo(code, list(reply, "data", DeviceInfo.class));
            }
        });
    }

    @Override
    public void loadShops(long id, final ShopListResult callback) {
        // data is decoded as a list of Shop, or null when missing; loadShop further down returns a
        // single Shop.
        post("order/loadShops", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onShopList(code, list(reply, "data", Shop.class));
            }
        });
    }

    @Override
    public void loadDuobaoGoodsIds(long id, final DuobaoGoodsIdCallback callback) {
        // The ids are decoded as a List of Long, and the whole list is null when data is missing.
        post("order/loadDuobaoGoodsIds", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onDuobaoGoodsIds(code, list(reply, "data", Long.class));
            }
        });
    }

    @Override
    public void loadMallItems(long id, List<MallItem> items, final EntityResult callback) {
        // items is posted whole; the answer is one EntityInfo, which is null when data is absent.
        post("order/loadMallItems", body("id", id, "items", items), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onEntity(code, object(reply, "data", EntityInfo.class));
            }
        });
    }

    @Override
    public void loadStringIds(long id, String text, List<Long> ids, final StringIdResult callback) {
        // text and ids go together. The answer is data read as a plain string, and it is null when
        // missing.
        post("order/loadStringIds", body("id", id, "text", text, "ids", ids), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onStringId(code, reply.getString("data"));
            }
        });
    }

    @Override
    public void loadScanResult(long id, String text, final VoidResult callback) {
        // Only the code comes back; the scan text is not echoed.
        post("order/loadScanResult", body("id", id, "text", text), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onVoidResult(code);
            }
        });
    }

    @Override
    public void loadBannerItem(long id, final BannerResult callback) {
        post("order/loadBannerItem", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // banners, items and total come from one data object; the two lists fall back to
                // null and total to 0.
                JSONObject data = data(reply);
                callback.onBanners(code, list(data, "banners", Banner.class), list(data, "items", BannerItem.class), data.getIntValue("total"));
            }
        });
    }

    @Override
    public void loadAddressList(final AddressListResult callback) {
        // The body is empty; the addresses come back as AddressItem, not the AddressInfo that
        // loadAddressInfo posts.
        post("order/loadAddressList", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onAddressList(code, list(reply, "data", AddressItem.class));
            }
        });
    }

    @Override
    public void loadDeviceEvent(long id, final VoidResult callback) {
        // Only the code comes back.
        post("order/loadDeviceEvent", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onVoidResult(code);
            }
        });
    }

    @Override
    public void loadFreeActivity(long id, long targetId, final FreeActivityResult callback) {
        // data is decoded as one FreeActivityItem, or null.
        post("order/loadFreeActivity", body("id", id, "target_id", targetId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onFreeActivity(code, object(reply, "data", FreeActivityItem.class));
            }
        });
    }

    @Override
    public void loadItemPage(long id, final ItemPageResult callback) {
        post("order/loadItemPage", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // page, page_size and total are read from the answer, not taken from the request,
                // which sends only id; each is 0 when data is missing.
                JSONObject data = data(reply);
                callback.onItemPage(code, data.getIntValue("page"), data.getIntValue("page_size"), data.getIntValue("total"), list(data, "items", PrizeItem.class));
            }
        });
    }

    @Override
    public void loadDelete(long id, int type, final VoidResult callback) {
        // id and type are posted; only the code comes back.
        post("order/loadDelete", body("id", id, "type", type), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onVoidResult(code);
            }
        });
    }

    @Override
    public void loadAddressInfo(AddressInfo addressInfo, final OrderInfoResult callback) {
        // The address goes out under address_info, and the answer decodes as DetailInfo, the same
        // type loadPayRequest returns.
        post("order/loadAddressInfo", body("address_info", addressInfo), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onOrderInfo(code, object(reply, "data", DetailInfo.class));
            }
        });
    }

    @Override
    public void loadObject(long id, String text, int first, int second, final ObjectResult callback) {
        // first and second are sent as ints; the answer decodes as ClientInfo, like
        // loadObjectByName.
        post("order/loadObject", body("id", id, "text", text, "first", first, "second", second), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onObject(code, object(reply, "data", ClientInfo.class));
            }
        });
    }

    @Override
    public void loadPrepay(final PrepayResult callback) {
        post("order/loadPrepay", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // prepay_info and comment are decoded separately, and each is null when its key is
                // missing.
                JSONObject data = data(reply);
                callback.onPrepay(code, object(data, "prepay_info", PrepayInfo.class), object(data, "comment", GoodsComment.class));
            }
        });
    }

    @Override
    public void loadComments(long id, long targetId, int page, final CommentListCallback callback) {
        post("order/loadComments", body("id", id, "target_id", targetId, "page", page), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // The comment page and the overall total come together; total reads 0 when
                // missing.
                JSONObject data = data(reply);
                callback.onCommentList(code, list(data, "comments", GoodsComment.class), data.getIntValue("total"));
            }
        });
    }

    @Override
    public void loadFreeGoodsDetail(long id, final FreeGoodsDetailResult callback) {
        // data is decoded as one FreeGoodsDetail, or null.
        post("order/loadFreeGoodsDetail", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onFreeGoodsDetail(code, object(reply, "data", FreeGoodsDetail.class));
            }
        });
    }

    @Override
    public void loadJoinedIssues(long id, final JoinedIssueResult callback) {
        // data is decoded as a list of JoinedFreeGoodsIssue, null when missing.
        post("order/loadJoinedIssues", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onJoinedIssues(code, list(reply, "data", JoinedFreeGoodsIssue.class));
            }
        });
    }

    @Override
    public void loadPay(long id, int first, int second, final PayResult callback) {
        post("order/loadPay", body("id", id, "first", first, "second", second), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // order and pay_params are decoded separately, so a caller may get an order
                // without payment parameters and must test each for null.
                JSONObject data = data(reply);
                callback.onPay(code, object(data, "order", Order.class), object(data, "pay_params", PayParams.class));
            }
        });
    }

    @Override
    public void loadOrderRequestInfo(long id, final OrderRequestResult callback) {
        // request comes back as OrderRequest and goods as a list of OrderGoods, each null when
        // missing.
        post("order/loadOrderRequestInfo", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                JSONObject data = data(reply);
                callback.onOrderRequest(code, object(data, "request", OrderRequest.class), list(data, "goods", OrderGoods.class));
            }
        });
    }

    @Override
    public void loadEmpty(int type, final VoidResult callback) {
        // Only type is sent; only the code comes back.
        post("order/loadEmpty", body("type", type), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onVoidResult(code);
            }
        });
    }

    @Override
    public void loadActivityInfo(long id, final ActivityInfoResult callback) {
        // data is decoded as one ActivityInfo, or null.
        post("order/loadActivityInfo", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onActivityInfo(code, object(reply, "data", ActivityInfo.class));
            }
        });
    }

    @Override
    public void loadJson(long id, long targetId, final JsonResult callback) {
        post("order/loadJson", body("id", id, "target_id", targetId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // The raw data object is handed over without decoding, so the callback gets null
                // when data is missing and must parse the fields itself.
                callback.onJson(code, reply.getJSONObject("data"));
            }
        });
    }

    @Override
    public void loadOrder(boolean flag, final OrderResult callback) {
        // Only flag is sent; data is decoded as PaymentInfo.
        post("order/loadOrder", body("flag", flag), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onOrder(code, object(reply, "data", PaymentInfo.class));
            }
        });
    }

    @Override
    public void loadPrePayDetail(int type, double first, double second, long id, long targetId, int count, long extraId, String text, final OnPrePayOrderListener callback) {
        // Eight values go into the body, with first and second as doubles. The answer is split
        // into order and pay_params like loadPay.
        post("order/loadPrePayDetail", body("type", type, "first", first, "second", second, "id", id, "target_id", targetId, "count", count, "extra_id", extraId, "text", text), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                JSONObject data = data(reply);
                callback.onPrePayOrder(code, object(data, "order", Order.class), object(data, "pay_params", PayParams.class));
            }
        });
    }

    @Override
    public void loadIntegerById(long id, final IntegerResult callback) {
        post("order/loadIntegerById", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // getInteger, unlike getIntValue, yields null when data is missing, so the Integer
                // the callback receives can be null.
                callback.onInteger(code, reply.getInteger("data"));
            }
        });
    }

    @Override
    public void loadShop(long id, final ShopResult callback) {
        // data is decoded as a single Shop, the single form of loadShops.
        post("order/loadShop", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onShop(code, object(reply, "data", Shop.class));
            }
        });
    }

    @Override
    public void loadTripleInt(long id, int first, int second, int third, final TripleIntResult callback) {
        // Sends first, second and third.
        post("order/loadTripleInt", body("id", id, "first", first, "second", second, "third", third), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                JSONObject data = data(reply);
                // Only first and second are read back from data; each is 0 when missing.
                callback.onTripleInt(code, data.getIntValue("first"), data.getIntValue("second"));
            }
        });
    }

    @Override
    public void loadExchangeList(final ExchangeListResult callback) {
        // total and items come from one data object; total is 0 and items null when they are
        // missing.
        post("order/loadExchangeList", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                JSONObject data = data(reply);
                callback.onExchangeList(code, data.getIntValue("total"), list(data, "items", ExchangeItem.class));
            }
        });
    }

    @Override
    public void loadEvent(long id, long targetId, final VoidResult callback) {
        // id and target_id are posted; only the code comes back.
        post("order/loadEvent", body("id", id, "target_id", targetId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onVoidResult(code);
            }
        });
    }

    @Override
    public void loadObjectByName(long id, String name, final ObjectResult callback) {
        // Decodes like loadObject, but the request carries a name instead of text and two ints.
        post("order/loadObjectByName", body("id", id, "name", name), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onObject(code, object(reply, "data", ClientInfo.class));
            }
        });
    }

    @Override
    public void loadCouponGroup(long id, final CouponGroupResult callback) {
        post("order/loadCouponGroup", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                JSONObject data = data(reply);
                // items is a list of lists, which list() cannot express with a plain Class, so a
                // TypeReference keeps the nested element type; a missing items gives a null string
                // and then a null result.
                callback.onCouponGroup(code, list(data, "groups", CouponGroup.class), JSON.parseObject(data.getString("items"), new TypeReference<List<List<CouponGroupItem>>>() {}));
            }
        });
    }

    @Override
    public void loadKeywords(long id, List<String> keywords, final KeywordListResult callback) {
        // keywords is posted as given; data is decoded as a list of Keyword.
        post("order/loadKeywords", body("id", id, "keywords", keywords), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onKeywordList(code, list(reply, "data", Keyword.class));
            }
        });
    }

    @Override
    public void loadCartItem(CartItem cartItem, final EmptyResult callback) {
        // The item goes out under cart_item, and EmptyResult receives only the code.
        post("order/loadCartItem", body("cart_item", cartItem), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onEmpty(code);
            }
        });
    }

    @Override
    public void loadOrderCreated(int type, double first, double second, long id, long targetId, int count, long extraId, String text, final OnOrderCreatedListener callback) {
        // Sends the same eight values as loadPrePayDetail, but the answer is one Order read from
        // data itself, with no payment parameters.
        post("order/loadOrderCreated", body("type", type, "first", first, "second", second, "id", id, "target_id", targetId, "count", count, "extra_id", extraId, "text", text), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onOrderCreated(code, object(reply, "data", Order.class));
            }
        });
    }

    /**
     * The fees of goods before the order is made, for the gold score and balance the user spends.
     */
    public void loadOrderFees(int type, double first, long id, long targetId, int count, final OrderFeesResult callback) {
        // Posts five of the values that loadPrePayDetail sends: type, first, id, target_id and
        // count. The answer is one OrderFees, null when data is missing.
        post("order/loadOrderFees", body("type", type, "first", first, "id", id, "target_id", targetId, "count", count), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onOrderFees(code, object(reply, "data", OrderFees.class));
            }
        });
    }

    @Override
    public void loadBoolById(long id, final BoolResult callback) {
        // getBooleanValue makes a missing data false.
        post("order/loadBoolById", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onBool(code, reply.getBooleanValue("data"));
            }
        });
    }

    @Override
    public void confirmById(long id, final VoidResult callback) {
        // Only the code comes back.
        post("order/confirmById", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onVoidResult(code);
            }
        });
    }

    @Override
    public void loadId(final IdResult callback) {
        // The body is empty. The id is read with getLongValue, so a missing data reads as 0 and
        // only the code shows whether that is real.
        post("order/loadId", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onId(code, reply.getLongValue("data"));
            }
        });
    }

    @Override
    public void loadCouponGroupList(final CouponGroupListResult callback) {
        // The body is empty; data is decoded as a list of CouponGroup.
        post("order/loadCouponGroupList", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onCouponGroupList(code, list(reply, "data", CouponGroup.class));
            }
        });
    }

    @Override
    public void loadOrderRequest(OrderRequest request, final LongValueResult callback) {
        // The whole request is posted under request; one long comes back from data, 0 when
        // missing.
        post("order/loadOrderRequest", body("request", request), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onLongValue(code, reply.getLongValue("data"));
            }
        });
    }

    @Override
    public void loadHistory(int page, int pageSize, final HistoryListCallback callback) {
        // Decodes like getExchangeHistory, but pages by page and page_size and sends no type.
        post("order/loadHistory", body("page", page, "page_size", pageSize), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onHistoryList(code, list(reply, "data", ExchangeRecord.class));
            }
        });
    }

    @Override
    public void submitReport(long id, int first, int second, String text, String extra, final VoidResult callback) {
        // All five values are posted as given; only the code comes back.
        post("order/submitReport", body("id", id, "first", first, "second", second, "text", text, "extra", extra), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onVoidResult(code);
            }
        });
    }

    @Override
    public void loadShopInfo(long id, long targetId, final ShopInfoResult callback) {
        // data is decoded as one ShopInfo, or null.
        post("order/loadShopInfo", body("id", id, "target_id", targetId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onShopInfo(code, object(reply, "data", ShopInfo.class));
            }
        });
    }

    @Override
    public void loadPayParams(long id, final PayParamsResult callback) {
        // data is decoded as one PayParams; unlike loadPay, there is no order beside it.
        post("order/loadPayParams", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onPayParams(code, object(reply, "data", PayParams.class));
            }
        });
    }

    @Override
    public void loadCountInt(long id, long targetId, int type, String text, List<String> values, final CountIntResult callback) {
        // values is posted as a list, and the count comes back as an int, 0 when missing.
        post("order/loadCountInt", body("id", id, "target_id", targetId, "type", type, "text", text, "values", values), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onCountInt(code, reply.getIntValue("data"));
            }
        });
    }

    @Override
    public void loadStringListener(String text, int type, final DeviceListener.StringListener callback) {
        // Same body and decoding as loadStringByType; only the route differs.
        post("order/loadStringListener", body("text", text, "type", type), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onString(code, reply.getString("data"));
            }
        });
    }

    @Override
    public void loadEntities(long id, int type, List<MallItem> items, final EntityResult callback) {
        // Like loadMallItems plus a type field, with the same EntityInfo decoding.
        post("order/loadEntities", body("id", id, "type", type, "items", items), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onEntity(code, object(reply, "data", EntityInfo.class));
            }
        });
    }

    @Override
    public void loadOrderDetail(long id, String text, final OrderDetailResult callback) {
        // data is decoded as one Order, the same type the order-creating calls return.
        post("order/loadOrderDetail", body("id", id, "text", text), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onOrderDetail(code, object(reply, "data", Order.class));
            }
        });
    }

    @Override
    public void loadSimple(long id, long targetId, int type, final SimpleResult callback) {
        // SimpleResult receives only the code.
        post("order/loadSimple", body("id", id, "target_id", targetId, "type", type), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onSimple(code);
            }
        });
    }

    @Override
    public void cancelById(long id, final VoidResult callback) {
        // Only the id is sent; only the code comes back.
        post("order/cancelById", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onVoidResult(code);
            }
        });
    }

    @Override
    public void loadOrderCreatedEvent(int type, double amount, long id, long targetId, long extraId, String text, final OnOrderCreatedListener callback) {
        // Takes one amount and no count, unlike loadOrderCreated, and answers with one Order taken
        // from data.
        post("order/loadOrderCreatedEvent", body("type", type, "amount", amount, "id", id, "target_id", targetId, "extra_id", extraId, "text", text), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onOrderCreated(code, object(reply, "data", Order.class));
            }
        });
    }

    @Override
    public void loadItemList(long id, final ItemListResult callback) {
        post("order/loadItemList", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // total and groups come from one data object; groups is decoded as ProductGroup.
                JSONObject data = data(reply);
                callback.onItemList(code, data.getIntValue("total"), list(data, "groups", ProductGroup.class));
            }
        });
    }

    @Override
    public void loadFreeFlag(long id, final FreeActivityFlagResult callback) {
        // A missing data reaches the callback as false.
        post("order/loadFreeFlag", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onFreeActivityFlag(code, reply.getBooleanValue("data"));
            }
        });
    }

    @Override
    public void loadStats(long id, final StatsCallback callback) {
        // This is a further route feeding StatsCallback, after getGoldSand and queryRemoteCount; a
        // missing data is 0.
        post("order/loadStats", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onStats(code, reply.getIntValue("data"));
            }
        });
    }

    @Override
    public void loadBoolean(long id, final BooleanResult callback) {
        // A missing data reaches the callback as false.
        post("order/loadBoolean", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onBoolean(code, reply.getBooleanValue("data"));
            }
        });
    }

    @Override
    public void loadEntityEvent(String text, long id, final GoodsEntityResult callback) {
        // text and id are posted; data is decoded as one GoodsEntity.
        post("order/loadEntityEvent", body("text", text, "id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onGoodsEntity(code, object(reply, "data", GoodsEntity.class));
            }
        });
    }

    @Override
    public void loadGoodsListListener(long id, final OnGoodsListListener callback) {
        // Decodes like loadGoodsList, but this one sends an id.
        post("order/loadGoodsListListener", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onGoodsList(code, list(reply, "data", MallGoods.class));
            }
        });
    }

    @Override
    public void loadFlagById(long id, final FlagResult callback) {
        // A missing data reaches the callback as false.
        post("order/loadFlagById", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onFlag(code, reply.getBooleanValue("data"));
            }
        });
    }

    @Override
    public void loadPayOrder(long id, final OnPayOrderListener callback) {
        // data is decoded as MallOrderInfo, not the Order that the pre-pay calls return.
        post("order/loadPayOrder", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onPayOrder(code, object(reply, "data", MallOrderInfo.class));
            }
        });
    }

    @Override
    public void bindEvent(long id, long targetId, final VoidResult callback) {
        // Posts id and target_id; unbindEvent sends the same pair to its own route. Only the code
        // comes back.
        post("order/bindEvent", body("id", id, "target_id", targetId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onVoidResult(code);
            }
        });
    }

    @Override
    public void loadGoodsTagList(final GoodsTagListResult callback) {
        // The body is empty; data is decoded as a list of GoodsTag.
        post("order/loadGoodsTagList", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onGoodsTagList(code, list(reply, "data", GoodsTag.class));
            }
        });
    }

    @Override
    public void loadFreeGoods(String text, final FreeGoodsResult callback) {
        post("order/loadFreeGoods", body("text", text), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // payment and payment_info are decoded separately, and each is null when missing.
                JSONObject data = data(reply);
                callback.onFreeGoods(code, object(data, "payment", Payment.class), object(data, "payment_info", PaymentInfo.class));
            }
        });
    }

    @Override
    public void loadMallOrderList(long id, final MallOrderListResult callback) {
        // data is decoded as a list of MallOrder; loadMallOrder returns one.
        post("order/loadMallOrderList", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onMallOrderList(code, list(reply, "data", MallOrder.class));
            }
        });
    }

    @Override
    public void loadCoupons(long id, final CouponsResult callback) {
        // data is decoded as a list of Coupon, or null.
        post("order/loadCoupons", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onCoupons(code, list(reply, "data", Coupon.class));
            }
        });
    }

    @Override
    public void submitText(long id, String text, final VoidResult callback) {
        // Only the code comes back.
        post("order/submitText", body("id", id, "text", text), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onVoidResult(code);
            }
        });
    }

    @Override
    public void loadDoubleById(long id, final DoubleResult callback) {
        // getDoubleValue makes a missing data 0.0.
        post("order/loadDoubleById", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onDouble(code, reply.getDoubleValue("data"));
            }
        });
    }

    @Override
    public void loadGoodsList(final OnGoodsListListener callback) {
        // The body is empty; loadGoodsListListener is the variant that sends an id.
        post("order/loadGoodsList", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onGoodsList(code, list(reply, "data", MallGoods.class));
            }
        });
    }

    @Override
    public void loadParticipants(String text, final ParticipantListResult callback) {
        // data is decoded as a list of Participant, or null.
        post("order/loadParticipants", body("text", text), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onParticipantList(code, list(reply, "data", Participant.class));
            }
        });
    }

    @Override
    public void loadRemoteItems(final RemoteItemListResult callback) {
        post("order/loadRemoteItems", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // flag and the remotes list come from one data object, falling back to false and
                // null.
                JSONObject data = data(reply);
                callback.onRemoteItems(code, data.getBooleanValue("flag"), list(data, "remotes", RemoteItem.class));
            }
        });
    }

    @Override
    public void loadCount(long id, final CountResult callback) {
        // CountResult receives only the code; no count is read from the answer.
        post("order/loadCount", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onCount(code);
            }
        });
    }

    @Override
    public void loadPrePayOrder(int type, double amount, long id, long targetId, long extraId, String text, final OnPrePayOrderListener callback) {
        // Sends the same six values as loadOrderCreatedEvent, but the answer is split into order
        // and pay_params.
        post("order/loadPrePayOrder", body("type", type, "amount", amount, "id", id, "target_id", targetId, "extra_id", extraId, "text", text), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                JSONObject data = data(reply);
                callback.onPrePayOrder(code, object(data, "order", Order.class), object(data, "pay_params", PayParams.class));
            }
        });
    }

    @Override
    public void loadPayRequest(PayRequest payRequest, final OrderInfoResult callback) {
        // The request goes out under pay_request; the answer decodes as DetailInfo, like
        // loadAddressInfo.
        post("order/loadPayRequest", body("pay_request", payRequest), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onOrderInfo(code, object(reply, "data", DetailInfo.class));
            }
        });
    }

    @Override
    public void loadErrorCode(long id, long targetId, final ErrorCodeResult callback) {
        // Only the code comes back.
        post("order/loadErrorCode", body("id", id, "target_id", targetId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onErrorCode(code);
            }
        });
    }

    @Override
    public void loadGoodsRequest(GoodsRequest request, final PayResult callback) {
        post("order/loadGoodsRequest", body("request", request), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // order and pay_params are decoded as in loadPay, each null when missing.
                JSONObject data = data(reply);
                callback.onPay(code, object(data, "order", Order.class), object(data, "pay_params", PayParams.class));
            }
        });
    }

    @Override
    public void loadExchangeDetail(long id, int type, double amount, int count, final ExchangeDetailResult callback) {
        post("order/loadExchangeDetail", body("id", id, "type", type, "amount", amount, "count", count), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // info and slots come from one data object; slots is decoded as a list of
                // TimeSlot.
                JSONObject data = data(reply);
                callback.onExchangeDetail(code, object(data, "info", ExchangeInfo.class), list(data, "slots", TimeSlot.class));
            }
        });
    }

    @Override
    public void loadCouponInfo(long id, long targetId, final CouponInfoResult callback) {
        // data is decoded as one CouponInfo, the same type loadCouponById returns.
        post("order/loadCouponInfo", body("id", id, "target_id", targetId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onCouponInfo(code, object(reply, "data", CouponInfo.class));
            }
        });
    }

    @Override
    public void removeById(long id, final VoidResult callback) {
        // Only the code comes back.
        post("order/removeById", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onVoidResult(code);
            }
        });
    }

    @Override
    public void loadPurchase(final PurchaseResult callback) {
        post("order/loadPurchase", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // text, first and second are read from data; text is null and the ints 0 when they
                // are missing.
                JSONObject data = data(reply);
                callback.onPurchase(code, data.getString("text"), data.getIntValue("first"), data.getIntValue("second"));
            }
        });
    }

    @Override
    public void loadCouponById(String text, long id, final CouponResult callback) {
        // text and id are posted; data is decoded as CouponInfo.
        post("order/loadCouponById", body("text", text, "id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onCoupon(code, object(reply, "data", CouponInfo.class));
            }
        });
    }

    @Override
    public void loadToast(final ToastResult callback) {
        post("order/loadToast", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // text and value come from one data object, falling back to null and 0.
                JSONObject data = data(reply);
                callback.onToast(code, data.getString("text"), data.getIntValue("value"));
            }
        });
    }

    @Override
    public void loadTicketList(long id, final TicketListResult callback) {
        // data is decoded as a list of Ticket, or null.
        post("order/loadTicketList", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onTicketList(code, list(reply, "data", Ticket.class));
            }
        });
    }

    @Override
    public void updateState(long id, int state, final VoidResult callback) {
        // state is posted as an int; only the code comes back.
        post("order/updateState", body("id", id, "state", state), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onVoidResult(code);
            }
        });
    }

    @Override
    public void loadIssueInfo(int type, long id, final IssueInfoResult callback) {
        // type and id are posted; data is decoded as one IssueInfo.
        post("order/loadIssueInfo", body("type", type, "id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onIssueInfo(code, object(reply, "data", IssueInfo.class));
            }
        });
    }

    @Override
    public void loadMallOrder(long id, final MallOrderResult callback) {
        // data is decoded as one MallOrder, the single form of loadMallOrderList.
        post("order/loadMallOrder", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onMallOrder(code, object(reply, "data", MallOrder.class));
            }
        });
    }

    @Override
    public void submitReportWithType(long id, int first, int second, String text, String extra, int type, final VoidResult callback) {
        // Sends the same fields as submitReport plus type, with the same code-only answer.
        post("order/submitReportWithType", body("id", id, "first", first, "second", second, "text", text, "extra", extra, "type", type), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onVoidResult(code);
            }
        });
    }

    @Override
    public void loadText(final TextResult callback) {
        // The body is empty; data is read as a string, null when missing.
        post("order/loadText", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onText(code, reply.getString("data"));
            }
        });
    }

    @Override
    public void loadAccount(final MallAccountResult callback) {
        // This overload of loadAccount sends no user id and posts an empty body. It decodes data
        // straight into MallAccount for a MallAccountResult instead of going through
        // accountAnswer.
        post("order/loadAccount", body(), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onMallAccount(code, object(reply, "data", MallAccount.class));
            }
        });
    }

    @Override
    public void loadCouponGroupsById(long id, final CouponGroupsResult callback) {
        // data is decoded as a list of CouponGroup, the same decoding as loadCouponGroupList but
        // with an id in the request.
        post("order/loadCouponGroupsById", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onCouponGroups(code, list(reply, "data", CouponGroup.class));
            }
        });
    }

    @Override
    public void loadStringIdWithAmount(long id, String text, double amount, final StringIdResult callback) {
        // Works like loadStringIds, with an amount in place of the id list.
        post("order/loadStringIdWithAmount", body("id", id, "text", text, "amount", amount), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onStringId(code, reply.getString("data"));
            }
        });
    }

    @Override
    public void loadReturnInfo(long id, final ReturnInfoResult callback) {
        // data is decoded as one ReturnInfo, or null.
        post("order/loadReturnInfo", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onReturnInfo(code, object(reply, "data", ReturnInfo.class));
            }
        });
    }

    @Override
    public void loadStringByType(String text, int type, final DeviceListener.StringListener callback) {
        // text and type are posted; data comes back as a string, null when missing.
        post("order/loadStringByType", body("text", text, "type", type), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onString(code, reply.getString("data"));
            }
        });
    }

    @Override
    public void loadExchange(ExchangeRequest request, final ExchangeReceiptResult callback) {
        // The request is posted whole; data is decoded as an ExchangeReceipt.
        post("order/loadExchange", body("request", request), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onExchangeReceipt(code, object(reply, "data", ExchangeReceipt.class));
            }
        });
    }

    @Override
    public void loadGoodsTag(long id, final GoodsTagResult callback) {
        // The tag arrives as a string read from data, not as a GoodsTag object.
        post("order/loadGoodsTag", body("id", id), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onGoodsTag(code, reply.getString("data"));
            }
        });
    }

    @Override
    public void loadActions(String first, String second, String third, double amount, final StringResult callback) {
        // Three strings and an amount go out; one string comes back, null when missing.
        post("order/loadActions", body("first", first, "second", second, "third", third, "amount", amount), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onStringResult(code, reply.getString("data"));
            }
        });
    }

    @Override
    public void unbindEvent(long id, long targetId, final VoidResult callback) {
        // Counterpart of bindEvent, with the same id and target_id body on its own route.
        post("order/unbindEvent", body("id", id, "target_id", targetId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onVoidResult(code);
            }
        });
    }

    @Override
    public void loadSimpleExtended(long id, long targetId, long extraId, int type, final SimpleResult callback) {
        // Works like loadSimple plus extra_id; the answer is the code only.
        post("order/loadSimpleExtended", body("id", id, "target_id", targetId, "extra_id", extraId, "type", type), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onSimple(code);
            }
        });
    }

    /**
     * Returns 0 when LoginClient has no saved user, so the request still goes out with user_id 0
     * instead of failing here. The saved user is read again on every call, so a login or logout
     * takes effect on the next request.
     */
    private long currentUserId() {
        UserInfo user = LoginClient.getUserInfo(context);
        return user == null ? 0 : user.getId();
    }

    /**
     * Shared by the account routes that post user_id. It decodes data into MallAccount, null when
     * missing, and hands it over with the code.
     */
    private static Answer accountAnswer(final OnScoreLoadedListener listener) {
        return new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                listener.onScoreLoaded(code, object(reply, "data", MallAccount.class));
            }
        };
    }

    /**
     * The "data" object of an answer, empty when there is none.
     */
    private static JSONObject data(JSONObject reply) {
        // Putting an empty object in place of a missing data lets callers chain getters without a
        // null check: missing fields then read as false, 0 or null.
        JSONObject data = reply.getJSONObject("data");
        return data == null ? new JSONObject() : data;
    }

    /**
     * The tasks that earn free-goods tickets, the banners over them and the user's usable tickets.
     */
    public interface TicketTasksCallback {
        /**
         * On a failed call, banners and tasks are null and tickets is 0.
         */
        void onTicketTasks(int code, List<BannerInfo> banners, List<FreeGoodsTicket> tasks, double tickets);
    }

    /**
     * Posts the userId passed in, not the user saved by LoginClient.
     */
    public void loadTicketTasks(long userId, final TicketTasksCallback callback) {
        post("order/loadTicketTasks", body("user_id", userId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // Unlike the other handlers, this one tests the code first. On any non-zero code,
                // or when data is missing, it sends null lists and 0 tickets without decoding
                // anything.
                JSONObject data = reply.getJSONObject("data");
                if (code != 0 || data == null) {
                    callback.onTicketTasks(code, null, null, 0);
                    return;
                }
                // tickets is read as a double, so fractional counts pass through unchanged.
                callback.onTicketTasks(code, list(data, "banners", BannerInfo.class), list(data, "tasks", FreeGoodsTicket.class), data.getDoubleValue("tickets"));
            }
        });
    }

    /**
     * Hands in the uploaded pictures (their object keys) of an upload task, with the name asked for.
     */
    public void submitTaskPictures(long userId, long taskId, List<String> pictures, String desc, final VoidResult callback) {
        // pictures and desc are posted as given; the callback receives only the code.
        post("order/submitTaskPictures", body("user_id", userId, "task_id", taskId, "pictures", pictures, "desc", desc), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onVoidResult(code);
            }
        });
    }

    public void reportTaskShare(long userId, long taskId, final VoidResult callback) {
        // Posts the user and task ids; only the code comes back.
        post("order/reportTaskShare", body("user_id", userId, "task_id", taskId), new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                callback.onVoidResult(code);
            }
        });
    }

    /**
     * getJSONObject gives null for a missing key, which becomes a null bean instead of an
     * exception; toJavaObject maps the object's fields onto type.
     */
    private static <T> T object(JSONObject o, String key, Class<T> type) {
        JSONObject value = o.getJSONObject(key);
        return value == null ? null : value.toJavaObject(type);
    }

    /**
     * Goes through the string form: getString turns the array under key back into JSON text, and
     * parseArray decodes it into elements of type. A missing key gives a null string and then a
     * null list, not an empty one.
     */
    private static <T> List<T> list(JSONObject o, String key, Class<T> type) {
        return JSON.parseArray(o.getString(key), type);
    }
}
