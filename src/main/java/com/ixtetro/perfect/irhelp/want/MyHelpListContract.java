/*
 * Pairs the screen listing the user's requests with its presenter: loadRecords(refresh) ends in
 * the view showing records, an empty state or a message, with refresh controlling the loading
 * indicator.
 */
package com.ixtetro.perfect.irhelp.want;

import java.util.List;

import model.HelpItem;

/**
 * The user's own help requests for remotes.
 */
public interface MyHelpListContract {

    interface MyHelpListView {
        void showLoading();

        void hideLoading();

        void showRecords(List<HelpItem> helpItemList);

        void showEmptyState();

        void showToast(String message);
    }

    interface HelpListPresenter {
        void loadRecords(boolean refresh);
    }
}
