/*
 * Declares what the goods detail screen must display and what its presenter must handle. The view
 * extends LoadingView with messages, errors, balance, images, goods info, participants, draw
 * results and payment results. The presenter covers attaching to an activity, loading, paging,
 * paying, recharging, cancelling, sharing, searching and reloading.
 */
package com.ixtetro.freegoods.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixtetro.mall.entity.GoodsEntity;
import com.ixtetro.mall.entity.LuckyDrawResult;
import com.ixtetro.mall.entity.Participant;

import java.util.List;

public interface GoodsDetailContract {

    interface GoodsDetailView extends LoadingView {

        void showMessage(String message);

        void showError(String message);

        void showLoginRequired();

        void showBalance(double balance);

        void showImages(List<String> images);

        void showGoodsInfo(GoodsEntity goodsEntity);

        void showParticipants(List<Participant> participants);

        void showLuckyResult(LuckyDrawResult result);

        void showPayResult(double cost, GoodsEntity goodsEntity);

    }

    interface GoodsDetailPresenter {

        void onAttach(Activity context);

        void onLoad();

        void onRecharge(Context context);

        void onPay(double amount);

        void onCancel(Context context);

        void onSearch(String query);

        /**
         * Takes a long page token rather than a page number; its meaning is left to the
         * implementer.
         */
        void loadPage(long pageToken);

        void onItemClick(View view);

        void onStart();

        void onShare(Context context);

        void onReload();
    }

}
