package clientapi;

import com.ixtetro.mall.entity.OrderInfo;
import com.ixtetro.mall.entity.ShippingInfo;

import java.util.List;

import app.callback.BaseCallback;
import app.callback.DeviceCallback;

/**
 * Results of the free-goods orders: the orders of won draws, what the user has bought and the
 * shipping info sent for a draw.
 */
public interface OrderCallbacks {

    interface OnOrdersLoadedListener extends BaseCallback.StatusCode {
        void onOrdersLoaded(final int code, final List<OrderInfo> orders);
    }

    interface OnBoughtInfoListener extends BaseCallback.StatusCode {
        void onBoughtInfoLoaded(final int code, final boolean bought, final int from);
    }

    interface OnShippingSubmitListener extends BaseCallback.StatusCode {
        void onShippingSubmitted(final int code, final ShippingInfo shippingInfo);
    }

    /**
     * Same callback as DeviceCallback.VoidResult.
     */
    interface VoidResult extends DeviceCallback.VoidResult {
    }
}
