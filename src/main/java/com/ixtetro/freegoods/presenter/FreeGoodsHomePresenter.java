/*
 * Drives the free-goods home screen. onRefresh fetches the current free-goods detail, keeps it in
 * a field and routes the response code to one of the view's display states. The item click
 * handlers read that stored detail, using the clicked View's tag as an index into its getDuobao
 * list, and open the detail or order-pay screen for that item. The remaining handlers open fixed
 * screens, open a page through UrlNavigator, or call back into the view.
 */
package com.ixtetro.freegoods.presenter;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.dev.DeviceManager;
import com.elnotra.util.UrlNavigator;
import app.callback.DeviceCallback;
import com.ixtetro.freegoods.data.FreeGoodsDataManager;
import com.ixtetro.freegoods.view.FreeGoodsContract;
import com.ixtetro.freegoods.view.FreeGoodsDetailActivity;
import com.ixtetro.freegoods.view.MyJoinFreeGoodsIssuesActivity;
import com.ixtetro.freegoods.view.MyTicketsActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.mall.entity.FreeGoodsDetail;
import com.ixtetro.mall.entity.FreeGoodsItem;
import com.ixtetro.mall.view.MallOrderPayActivity;

public class FreeGoodsHomePresenter implements FreeGoodsContract.FreeGoodsPresenter {

    private FreeGoodsContract.FreeGoodsView view;

    /**
     * Stays null until onRefresh gets code 0 with a non-null detail, so onRightClick and
     * onExchangeClick depend on such a refresh having happened first.
     */
    private FreeGoodsDetail freeGoods;

    public FreeGoodsHomePresenter(FreeGoodsContract.FreeGoodsView view) {
        this.view = view;
    }

    @Override
    public void onRightClick(View view) {
        // The tag must be an Integer within the bounds of getDuobao(); for example, tag 2 selects
        // the third item, whose number is passed to the detail screen.
        int index = (Integer) view.getTag();
        FreeGoodsItem item = freeGoods.getDuobao().get(index);

        Intent intent = new Intent(view.getContext(), FreeGoodsDetailActivity.class);
        intent.putExtra("freeGoodsNum", item.getNumber());
        view.getContext().startActivity(intent);
    }

    @Override
    public void onExchangeClick(View view){
        int index = (Integer) view.getTag();
        FreeGoodsItem item = freeGoods.getDuobao().get(index);

        Intent intent = new Intent(view.getContext(), MallOrderPayActivity.class);
        // The item's goods entity is passed as a fastjson string in the "goods" extra rather than
        // as an object.
        intent.putExtra("goods", JSON.toJSONString(item.getGoods()));
        view.getContext().startActivity(intent);
    }

    @Override
    public void onBannerClick(View view) {
        UrlNavigator.openMoneyTaskPage();
    }

    @Override
    public void onTicketClick(View view) {
        // The parameter shadows the field, so this.view is needed to reach the presenter's view.
        this.view.onReceiveClick(view);
    }

    @Override
    public void onParticipantsClick(View view) {
        view.getContext().startActivity(new Intent(view.getContext(), MyTicketsActivity.class));
    }

    @Override
    public void onGuideClick(View view) {
        view.getContext().startActivity(new Intent(view.getContext(), MyJoinFreeGoodsIssuesActivity.class));
    }

    @Override
    public void onRefresh() {
        view.showLoading(IControlApplication.getAppContext().getString(R.string.public_loading));

        // Sends 1 when device sync is enabled and 0 otherwise.
        FreeGoodsDataManager.getInstance().requestFreeGoods(DeviceManager.getInstance().isSyncEnabled() ? 1 : 0, new DeviceCallback.FreeGoodsDetailCallback() {

            @Override
            public void onFreeGoodsResult(int code, FreeGoodsDetail detail) {
                // Code 0 with a detail shows it and its dynamics list, code 0 with null shows
                // tickets, 21006 asks for a retry and any other code asks for login; the indicator
                // is hidden after every branch.
                if (code == 0) {
                    if (detail != null) {
                        freeGoods = detail;
                        view.showGoodsDetail(freeGoods);
                        view.showFreeGoodsList(freeGoods.getDynamics());
                    } else {
                        view.showTickets();
                    }
                } else if (code == 21006) {
                    view.onRetry();
                } else {
                    view.showLoginRequired();
                }
                view.hideLoading();
            }
        });
    }

}
