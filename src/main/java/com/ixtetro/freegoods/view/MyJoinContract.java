package com.ixtetro.freegoods.view;

import android.view.View;

import com.ixtetro.mall.entity.JoinedFreeGoodsIssue;
import com.ixtetro.task.entity.ReceiptAddress;

import java.util.List;

/**
 * The free-goods issues the user joined, and claiming a won prize.
 */
public interface MyJoinContract {

    /**
     * The presenter knows some steps under other names than the screen. Each of those is a
     * default that hands over to the screen's method: showLoginRequired to goToLogin,
     * showDuobaoList to showIssues, showClaimDialog to showReceiptInformation, showWinNotice to
     * showCelebrateDialog, onExchangeSuccess to openMyOrders and showAddressMissing to
     * openReceiptInformation.
     */
    interface MyJoinView extends LoadingView {
        void showIssues(List<JoinedFreeGoodsIssue> issues);

        void showEmpty();

        void showCelebrateDialog(JoinedFreeGoodsIssue issue);

        void showReceiptInformation(JoinedFreeGoodsIssue issue, ReceiptAddress address);

        void openReceiptInformation();

        void openMyOrders();

        void goToLogin();

        default void showDuobaoList(List<JoinedFreeGoodsIssue> issues) {
            showIssues(issues);
        }

        default void showWinNotice(JoinedFreeGoodsIssue issue) {
            showCelebrateDialog(issue);
        }

        default void showClaimDialog(JoinedFreeGoodsIssue issue, ReceiptAddress address) {
            showReceiptInformation(issue, address);
        }

        default void showAddressMissing() {
            openReceiptInformation();
        }

        default void onExchangeSuccess() {
            openMyOrders();
        }

        default void showLoginRequired() {
            goToLogin();
        }
    }

    interface MyJoinPresenterApi {
        void loadMyDuobao();

        void openFreeGoods(View v);

        void onDuobaoItemClick(View v);

        void claimPrize(JoinedFreeGoodsIssue issue);

        void setTask(ReceiptAddress task);

        void exchangeWithTask(JoinedFreeGoodsIssue issue, ReceiptAddress task);
    }
}
