/*
 * Thin presenter that fetches members and passes them, or the user's choices, straight to its view
 * without filtering.
 */
package com.ixtetro.bpg;

import com.ixtetro.balance.bean.BalanceMember;
import com.ixtetro.network.service.ScaleNetworkService;
import com.ixtetro.scale.data.ScaleDataManager;

import java.util.List;

public class UserListPresenterImpl implements UserListContract.UserListPresenter {

    UserListContract.UserListView view;
    List<BalanceMember> users;

    public UserListPresenterImpl(UserListContract.UserListView view) {
        this.view = view;
    }

    @Override
    public void loadUsers() {
        ScaleDataManager.getInstance().fetchMembers(new ScaleNetworkService.ScaleUserListCallback() {
            @Override
            public void onResult(int code, List<BalanceMember> result) {
                // The result is stored and shown whatever the code, so the view may receive null
                // or an empty list.
                users = result;
                view.showUserList(result);
            }
        });
    }

    @Override
    public void onUserSelected(BalanceMember user) {
        view.showSelectedUser(user);
    }

    @Override
    public void onAddUser() {
        // Adding a member is reported to the view as the empty-list state.
        view.onUsersEmpty();
    }
}
