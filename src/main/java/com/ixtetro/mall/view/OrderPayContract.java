/*
 * Splits the order confirmation and payment screen into a View that only displays what it is given
 * and a Presenter that takes every user action: loading, quantity, address, U-money, payment
 * method and submission. The Presenter pushes its results back through the View.
 */
package com.ixtetro.mall.view;

import com.elnotra.app.Event;
import com.ixtetro.mall.entity.MallGoods;
import com.ixtetro.mall.entity.MallOrder;
import com.ixtetro.mall.entity.SeckillGoods;
import com.ixtetro.task.entity.ReceiptAddress;

import java.util.List;

/**
 * Confirming and paying a mall order: goods, number, receipt address, U-money and payment.
 */
public interface OrderPayContract {

    interface View {
        void showOrderInfo(MallOrder order, double umoney, int buyNum);

        void showSeckillInfo(SeckillGoods seckill);

        void showBuyNum(int num);

        void onAddressLoaded(ReceiptAddress address);
    }

    interface Presenter {
        void loadData(MallGoods goods, SeckillGoods seckillGoods, int numOfGoods, boolean refresh);

        void loadReceiptAddress();

        void setZeroGoodsMode(boolean zeroGoods);

        void setAddress(ReceiptAddress address);

        /**
         * The quantity arrives as typed text, unlike the one-step increaseNum and decreaseNum.
         */
        void setBuyNum(String num);

        void increaseNum();

        void decreaseNum();

        void setUseUmoney(boolean useUmoney);

        void refreshOrderSummary(List<MallGoods> goodsList);

        void onZeroGoodsCancelled();

        void selectAlipay();

        void submitOrder(android.view.View v, String remark);

        void onEventMainThread(Event event);
    }
}
