/*
 * Presenter for the order-pay screen. It keeps the chosen goods, count, U-money choice and
 * address, rebuilds the order summary with buildOrder after each change and hands it to the view.
 * loadData must come first: goods stays null until then, and showOrder and submitOrder do nothing
 * without it. A flash-sale order skips the summary and is charged its price plus postage.
 * submitOrder asks PayManager to create the order, then either signals success directly or starts
 * Alipay; payment events come back through onEventMainThread.
 */
package com.ixtetro.mall.presenter;

import android.app.Activity;
import android.view.View;

import app.callback.DeviceCallback;
import app.callback.TaskCallback;

import com.elnotra.app.Event;
import com.elnotra.pay.PayManager;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.VariableManager;
import com.ixtetro.client.impl.OrderClient;
import com.ixtetro.icontrol.R;
import com.ixtetro.mall.entity.MallAccount;
import com.ixtetro.mall.entity.MallGoods;
import com.ixtetro.mall.entity.MallOrder;
import com.ixtetro.mall.entity.Order;
import com.ixtetro.mall.entity.OrderGoods;
import com.ixtetro.mall.entity.SeckillGoods;
import com.ixtetro.mall.view.OrderPayContract;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.task.entity.ReceiptAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * Confirming and paying a mall order. The summary (goods, postage, U-money used, amount due) is
 * worked out here from the goods, the number and the user's U-money; the server makes the order
 * from the same figures and Alipay takes what is left to pay (event 8006 paid, 8007/8004 not).
 */
public class OrderPayPresenter implements OrderPayContract.Presenter {

    /**
     * Upper bound on the count: loadData and changeNum clamp buyNum into 1..999, and
     * setZeroGoodsMode sets it to 1.
     */
    private static final int MAX_NUM = 999;

    private final Activity activity;
    private final OrderPayContract.View view;

    private MallGoods goods;
    private SeckillGoods seckillGoods;
    private List<MallGoods> extraGoods = new ArrayList<>();
    private int buyNum = 1;
    private boolean zeroGoods;
    private boolean useUmoney;
    /**
     * U-money balance from the account; it stays 0 if the balance was never loaded or the load
     * failed.
     */
    private double umoney;
    private ReceiptAddress address;
    private MallOrder order;
    /**
     * Set while a create-order call is in flight, so repeated taps do not create a second order.
     */
    private boolean submitting;

    public OrderPayPresenter(Activity activity, OrderPayContract.View view) {
        this.activity = activity;
        this.view = view;
    }

    private static long userId() {
        UserInfo user = VariableManager.getInstance().getCurrentUser();
        // 0 stands for no logged-in user, and callers check for it.
        return user == null ? 0 : user.getId();
    }

    private static double money(double value) {
        // Rounds to cents. For example, 10.126 gives 1012.6, which rounds to 1013, giving 10.13.
        return Math.round(value * 100) / 100.0;
    }

    @Override
    public void loadData(MallGoods goods, SeckillGoods seckillGoods, int numOfGoods, boolean refresh) {
        this.goods = goods;
        this.seckillGoods = seckillGoods;
        // For example, 0 becomes 1 and 1500 becomes 999.
        this.buyNum = Math.max(1, Math.min(MAX_NUM, numOfGoods));
        // A flash sale only shows its own info, and no summary is built for it.
        if (seckillGoods != null) {
            view.showSeckillInfo(seckillGoods);
            return;
        }
        // Without a refresh or a logged-in user, the summary is built with the U-money balance
        // already held.
        if (!refresh || userId() == 0) {
            showOrder();
            return;
        }
        new OrderClient(activity).getAccountInfo(userId(), new DeviceCallback.OnScoreLoadedListener() {
            @Override
            public void onScoreLoaded(int code, MallAccount account) {
                // A failed load keeps the previous balance, and the summary is shown either way.
                if (code == 0 && account != null) {
                    umoney = account.getUmoney();
                }
                showOrder();
            }
        });
    }

    /**
     * The summary of the order as it stands. In zero-goods mode the goods cost nothing and only
     * the postage is due.
     */
    private MallOrder buildOrder() {
        MallOrder mallOrder = new MallOrder();
        List<OrderGoods> orderGoods = new ArrayList<>();
        double goodsTotal = 0;
        double originTotal = 0;
        double postage = 0;
        List<MallGoods> all = new ArrayList<>();
        all.add(goods);
        all.addAll(extraGoods);
        // The main goods is first and counts buyNum times; each extra goods counts once.
        for (int i = 0; i < all.size(); i++) {
            MallGoods g = all.get(i);
            int num = i == 0 ? buyNum : 1;
            OrderGoods item = new OrderGoods();
            item.setId(g.getId());
            item.setGoods_id(g.getId());
            item.setGoods_name(g.getName());
            item.setGoods_pic(g.getPic());
            item.setGoods_tag(g.getTag());
            item.setOrigin_price(g.getPrice());
            item.setPrice(zeroGoods ? 0 : g.getPrice());
            item.setNum_of_goods(num);
            orderGoods.add(item);
            originTotal += g.getPrice() * num;
            goodsTotal += item.getPrice() * num;
            // Postage is the highest single postage, not a sum: goods with postage 8 and 12 give
            // 12.
            postage = Math.max(postage, g.getPostage());
        }
        mallOrder.setGoods(orderGoods);
        mallOrder.setPostage(postage);
        mallOrder.setOrigin_postage(postage);
        mallOrder.setOrigin_total(money(originTotal + postage));
        // U-money covers only the goods, never postage, and at most the balance. For example, with
        // goods 30, postage 12 and balance 50, it uses 30 and leaves 12 due; with balance 20, it
        // uses 20 and leaves 22 due.
        double usedUmoney = useUmoney ? money(Math.min(umoney, goodsTotal)) : 0;
        // The whole balance is recorded here, while used_umoney holds the part spent.
        mallOrder.setUmoney(umoney);
        mallOrder.setUsed_umoney(usedUmoney);
        mallOrder.setAccrued(money(goodsTotal + postage - usedUmoney));
        // The money to pay equals the accrued amount.
        mallOrder.setMoney(mallOrder.getAccrued());
        return mallOrder;
    }

    private void showOrder() {
        // Nothing is shown before loadData or for a flash sale.
        if (goods == null || seckillGoods != null) {
            return;
        }
        order = buildOrder();
        view.showOrderInfo(order, umoney, buyNum);
    }

    @Override
    public void loadReceiptAddress() {
        if (userId() == 0) {
            view.onAddressLoaded(null);
            return;
        }
        PayManager.getInstance().loadAddress(new TaskCallback.OnAddressLoadedListener() {
            @Override
            public void onAddressLoaded(int code, ReceiptAddress addr) {
                // A failed load keeps any address already set and still reports it to the view.
                if (code == 0) {
                    address = addr;
                }
                view.onAddressLoaded(address);
            }
        });
    }

    @Override
    public void setZeroGoodsMode(boolean zeroGoods) {
        this.zeroGoods = zeroGoods;
        if (zeroGoods) {
            buyNum = 1;
        }
        showOrder();
    }

    @Override
    public void setAddress(ReceiptAddress address) {
        this.address = address;
        // Also cached in PayManager.
        PayManager.getInstance().cacheAddress(address);
        view.onAddressLoaded(address);
    }

    @Override
    public void setBuyNum(String num) {
        int n;
        try {
            n = Integer.parseInt(num.trim());
        } catch (NumberFormatException e) {
            // Text that is not a number keeps the current count, so "abc" leaves it unchanged;
            // changeNum still clamps it.
            n = buyNum;
        }
        changeNum(n);
    }

    private void changeNum(int num) {
        num = Math.max(1, Math.min(MAX_NUM, num));
        // No more than the goods left.
        if (goods != null && goods.getRemains() > 0) {
            // Remains of 0 or less sets no limit. For example, asking for 50 with 20 left gives
            // 20.
            num = Math.min(num, goods.getRemains());
        }
        buyNum = num;
        view.showBuyNum(buyNum);
        showOrder();
    }

    @Override
    public void increaseNum() {
        changeNum(buyNum - 1);
    }

    @Override
    public void decreaseNum() {
        changeNum(buyNum + 1);
    }

    @Override
    public void setUseUmoney(boolean useUmoney) {
        this.useUmoney = useUmoney;
        showOrder();
    }

    @Override
    public void refreshOrderSummary(List<MallGoods> goodsList) {
        // Copied, so later changes to the caller's list do not alter the summary.
        extraGoods = new ArrayList<>(goodsList);
        showOrder();
    }

    /**
     * Zero-goods orders need the free goods picked; without them there is nothing to order.
     */
    @Override
    public void onZeroGoodsCancelled() {
        if (zeroGoods && extraGoods.isEmpty()) {
            activity.finish();
        }
    }

    @Override
    public void selectAlipay() {
        // Alipay is the only way offered.
    }

    @Override
    public void submitOrder(View v, String remark) {
        if (submitting || goods == null) {
            return;
        }
        if (userId() == 0) {
            ToastUtil.show(activity, activity.getString(R.string.address_can_not_submit_cause_not_login));
            return;
        }
        if (address == null) {
            ToastUtil.show(activity, activity.getString(R.string.ixtetro_address_null));
            return;
        }
        // A flash sale sends no U-money and charges price plus postage, for example 9.9 + 5 =
        // 14.9.
        final MallOrder summary = seckillGoods != null ? null : buildOrder();
        double usedUmoney = summary == null ? 0 : summary.getUsed_umoney();
        double accrued = summary == null ? money(seckillGoods.getPrice() + seckillGoods.getPostage()) : summary.getAccrued();
        // Set before the call and cleared first thing in its callback, whether or not the order
        // was created.
        submitting = true;
        PayManager.getInstance().createOrder(0, usedUmoney, accrued, userId(), goods.getId(), buyNum, address.getId(), remark,
                new DeviceCallback.OnOrderCreatedListener() {
                    @Override
                    public void onOrderCreated(int code, Order created) {
                        submitting = false;
                        if (code != 0 || created == null) {
                            // Event 8002 signals that order creation failed.
                            new Event(8002).send();
                            ToastUtil.show(activity, activity.getString(R.string.generate_order_failed));
                            return;
                        }
                        // Paid wholly with U-money: nothing is left for Alipay.
                        if (created.getMoney() == 0) {
                            new Event(8006).send();
                            return;
                        }
                        // The amount and order id come from the server's order, not the local
                        // summary.
                        PayManager.getInstance().payByAlipay(activity, created.getMoney(), created.getOrder_id(), 0);
                    }
                });
    }

    @Override
    public void onEventMainThread(Event event) {
        switch (event.getId()) {
            case 8006:
                ToastUtil.show(activity, activity.getString(R.string.order_pay_sucess));
                // The screen closes after a successful payment.
                activity.finish();
                break;
            case 8004:
            case 8007:
                // The order stays unpaid in the user's orders.
                ToastUtil.show(activity, activity.getString(R.string.order_pay_fail_retry));
                break;
            default:
                break;
        }
    }
}
