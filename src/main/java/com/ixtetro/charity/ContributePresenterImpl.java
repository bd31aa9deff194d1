/*
 * Holds the contribution amount and user id and drives a pay-then-confirm flow through PayManager
 * and EventBus. submitContribute checks the price, shows progress and requests a pre-pay order.
 * Its callback turns the result code into a sent Event instead of touching the view. The activity
 * feeds events back into onEventMainThread, which stores the order and starts payment, reports
 * failures, queries order status or closes the screen on success.
 */
package com.ixtetro.charity;

import com.elnotra.app.Event;
import com.elnotra.pay.PayManager;
import com.elnotra.util.UserDataManager;
import com.ixtetro.icontrol.R;
import com.ixtetro.mall.entity.PayParams;
import com.ixtetro.mall.entity.Order;

import app.callback.DeviceCallback;

public class ContributePresenterImpl implements ContributeContract.ContributePresenter {

    ContributeContract.ContributeView view;
    Order order;

    /**
     * Default amount, used until the view calls setPrice.
     */
    double price = 1.00;
    /**
     * Stays 0 unless the constructor finds a ready app with a current user that holds a token.
     */
    long userId = 0;

    public ContributePresenterImpl(ContributeContract.ContributeView view) {
        this.view = view;
        if (UserDataManager.getInstance().isAppReady()
                && UserDataManager.getInstance().getCurrentUser() != null
                && UserDataManager.getInstance().getCurrentUser().getToken() != null) {
            userId = UserDataManager.getInstance().getCurrentUser().getId();
        }
    }


    @Override
    public void payOrder(PayParams params) {
        view.startPay(params);
    }

    @Override
    public void submitContribute() {
        // Zero or negative amounts stop here with a toast and no progress dialog; a price of 0,
        // for example, never reaches PayManager.
        if (price <= 0) {
            view.showToast(R.string.money_num_not_valid);
            return;
        }
        view.showProgress();
        PayManager.getInstance().prePayOrder(0, 0.0, price, userId, 10000000L, 0, 1L, "", new DeviceCallback.OnPrePayOrderListener() {
            @Override
            public void onPrePayOrder(int resultCode, final Order order, final PayParams payParams) {
                // Result code 0 posts event 8001 carrying the order and payment parameters. The
                // two named codes each get their own event, and any other code posts 8002.
                if (resultCode == 0) {
                    new Event(8001, order, payParams).send();

                } else if (resultCode == DeviceCallback.OnPrePayOrderListener.PRE_PAY_CODE_17004) {
                    new Event(8020).send();
                } else if (resultCode == DeviceCallback.OnPrePayOrderListener.PRE_PAY_CODE_10704) {
                    new Event(8021).send();
                } else {
                    new Event(8002).send();
                }
            }
        });
    }

    @Override
    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public void cancelOrder() {
        // Does nothing until event 8001 has stored an order; the cancel request then runs on a new
        // thread.
        if (order != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PayManager.getInstance().cancelOrder(userId, order.getOrder_id());
                }
            }).start();
        }
    }

    @Override
    public void onEventMainThread(final Event event) {

        int eventId = event.getId();
        switch (eventId) {
            case 8001:
                view.hideProgress();
                // Kept for cancelOrder and for the status query on event 8031.
                order = (Order) event.getData();
                PayParams payParams = (PayParams) event.getExtraData();
                payOrder(payParams);
                break;
            case 8002:
                view.hideProgress();
                view.showToast(R.string.contribute_error);
                break;
            case 8007:
                view.hideProgress();
                view.showToast(R.string.contribute_error);
                break;
            // Success hides progress, shows a toast and closes the screen through view.exit.
            case 8006:
                view.hideProgress();
                view.showToast(R.string.contribute_success);
                view.exit();
                break;
            case 8020:
                view.hideProgress();
                view.showToast(R.string.ixtetro_gen_order_too_offen);
                break;
            case 8021:
                view.hideProgress();
                view.showToast(R.string.contribute_error);
                break;
            case 8031:
                // Shows progress again and asks for the stored order's status; this relies on an
                // earlier event 8001 having set order.
                view.showProgress();
                PayManager.getInstance().queryOrderStatus(order.getOrder_id(), 1);
                break;
            // Any other event id is ignored.
            default:
                break;
        }
    }
}
