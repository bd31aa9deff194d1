/*
 * Drives the blood-pressure main screen through two async fetches from ScaleDataManager. loadData
 * fetches the members, picks the one whose id matches the id cached in ScaleDataCache, and hands
 * it to selectUser, which resets paging and loads page 0 of its records. loadMoreRecords appends
 * later pages until an empty page sets nextPage to -1. Each callback compares the member it
 * captured with currentUser and drops answers for a member no longer chosen. loadMoreRecords,
 * startNewTest and deleteData do nothing until a member has been selected.
 */
package com.ixtetro.bpg;

import android.view.View;

import com.elnotra.app.IControlApplication;
import com.elnotra.widget.DropDownMenuFactory;
import com.ixtetro.balance.bean.BalanceMember;
import com.ixtetro.bp.bean.BpMeasureResult;
import com.ixtetro.icontrol.R;
import com.ixtetro.network.service.ScaleNetworkService;
import com.ixtetro.scale.data.ScaleDataCache;
import com.ixtetro.scale.data.ScaleDataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The blood-pressure main screen: the family members, the chosen one's records page by page (the
 * newest first) and the record shown in detail. The chosen member is kept in ScaleDataCache.
 */
public class SoftBpPresenterImpl implements BpMainContract.BpMainPresenter {

    BpMainContract.BpMainView view;
    /**
     * Null before the first successful fetch and after a failed one, so selectUserAt has to check
     * it.
     */
    List<BalanceMember> users;
    BalanceMember currentUser;
    /**
     * Holds every page loaded so far for currentUser; it is emptied only when a successful page-0
     * answer arrives, not in selectUser.
     */
    List<BpMeasureResult> records = new ArrayList<>();
    /**
     * The record shown in detail and the one deleteData removes; selectUser clears it and a page-0
     * answer sets it to the first, newest record.
     */
    BpMeasureResult currentRecord;
    /**
     * The next page of records to ask for; -1 when the last page has come.
     */
    int nextPage;

    public SoftBpPresenterImpl(BpMainContract.BpMainView view) {
        this.view = view;
    }

    @Override
    public void loadData() {
        ScaleDataManager.getInstance().fetchMembers(new ScaleNetworkService.ScaleUserListCallback() {
            @Override
            public void onResult(int code, List<BalanceMember> result) {
                // A failure or an empty list clears users but leaves currentUser and records as
                // they were.
                if (code != 10000 || result == null || result.isEmpty()) {
                    users = null;
                    view.onLoadEmpty();
                    view.onEmptyState();
                    return;
                }
                users = result;
                // Defaults to the first member when the cached id matches none, e.g. cached id 7
                // with members 3, 5, 9 gives index 0, while members 3, 7, 9 give index 1.
                int index = 0;
                long id = ScaleDataCache.getInstance().getSelectedUserId();
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i).getId() == id) {
                        index = i;
                        break;
                    }
                }
                view.showUsers(users, index);
                // selectUser writes this member's id back to the cache, so the next loadData
                // reselects it.
                selectUser(users.get(index));
            }
        });
    }

    @Override
    public void loadMoreRecords() {
        // The view is still told the load ended, even though nothing is requested.
        if (currentUser == null || nextPage < 0) {
            view.onDataLoadFinished();
            return;
        }
        loadRecords(currentUser, nextPage);
    }

    /**
     * user is captured so the answer can be checked against whoever is selected when it arrives.
     */
    private void loadRecords(final BalanceMember user, final int page) {
        ScaleDataManager.getInstance().fetchBpRecords(user.getId(), page, new ScaleNetworkService.BpRecordListCallback() {
            @Override
            public void onBpRecords(int code, List<BpMeasureResult> result) {
                // A member chosen meanwhile makes this answer stale.
                if (user != currentUser) {
                    return;
                }
                // On failure records and nextPage stay unchanged, so the next loadMoreRecords asks
                // for the same page again.
                if (code == 10000 && result != null) {
                    if (page == 0) {
                        records.clear();
                    }
                    records.addAll(result);
                    // Example: page 2 with 10 results sets nextPage to 3, while an empty page 2
                    // sets it to -1 and stops paging.
                    nextPage = result.isEmpty() ? -1 : page + 1;
                    // onRecordsLoaded gets only this page; showUserRecords gets the whole
                    // accumulated list.
                    view.onRecordsLoaded(result);
                    view.showUserRecords(user, records);
                    if (page == 0) {
                        currentRecord = records.isEmpty() ? null : records.get(0);
                        view.showRecordDetail(user, currentRecord);
                    }
                    if (records.isEmpty()) {
                        view.onEmptyState();
                    }
                }
                // Reached on success and failure, but not for stale answers, which return earlier.
                view.onDataLoadFinished();
            }
        });
    }

    @Override
    public void selectUser(BalanceMember user) {
        // A null member is ignored and the current selection is kept.
        if (user == null) {
            return;
        }
        currentUser = user;
        currentRecord = null;
        nextPage = 0;
        ScaleDataCache.getInstance().setSelectedUserId(user.getId());
        loadRecords(user, 0);
    }

    @Override
    public void selectUserAt(int position) {
        // Positions outside the member list, or a call before members are loaded, are ignored.
        if (users != null && position >= 0 && position < users.size()) {
            selectUser(users.get(position));
        }
    }

    @Override
    public void selectRecord(BpMeasureResult record) {
        // The record is not checked against records; the view is told of it twice, as a selection
        // and as the detail.
        currentRecord = record;
        view.onRecordSelected(currentUser, record);
        view.showRecordDetail(currentUser, record);
    }

    @Override
    public void showMenu(View anchor) {
        view.showScaleMenu(anchor, Arrays.asList(DropDownMenuFactory.SCALE_FAMILY_MEMBER));
    }

    @Override
    public void startNewTest() {
        if (currentUser != null) {
            view.openMeasure(currentUser);
        }
    }

    @Override
    public void openFamilyMembers() {
        view.openUserManager();
    }

    @Override
    public void deleteData() {
        if (currentUser == null || currentRecord == null) {
            return;
        }
        // Captured so that an answer arriving after a switch of member does not reload the new
        // member's list.
        final BalanceMember user = currentUser;
        view.showMessage(IControlApplication.getAppContext().getString(R.string.ott_loading));
        ScaleDataManager.getInstance().deleteBpRecord(user.getId(), currentRecord, new ScaleNetworkService.BpRecordCallback() {
            @Override
            public void onBpRecord(int code) {
                // The loading message is dismissed whatever the code is.
                view.dismissMessage(null);
                // On success page 0 is reloaded, which rebuilds records and moves the detail to
                // the newest remaining record.
                if (code == 10000 && user == currentUser) {
                    nextPage = 0;
                    loadRecords(user, 0);
                }
            }
        });
    }
}
