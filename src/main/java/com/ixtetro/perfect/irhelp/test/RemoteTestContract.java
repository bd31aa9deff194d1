/*
 * Declares the two sides of the remote test screen: a view that shows a remote, test responses,
 * loading state and messages, and a presenter that picks a response and runs its test.
 */
package com.ixtetro.perfect.irhelp.test;

import com.ixtetro.remote.entity.Remote;

import java.util.List;

import model.RemoteTestItem;

public interface RemoteTestContract {


    interface RemoteTestView {

        void showRemote(Remote remote);

        void onTestFinished();

        void showToast(String toast);

        void showLoading();

        void hideLoading();

        void showResponses(List<RemoteTestItem> responses, int index);

        void onAllTested();

        void addRemote(Remote remote);

    }

    interface RemoteTestPresenter {

        void setRemote(Remote remote);

        void selectResponse(int position);

        void runTest(int position, boolean addRemote);
    }
}
