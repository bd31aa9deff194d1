package com.elnotra.pay;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.AppExecutors;
import com.ixtetro.client.impl.AccountClient;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.client.impl.OrderClient;
import com.ixtetro.icontrol.R;
import com.ixtetro.mall.entity.FreeActivityItem;
import com.ixtetro.mall.entity.MallOrder;
import com.ixtetro.mall.entity.Order;
import com.ixtetro.mall.entity.OrderFees;
import com.ixtetro.mall.entity.PayParams;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.task.entity.ReceiptAddress;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import app.callback.DeviceCallback;
import app.callback.TaskCallback;

/**
 * Orders and their payment. The orders live on the shop server (OrderClient); the payment itself
 * is done by Alipay (a signed order string the server makes) or WeChat (a prepay order the server
 * makes).
 *
 * Most results are posted as events: 8006 paid, 8007 not paid, 8004 not paid (silently),
 * 8018 / 8019 order cancelled / not cancelled, 8028 / 8029 order deleted / not deleted,
 * 8024 the pay status of an order (an Integer), 8025 the status or the pay parameters could not
 * be had, 8026 the pay parameters (PayParams) of an order, 8027 the payment started with them
 * failed.
 */
public class PayManager {

    /**
     * The text of each pay status: 0 not paid, 1 paid, 2 paying, 3 out of date, 4 cancelled.
     */
    public static final int[] payStatusStringIds = new int[]{
            R.string.order_status_pay_ing,
            R.string.order_status_pay_success,
            R.string.order_status_pay_ing,
            R.string.order_out_of_date,
            R.string.order_status_canceled,
    };

    public static final int PAY_STATUS_PAID = 1;

    private static final String ALIPAY_PAID = "9000";

    private static PayManager instance;

    /**
     * The order being paid and the pay parameters of its prepay order.
     */
    private Order orderInfo;
    private PayParams payInfo;
    private ReceiptAddress address;

    private PayManager() {
    }

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void setOrderInfo(Order order) {
        this.orderInfo = order;
    }

    public void setPayInfo(PayParams payParams) {
        this.payInfo = payParams;
    }

    /**
     * Keeps the address the user just saved, so the next order form needn't load it.
     */
    public void cacheAddress(ReceiptAddress address) {
        this.address = address;
    }

    /**
     * The logged-in user's receipt address: the cached one when it is the user's, else the one on
     * the server.
     */
    public void loadAddress(final TaskCallback.OnAddressLoadedListener listener) {
        final long userId = currentUserId();
        if (address != null && address.getUser_id() == userId) {
            listener.onAddressLoaded(0, address);
            return;
        }
        new AccountClient(context()).loadAddress(userId, new TaskCallback.OnAddressLoadedListener() {
            @Override
            public void onAddressLoaded(int code, ReceiptAddress addr) {
                if (code == 0 && addr != null) {
                    address = addr;
                }
                listener.onAddressLoaded(code, addr);
            }
        });
    }

    public void queryTip(String province, int type, TaskCallback.ProvinceListener listener) {
        new AccountClient(context()).loadOrderTip(province, type, listener);
    }

    /**
     * The goods of an order type (task code).
     */
    public void loadGoods(long type, DeviceCallback.OnGoodsListListener listener) {
        orderClient().loadGoodsListListener(type, listener);
    }

    public void loadGoodsComments(long userId, int type, int page, DeviceCallback.CommentListCallback callback) {
        orderClient().loadComments(userId, type, page, callback);
    }

    public void getExchangeHistory(int type, int page, DeviceCallback.HistoryListCallback callback) {
        orderClient().getExchangeHistory(type, page, callback);
    }

    /**
     * The fees of goods before the order is made: 8011 with the OrderFees, or 8012.
     */
    public void loadOrderFees(int score, double balance, long userId, long goodsId, int count) {
        orderClient().loadOrderFees(score, balance, userId, goodsId, count, new DeviceCallback.OrderFeesResult() {
            @Override
            public void onOrderFees(int code, OrderFees fees) {
                if (code == 0 && fees != null) {
                    new Event(8011, fees).send();
                } else {
                    new Event(8012).send();
                }
            }
        });
    }

    /**
     * Orders goods paid by Alipay: gold score and balance the user spends, the amount due, the
     * user, goods, number, receipt address and remark.
     */
    public void createOrder(int score, double balance, double accrued, long userId, long goodsId, int count, long addressId, String remark,
                            final DeviceCallback.OnOrderCreatedListener listener) {
        orderClient().loadOrderCreated(score, balance, accrued, userId, goodsId, count, addressId, remark, new DeviceCallback.OnOrderCreatedListener() {
            @Override
            public void onOrderCreated(int code, Order order) {
                if (code == 0) {
                    orderInfo = order;
                }
                listener.onOrderCreated(code, order);
            }
        });
    }

    /**
     * Orders goods paid by WeChat: the same as createOrder, and the server makes the prepay order.
     */
    public void createPrePayOrder(int score, double balance, double accrued, long userId, long goodsId, int count, long addressId, String remark,
                                  final DeviceCallback.OnPrePayOrderListener listener) {
        prePayOrder(score, balance, accrued, userId, goodsId, count, addressId, remark, listener);
    }

    public void prePayOrder(int score, double balance, double accrued, long userId, long goodsId, int count, long addressId, String remark,
                            final DeviceCallback.OnPrePayOrderListener listener) {
        orderClient().loadPrePayDetail(score, balance, accrued, userId, goodsId, count, addressId, remark, new DeviceCallback.OnPrePayOrderListener() {
            @Override
            public void onPrePayOrderCreated(int code, Order order, PayParams payParams) {
                if (code == 0) {
                    orderInfo = order;
                    payInfo = payParams;
                }
                listener.onPrePayOrder(code, order, payParams);
            }
        });
    }

    public void queryOrders(long userId, final DeviceCallback.OrderListCallback callback) {
        orderClient().loadMallOrderList(userId, new DeviceCallback.MallOrderListResult() {
            @Override
            public void onMallOrderList(int code, List<MallOrder> orders) {
                callback.onOrdersLoaded(code, orders);
            }
        });
    }

    public void queryOrder(long orderId, DeviceCallback.MallOrderResult callback) {
        orderClient().loadMallOrder(orderId, callback);
    }

    public void queryOrder(long orderId, final DeviceCallback.OrderCallback callback) {
        orderClient().loadMallOrder(orderId, new DeviceCallback.MallOrderResult() {
            @Override
            public void onMallOrder(int code, MallOrder order) {
                callback.onOrderLoaded(code, order);
            }
        });
    }

    /**
     * The paid order with its goods and the money and sand spent.
     */
    public void loadOrderInfo(long orderId, DeviceCallback.OnPayOrderListener listener) {
        orderClient().loadPayOrder(orderId, listener);
    }

    public void commentOrder(long orderId, long userId, int rank, String comment, List<String> pics, DeviceCallback.OrderCallback callback) {
        orderClient().commentOrder(orderId, userId, rank, comment, pics, callback);
    }

    public void queryFreeActivity(long userId, long productType, final DeviceCallback.FreeActivityCallback callback) {
        orderClient().loadFreeActivity(userId, productType, new DeviceCallback.FreeActivityResult() {
            @Override
            public void onFreeActivity(int code, FreeActivityItem item) {
                callback.onFreeActivityLoaded(code, item);
            }
        });
    }

    /**
     * Cancels the order being paid: 8018 or 8019.
     */
    public void cancelOrder(long orderId, int type) {
        orderClient().cancelById(orderId, new DeviceCallback.VoidResult() {
            @Override
            public void onResult(int code) {
                new Event(code == 0 ? 8018 : 8019).send();
            }
        });
    }

    /**
     * Cancels one of the user's orders: 8018 or 8019.
     */
    public void cancelOrder(long userId, long orderId) {
        orderClient().cancelOrder(userId, orderId, new DeviceCallback.CancelOrderCallback() {
            @Override
            public void onResult(int code) {
                new Event(code == 0 ? 8018 : 8019).send();
            }
        });
    }

    /**
     * 8028 or 8029.
     */
    public void deleteOrder(long userId, long orderId) {
        orderClient().deleteOrder(userId, orderId, new DeviceCallback.VoidResult() {
            @Override
            public void onResult(int code) {
                new Event(code == 0 ? 8028 : 8029).send();
            }
        });
    }

    /**
     * Whether the order was paid: 8006 or 8007.
     */
    public void checkOrder(long userId, long orderId) {
        queryOrderStatus(orderId, 1);
    }

    /**
     * Whether the order was paid: 8006 or 8007.
     */
    public void queryOrderStatus(long orderId, int type) {
        orderClient().loadIntegerById(orderId, new DeviceCallback.IntegerResult() {
            @Override
            public void onInteger(int code, Integer status) {
                new Event(code == 0 && status != null && status == PAY_STATUS_PAID ? 8006 : 8007).send();
            }
        });
    }

    /**
     * Whether the order of a shop page was paid: 8006, or 8004 when it wasn't.
     */
    public void queryOrderPayResult(long orderId, int type) {
        orderClient().loadIntegerById(orderId, new DeviceCallback.IntegerResult() {
            @Override
            public void onInteger(int code, Integer status) {
                new Event(code == 0 && status != null && status == PAY_STATUS_PAID ? 8006 : 8004).send();
            }
        });
    }

    /**
     * The pay status of the order as 8024, or 8025 when it could not be had.
     */
    public void queryPayStatus(long orderId, int type) {
        orderClient().loadIntegerById(orderId, new DeviceCallback.IntegerResult() {
            @Override
            public void onInteger(int code, Integer status) {
                if (code == 0 && status != null) {
                    new Event(8024, status).send();
                } else {
                    new Event(8025).send();
                }
            }
        });
    }

    /**
     * Pays an order of a shop page with Alipay: 8006 or 8007.
     */
    public void payOrder(long orderId, int type) {
        payByAlipay(orderId);
    }

    /**
     * Pays the order with Alipay, for the amount the server has for it: 8006 or 8007.
     */
    public void payByAlipay(final long orderId) {
        if (orderInfo != null && orderInfo.getOrder_id() == orderId) {
            alipay(null, orderInfo.getMoney(), orderId);
            return;
        }
        orderClient().loadMallOrder(orderId, new DeviceCallback.MallOrderResult() {
            @Override
            public void onMallOrder(int code, MallOrder order) {
                if (code != 0 || order == null) {
                    new Event(8007).send();
                    return;
                }
                alipay(null, order.getMoney(), orderId);
            }
        });
    }

    public void payByAlipay(Activity activity, double money, long orderId, int type) {
        alipay(activity, money, orderId);
    }

    /**
     * Pays the order with WeChat, with the prepay order kept for it or one the server makes:
     * 8006 or 8007.
     */
    public void payByWechat(long orderId) {
        if (payInfo != null && payInfo.getOrder_id() == orderId) {
            wechatPay(context(), payInfo, 8007);
            return;
        }
        orderClient().loadPayParams(orderId, new DeviceCallback.PayParamsResult() {
            @Override
            public void onPayParams(int code, PayParams payParams) {
                if (code != 0 || payParams == null) {
                    new Event(8007).send();
                    return;
                }
                payInfo = payParams;
                wechatPay(context(), payParams, 8007);
            }
        });
    }

    public void payByPrepay(Activity activity, PayParams payParams) {
        wechatPay(activity, payParams, 8007);
    }

    public void pay(Activity activity, PayParams payParams) {
        wechatPay(activity, payParams, 8007);
    }

    /**
     * Asks the server for the pay parameters of the order: 8026 with them, or 8025.
     */
    public void preparePay(Activity activity, double money, long orderId, int type) {
        orderClient().loadPayParams(orderId, new DeviceCallback.PayParamsResult() {
            @Override
            public void onPayParams(int code, PayParams payParams) {
                if (code == 0 && payParams != null) {
                    payInfo = payParams;
                    new Event(8026, payParams).send();
                } else {
                    new Event(8025).send();
                }
            }
        });
    }

    /**
     * Pays with the parameters preparePay brought: 8006 or 8027.
     */
    public void startPay(Activity activity, PayParams payParams) {
        wechatPay(activity, payParams, 8027);
    }

    /**
     * Gets the signed Alipay order string of the order from the server, then lets Alipay's
     * cashier take the money (off the main thread, as the cashier blocks).
     */
    private void alipay(final Activity activity, double money, long orderId) {
        orderClient().loadStringIdWithAmount(orderId, "alipay", money, new DeviceCallback.StringIdResult() {
            @Override
            public void onStringId(int code, final String orderString) {
                if (code != 0 || orderString == null) {
                    new Event(8007).send();
                    return;
                }
                AppExecutors.getInstance().getWorkExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> result = new PayTask(activity).payV2(orderString, true);
                        new Event(ALIPAY_PAID.equals(result.get("resultStatus")) ? 8006 : 8007).send();
                    }
                });
            }
        });
    }

    /**
     * Hands the prepay order to WeChat. WeChat tells the result to its own entry screen; when the
     * request can't even be handed over, the order stays unpaid and failEvent is posted.
     */
    private void wechatPay(Context context, PayParams payParams, int failEvent) {
        if (payParams == null) {
            new Event(failEvent).send();
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context == null ? context() : context, payParams.getAppid());
        api.registerApp(payParams.getAppid());
        PayReq req = new PayReq();
        req.appId = payParams.getAppid();
        req.partnerId = payParams.getPartnerid();
        req.prepayId = payParams.getPrepayid();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = payParams.getNoncestr();
        req.timeStamp = payParams.getTimestamp();
        req.sign = payParams.getSign();
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            new Event(failEvent).send();
        }
    }

    private static Context context() {
        return IControlApplication.getAppContext();
    }

    private static OrderClient orderClient() {
        return new OrderClient(context());
    }

    private static long currentUserId() {
        UserInfo user = LoginClient.getUserInfo(context());
        return user == null ? 0 : user.getId();
    }
}
