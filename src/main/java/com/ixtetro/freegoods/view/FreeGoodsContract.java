/*
 * Groups the view and presenter interfaces for the free-goods list screen and its detail screen.
 * The list view adds retry, login prompt, tickets, goods detail and list display on top of
 * LoadingView. The list presenter also receives item actions from FreeGoodsAdapter. The detail
 * presenter only attaches to an activity and loads goods by id.
 */
package com.ixtetro.freegoods.view;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixtetro.mall.entity.FreeGoodsDetail;
import com.ixtetro.mall.entity.FreeGoodsItem;

import java.util.List;

public interface FreeGoodsContract {

    interface FreeGoodsView extends LoadingView {
        void onRetry();

        void showLoginRequired();

        void showTickets();

        void showGoodsDetail(FreeGoodsDetail detail);

        void showFreeGoodsList(List<FreeGoodsItem> items);

        void onReceiveClick(View view);
    }

    interface FreeGoodsPresenter extends FreeGoodsAdapter.OnItemActionListener {
        void onRefresh();

        void onBannerClick(View view);

        void onTicketClick(View view);

        void onParticipantsClick(View view);

        void onGuideClick(View view);
    }

    /**
     * The detail fragment is a LuckyDrawView, so the existing FreeGoodsDetailPresenter drives it.
     */
    interface FreeGoodsDetailView extends LuckyDrawContract.LuckyDrawView {
    }

    interface FreeGoodsDetailPresenter {
        void attachView(FragmentActivity activity);

        void loadGoods(String id);
    }
}
