/*
 * Fetches a goods entity either by number or by ticket page id and reports it to a TicketView
 * through the shared showResult helper. A non-zero code leads to the login prompt, except that the
 * page request treats 21006 as the empty state.
 */
package com.ixtetro.freegoods.presenter;

import app.callback.DeviceCallback;
import com.ixtetro.freegoods.data.FreeGoodsDataManager;
import com.ixtetro.freegoods.view.TicketContract;
import com.ixtetro.mall.entity.GoodsEntity;

public class WinningNumberPresenter implements TicketContract.TicketPresenter {

    TicketContract.TicketView view;
    /**
     * Holds the last non-null entity passed to showResult, and is read only inside showResult.
     */
    private GoodsEntity result;

    public WinningNumberPresenter(TicketContract.TicketView view) {
        this.view = view;
    }

    @Override
    public void requestTicket(String number) {
        FreeGoodsDataManager.getInstance().requestGoods(number, new DeviceCallback.GoodsCallback() {
            @Override
            public void onGoodsResult(int i, GoodsEntity goodsEntity) {
                if(i==0){
                    showResult(goodsEntity);
                }else{
                    view.showTicketLogin();
                }
            }
        });
    }

    @Override
    public void loadTicketsPage(long id) {
        FreeGoodsDataManager.getInstance().requestTicketsPage(id, new DeviceCallback.TicketsCallback() {
            @Override
            public void onTicketResult(int i, GoodsEntity goodsEntity) {
                 if(i==0){
                     showResult(goodsEntity);
                 }else if(i==21006){
                     view.showEmpty();
                 }else{
                     view.showTicketLogin();
                 }
            }
        });
    }

    /**
     * A null entity shows the empty state; otherwise the entity is kept and its number goes to
     * showTicketError when status is non-zero, or to showToast when status is 0.
     */
    private void showResult(GoodsEntity goodsEntity){
        if(goodsEntity==null){
            view.showEmpty();
        }else{
            result = goodsEntity;
            if(result.getStatus()!=0){
                view.showTicketError(result.getNumber());
            }else {
                view.showToast(result.getNumber());
            }
        }
    }
}
