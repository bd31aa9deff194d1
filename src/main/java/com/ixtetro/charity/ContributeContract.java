/*
 * Pairs the contribution screen's presenter and view. The activity calls the presenter on user
 * input and events, and the presenter drives the view's progress, toasts, payment start and exit.
 */
package com.ixtetro.charity;

import com.elnotra.app.Event;
import com.ixtetro.mall.entity.PayParams;

public interface ContributeContract {

    interface ContributePresenter {
        void payOrder(PayParams params);

        void submitContribute();

        void setPrice(double price);

        void cancelOrder();

        void onEventMainThread(final Event event);
    }

    interface ContributeView {

        void startPay(PayParams params);

        void hideProgress();

        void showToast(final int resid);

        void exit();

        void showProgress();
    }
}
