/*
 * Runs a participant search for a view. It shows a loading message, passes the text to the shared
 * FreeGoodsDataManager, and in the callback either shows a failure toast or hands the results to
 * the view.
 */
package com.ixtetro.freegoods.presenter;

import app.callback.DeviceCallback;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.ToastUtil;
import com.ixtetro.freegoods.data.FreeGoodsDataManager;
import com.ixtetro.freegoods.view.ParticipantsContract;
import com.ixtetro.icontrol.R;
import com.ixtetro.mall.entity.Participant;

import java.util.List;

public class FreeGoodsSearchPresenter implements ParticipantsContract.ParticipantsPresenterApi {

    private ParticipantsContract.ParticipantsView view;
    private List<Participant> searchResults;

    public FreeGoodsSearchPresenter(ParticipantsContract.ParticipantsView view) {
        this.view = view;
    }

    @Override
    public void searchProducts(String text) {
        view.showLoading(IControlApplication.getAppContext().getString(R.string.public_loading));
        FreeGoodsDataManager.getInstance().search(text, new DeviceCallback.SearchCallback() {
            @Override
            public void onSearchResult(int retCode, List<Participant> participants) {
                // Any non-zero retCode counts as a failure: the view gets no results, only a
                // toast.
                if (retCode != 0) {
                    ToastUtil.show(IControlApplication.getAppContext(), IControlApplication.getAppContext().getString(R.string.get_something_failed));
                } else {
                    view.showSearchResults(participants);
                }
                // This runs on both branches, so once the callback fires, the showLoading call
                // above is always matched.
                view.hideLoading();
            }
        });
    }

    /**
     * Static accessor that returns the given presenter's view field; arg must not be null.
     */
    static ParticipantsContract.ParticipantsView getView(FreeGoodsSearchPresenter arg) {
        return arg.view;
    }

}
