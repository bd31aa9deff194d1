/*
 * Presenter that chooses the current member for the picker screen and routes taps to login,
 * add-user, member selection or measurement. Members come from ScaleDataManager.fetchMembers, and
 * the chosen id is kept in ScaleDataCache so a later load can restore it. currentUser and users
 * are shared by all methods: loadUsers fills them, selectUser overwrites currentUser, and the
 * click handlers read currentUser to decide what the view opens.
 */
package com.ixtetro.bpg;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.VariableManager;
import com.ixtetro.balance.bean.BalanceMember;
import com.ixtetro.icontrol.R;
import com.ixtetro.network.service.ScaleNetworkService;
import com.ixtetro.scale.data.ScaleDataCache;
import com.ixtetro.scale.data.ScaleDataManager;

import java.util.Date;
import java.util.List;

public class BpgPresenterImpl implements BpgContract.BpgPresenter {

    public BpgContract.BpgView view;
    public List<BalanceMember> users;
    public int index;
    public BalanceMember currentUser;

    public BpgPresenterImpl(BpgContract.BpgView view) {
        this.view = view;
    }

    @Override
    public void selectUser(BalanceMember user) {
        currentUser = user;
        ScaleDataCache.getInstance().setSelectedUserId(currentUser.getId());
        // With no member list yet, a load is started instead of showing; loadUsers shows
        // currentUser directly unless its id is 0.
        if (null == users || 0 == users.size()) {
            loadUsers();
        } else {
            view.showUser(currentUser);
        }
    }

    @Override
    public void onChangeUserClick() {
        if (currentUser == null) {
            view.openAddUser();
        } else {
            view.openMemberSelect();
        }
    }

    @Override
    public void onTestClick() {
        if (VariableManager.getInstance().getUser() == null) {
            view.openLogin();
        } else {
            // Logged in but no member chosen yet: the tap is ignored.
            if (currentUser == null)
                return;
            // A member whose id is 0 is sent to add-user instead of measurement.
            if (0 == currentUser.getId()) {
                view.openAddUser();
                return;
            }
            view.startMeasure(currentUser);
        }

    }

    @Override
    public void loadUsers() {
        // A network fetch happens only when there is no real member yet; otherwise the current one
        // is shown as it is.
        if (currentUser == null || currentUser.getId() == 0) {
            ScaleDataManager.getInstance().fetchMembers(new ScaleNetworkService.ScaleUserListCallback() {
                @Override
                public void onResult(int code, List<BalanceMember> result) {
                    // Only code 10000 with a non-empty list is accepted; any other code, a null
                    // list or an empty list falls through to the guest member below.
                    if (code == 10000 && result != null && result.size() != 0) {
                        users = result;
                        // A cached id of 0 means nothing was picked before, so the first member is
                        // used.
                        long id = ScaleDataCache.getInstance().getSelectedUserId();
                        if (id != 0) {
                            for (BalanceMember item : result) {
                                if (item.getId() == id) {
                                    currentUser = item;
                                    break;
                                }
                            }
                            // Falls back to the first member only when no real member was chosen
                            // before.
                            if (currentUser == null || currentUser.getId() == 0) {
                                currentUser = users.get(0);
                            }
                        } else {
                            currentUser = users.get(0);
                        }
                        index = 0;
                        view.showUser(currentUser);
                    } else {
                        //游客登录
                        currentUser = new BalanceMember();
                        currentUser.setBirthday(new Date(88, 1, 1));
                        currentUser.setStature(172);
                        currentUser.setWeight(65f);
                        currentUser.setName(IControlApplication.getAppContext().getString(R.string.public_guest));
                        view.showUser(currentUser);
                    }
                }
            });
        } else {
            view.showUser(currentUser);
        }
    }
}
