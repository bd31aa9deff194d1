/*
 * Splits the blood pressure main screen into a view that displays members, records, menus and
 * messages and a presenter that takes the user's actions such as loading, selecting, measuring and
 * deleting. Both are bare interfaces, so which view call answers which presenter call, and in what
 * order, is left to their implementations.
 */
package com.ixtetro.bpg;

import android.view.View;

import com.elnotra.widget.DropDownMenuFactory;
import com.ixtetro.balance.bean.BalanceMember;
import com.ixtetro.bp.bean.BpMeasureResult;

import java.util.List;

/**
 * Blood pressure main screen: the family members, the records of the selected one and the chart.
 */
public interface BpMainContract {

    interface BpMainView {
        /**
         * selectIndex is a position within users, passed together with the list it indexes.
         */
        void showUsers(List<BalanceMember> users, int selectIndex);

        void showUserRecords(BalanceMember user, List<BpMeasureResult> records);

        void onRecordsLoaded(List<BpMeasureResult> records);

        void onRecordSelected(BalanceMember user, BpMeasureResult record);

        void showRecordDetail(BalanceMember user, BpMeasureResult record);

        void onRecordSaved(BpMeasureResult record);

        void onDataLoadFinished();

        void onLoadEmpty();

        void onEmptyState();

        void onSyncChanged(boolean sync);

        void openMeasure(BalanceMember user);

        void openUserManager();

        /**
         * The view gets the same anchor view that the presenter's showMenu receives, together with
         * the entries to drop down from it.
         */
        void showScaleMenu(View anchor, List<DropDownMenuFactory> menus);

        void showMessage(String msg);

        void dismissMessage(String msg);
    }

    interface BpMainPresenter {
        void loadData();

        void loadMoreRecords();

        void selectUser(BalanceMember user);

        /**
         * Two ways to select a member: by list position here, or by the member object itself in
         * selectUser above.
         */
        void selectUserAt(int position);

        void selectRecord(BpMeasureResult record);

        void showMenu(View anchor);

        void startNewTest();

        void openFamilyMembers();

        void deleteData();
    }
}
