/*
 * loadRecords reads the logged-in user and asks TestClient for that user's help items; the
 * callback then hides loading and shows a failure toast, the empty state or the records. Before
 * the records are shown, keepResponses stores each response not seen before in the IrHelpDataStore
 * singleton and adds their number to its shared new-help count.
 */
package com.ixtetro.perfect.irhelp.want;

import com.elnotra.app.IControlApplication;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.client.impl.TestClient;
import com.ixtetro.icontrol.R;
import com.ixtetro.perfect.data.IrHelpDataStore;
import com.ixtetro.remote.entity.UserInfo;

import java.util.List;

import app.callback.RemoteListener;
import model.HelpItem;
import model.RemoteTestItem;

/**
 * Loads the user's own help requests with their answers. Answers the phone had not seen are kept
 * in IrHelpDataStore and counted as new on the help tab.
 */
public class MyHelpListPresenter implements MyHelpListContract.HelpListPresenter {

    MyHelpListContract.MyHelpListView view;
    TestClient client;

    public MyHelpListPresenter(MyHelpListContract.MyHelpListView view) {
        this.view = view;
        client = new TestClient(IControlApplication.getAppContext());
    }

    /**
     * refresh shows the loading dialog while the list loads; a quiet reload doesn't.
     */
    @Override
    public void loadRecords(final boolean refresh) {
        // Without a logged-in user no request is made and loading is never shown; only the empty
        // state appears.
        UserInfo user = LoginClient.getUserInfo(IControlApplication.getAppContext());
        if (user == null) {
            view.showEmptyState();
            return;
        }
        if (refresh) {
            view.showLoading();
        }
        client.notifyRemoteItems(user.getId(), new RemoteListener.RemoteItemsListener() {
            @Override
            public void onHelpItemsLoaded(int code, List<HelpItem> items) {
                // hideLoading runs even on a quiet reload where showLoading was never called.
                view.hideLoading();
                // Any non-zero code counts as a failure; the toast is shown and the view's current
                // list is left untouched.
                if (code != 0) {
                    view.showToast(IControlApplication.getAppContext().getString(R.string.want_remote_contect_server_fail));
                    return;
                }
                if (items == null || items.isEmpty()) {
                    view.showEmptyState();
                    return;
                }
                keepResponses(items);
                view.showRecords(items);
            }
        });
    }

    /**
     * Saving a response marks it as seen, so a later load does not count it again; items with a
     * null responses list are skipped. For example, a stored count of 2 and 3 unsaved responses
     * gives 5.
     */
    private void keepResponses(List<HelpItem> items) {
        int fresh = 0;
        for (HelpItem item : items) {
            if (item.getResponses() == null) {
                continue;
            }
            for (RemoteTestItem response : item.getResponses()) {
                if (!IrHelpDataStore.INSTANCE.isSaved(response)) {
                    IrHelpDataStore.INSTANCE.saveResponse(response);
                    fresh++;
                }
            }
        }
        // The stored count is written only when at least one response was new.
        if (fresh > 0) {
            IrHelpDataStore.INSTANCE.setNewHelpCount(IrHelpDataStore.INSTANCE.getNewHelpCount() + fresh);
        }
    }
}
