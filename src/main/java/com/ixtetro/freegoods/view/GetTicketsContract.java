/*
 * Pairs the ticket task screen with its presenter. GetTicketsPresenterImpl loads data into
 * GetTicketsView and calls its dialog and navigation methods, while the screen and the task
 * adapter report taps back through GetTicketsPresenter.
 */
package com.ixtetro.freegoods.view;

import android.app.Activity;

import com.ixtetro.freegoods.model.FreeGoodsTicket;
import com.ixtetro.mall.entity.BannerInfo;

import java.util.List;

/**
 * Earning free-goods tickets by doing tasks: share, upload pictures, open a page or install an
 * app.
 */
public interface GetTicketsContract {

    interface GetTicketsView {
        void showBanners(List<BannerInfo> banners);

        void showTasks(List<FreeGoodsTicket> tickets);

        void showTicketCount(double tickets);

        void showTaskDialog(FreeGoodsTicket ticket);

        void showRuleDialog(FreeGoodsTicket ticket);

        void showErrorDialog(String message);

        /**
         * The presenter calls this on the second pick of the same task, after showTaskDialog
         * explained it.
         */
        void startTask(FreeGoodsTicket ticket);

        void shareTask(FreeGoodsTicket ticket);

        void onUploadTask(FreeGoodsTicket ticket);

        void openWebTask(BannerInfo banner);

        void openDownloadPage(FreeGoodsTicket ticket);

        void goToLogin();
    }

    interface GetTicketsPresenter {
        void attachView(GetTicketsView view);

        void detachView(GetTicketsView view);

        void refreshData();

        void onBannerClick(int index);

        void onTaskSelected(Activity activity, FreeGoodsTicket ticket);

        /**
         * In GetTicketsPresenterImpl, dispatches by the ticket's kind to shareTask, onUploadTask
         * or openDownloadPage.
         */
        void startTask(FreeGoodsTicket ticket);

        void submitPictures(FreeGoodsTicket ticket, String desc);

        void reportShare(FreeGoodsTicket ticket);

        void handleEvent(Integer status);
    }
}
