package com.ixtetro.bpg;

import com.ixtetro.balance.bean.BalanceMember;

/**
 * Member screen contract. The presenter makes the decisions and the view only renders them.
 */
public interface BpgContract {

    interface BpgView {
        void showNoUser();
        void showDeleteConfirm(BalanceMember mCurrentUser);
        void showUser(BalanceMember mCurrentUser);
        void startMeasure();

        void showLoginPrompt();
    }

    interface BpgPresenter {
        void selectUser(BalanceMember user);
        void confirmDelete();
        void onMeasureClick();
        void loadUsers();
    }
}
