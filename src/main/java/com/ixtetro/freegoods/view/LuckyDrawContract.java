/*
 * Declares the lucky-draw view, which shows goods, participants and a countdown, and its
 * presenter, which extends the free-goods detail presenter.
 */
package com.ixtetro.freegoods.view;

import androidx.fragment.app.FragmentActivity;

import com.ixtetro.mall.entity.GoodsEntity;
import com.ixtetro.mall.entity.Participant;

import java.util.List;

public interface LuckyDrawContract {

    interface LuckyDrawView extends LoadingView {

        void showGoodsInfo(GoodsEntity goodsEntity);

        void showParticipants(List<Participant> participants);

        void showCountdown(long millis);
    }

    interface LuckyDrawPresenter extends FreeGoodsContract.FreeGoodsDetailPresenter {

        /**
         * Redeclares both inherited methods with identical signatures, so an implementer still
         * writes each one only once.
         */
        void attachView(FragmentActivity activity);

        void loadGoods(String id);
    }

}
