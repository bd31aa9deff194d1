/*
 * View and presenter contract for a member list: the presenter loads members, reports a selection
 * and signals the add-member case as empty.
 */
package com.ixtetro.bpg;

import com.ixtetro.balance.bean.BalanceMember;

import java.util.List;

public interface UserListContract {

    interface UserListView {
        void showUserList(List<BalanceMember> users);

        void showSelectedUser(BalanceMember user);

        void onUsersEmpty();
    }

    interface UserListPresenter {
        void loadUsers();

        void onUserSelected(BalanceMember user);

        void onAddUser();
    }
}
