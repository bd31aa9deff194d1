package com.elnotra.entity;

import com.ixtetro.mall.entity.MallOrder;
import com.ixtetro.mall.entity.PayParams;

/**
 * An order whose payment failed, with the prepay params, handed on as JSON so that the payment
 * can be retried.
 */
public class UnOrderInfo {

    private MallOrder orderInfo;
    private PayParams mPrePayParams;

    public MallOrder getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(MallOrder orderInfo) {
        this.orderInfo = orderInfo;
    }

    public PayParams getmPrePayParams() {
        return mPrePayParams;
    }

    public void setmPrePayParams(PayParams mPrePayParams) {
        this.mPrePayParams = mPrePayParams;
    }
}
