/*
 * Loads one free-goods entry and its participant list for a detail screen and forwards the results
 * to a LuckyDrawView. loadGoods shows a loading indicator, then fires two independent requests on
 * FreeGoodsDataManager with the same number. Each callback stores its result in a field and pushes
 * it to the view, or shows a failure toast. attachView reads the stored goods, so it only shows a
 * countdown after loadGoods has succeeded.
 */
package com.ixtetro.freegoods.presenter;

import androidx.fragment.app.FragmentActivity;

import app.callback.DeviceCallback;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.ToastUtil;
import com.ixtetro.freegoods.data.FreeGoodsDataManager;
import com.ixtetro.freegoods.view.LuckyDrawContract;
import com.ixtetro.icontrol.R;
import com.ixtetro.mall.entity.GoodsEntity;
import com.ixtetro.mall.entity.Participant;

import java.util.List;

public class FreeGoodsDetailPresenter implements LuckyDrawContract.LuckyDrawPresenter {

    private LuckyDrawContract.LuckyDrawView view;
    /**
     * Null until a goods request returns code 0 with a non-null entity; a later failed request
     * leaves any earlier value in place.
     */
    private GoodsEntity goods;
    private List<Participant> items;

    public FreeGoodsDetailPresenter(LuckyDrawContract.LuckyDrawView view) {
        this.view = view;
    }

    @Override
    public void loadGoods(String number) {
        view.showLoading(IControlApplication.getAppContext().getString(R.string.public_loading));

        FreeGoodsDataManager.getInstance().requestGoods(number, new DeviceCallback.GoodsCallback() {
            @Override
            public void onGoodsResult(int code, GoodsEntity goodsEntity) {
                if (code == 0 && goodsEntity != null) {
                    goods = goodsEntity;
                    view.showGoodsInfo(goods);
                } else {
                    ToastUtil.show(IControlApplication.getAppContext(), IControlApplication.getAppContext().getString(R.string.get_something_failed));
                }
                // Runs on success and failure alike, and the participants callback below does the
                // same.
                view.hideLoading();
            }
        });

        // Sent right after the goods request without waiting for it; as far as this code goes, the
        // two callbacks may arrive in either order.
        FreeGoodsDataManager.getInstance().requestParticipants(number, new DeviceCallback.ParticipantsCallback() {
            @Override
            public void onParticipantsResult(int code, List<Participant> participants) {
                if (code == 0 && participants != null) {
                    items = participants;
                    view.showParticipants(items);
                } else {
                    ToastUtil.show(IControlApplication.getAppContext(), IControlApplication.getAppContext().getString(R.string.get_something_failed));
                }
                view.hideLoading();
            }
        });
    }

    @Override
    public void attachView(FragmentActivity compat) {
        // Shows the countdown only once a successful goods result has arrived, because goods is only
        // assigned on code 0 with a non-null entity.
        if (goods != null) {
            view.showCountdown(goods.getGoods_id());
        }
    }
}
