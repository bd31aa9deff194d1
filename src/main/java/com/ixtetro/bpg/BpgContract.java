/*
 * View and presenter pair for a member picker: the presenter decides from the login and member
 * state whether the view opens login, add-user, member selection or a measurement.
 */
package com.ixtetro.bpg;

import com.ixtetro.balance.bean.BalanceMember;

public interface BpgContract {

    interface BpgView {
        void openAddUser();
        void openMemberSelect();
        void showUser(BalanceMember mCurrentUser);
        void startMeasure(BalanceMember member);

        void openLogin();
    }

    interface BpgPresenter {
        void selectUser(BalanceMember user);
        void onChangeUserClick();
        void onTestClick();
        void loadUsers();
    }
}
