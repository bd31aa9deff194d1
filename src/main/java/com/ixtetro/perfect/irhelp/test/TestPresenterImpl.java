/*
 * Drives testing of a help item's candidate responses for the view. The constructor reads the help
 * item JSON and the starting index from the intent, shows the list and selects that response,
 * which makes its remote current and saves the response. runTest then reloads the remote from the
 * local store and downloads it first if it has no keys. It then asks the test client to record the
 * result, after which the view either adds the remote or moves on to the next response.
 */
package com.ixtetro.perfect.irhelp.test;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.UserDataManager;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.client.impl.TestClient;
import com.ixtetro.icontrol.R;
import com.ixtetro.perfect.data.IrHelpDataStore;
import com.ixtetro.remote.entity.Remote;

import app.callback.RemoteListener;
import model.HelpItem;
import model.RemoteTestItem;

public class TestPresenterImpl implements RemoteTestContract.RemoteTestPresenter {
    RemoteTestContract.RemoteTestView view;
    Remote remote;
    /**
     * Starting response position from the intent, 0 when the extra is missing.
     */
    int index = 0;
    RemoteListener remoteListener;
    /**
     * Stays null when the intent has no response info, so selectResponse and runTest need it to
     * have been set.
     */
    HelpItem helpItem;

    public TestPresenterImpl(RemoteTestContract.RemoteTestView view, Intent data) {
        this.view = view;
        String responseInfo = data.getStringExtra("intent_param_response_info");
        if (responseInfo != null) {
            helpItem = JSON.parseObject(responseInfo, HelpItem.class);
            index = data.getIntExtra("intent_param_index", 0);
            view.showResponses(helpItem.getResponses(), index);
            selectResponse(index);
        }

        // Created after selectResponse has already run, which uses only the view and the help
        // store, not this client.
        remoteListener = new TestClient(IControlApplication.getAppContext());
    }

    @Override
    public void setRemote(Remote remote) {
        this.remote = remote;
    }

    @Override
    public void selectResponse(int index) {
        // The chosen response's remote becomes current before runTest uses its id, and the
        // response itself is saved to the help store.
        remote = helpItem.getResponses().get(index).getRemote();
        view.showRemote(helpItem.getResponses().get(index).getRemote());
        IrHelpDataStore.INSTANCE.saveResponse(helpItem.getResponses().get(index));
    }

    @Override
    public void runTest(final int position, final boolean addRemote) {
        view.showLoading();
        RemoteTestItem testItem = helpItem.getResponses().get(position);
        // A stored copy takes precedence over the response's remote, so keys saved by an earlier
        // download are reused.
        Remote rmt = IrHelpDataStore.INSTANCE.findRemote(remote.getId());
        if (rmt != null) {
            remote = rmt;
        }
        if (remote != null && remote.getKeys() != null && !remote.getKeys().isEmpty()) {
            remoteListener.requestTest(UserDataManager.getInstance().getCurrentUser().getId(), testItem.getIrhelp_id(), testItem.getId(), addRemote, new RemoteListener.FailureListener() {
                @Override
                public void onResult(int result) {
                    view.hideLoading();
                    if (result == 0) {
                        if (addRemote) {
                            if (remote != null) {
                                view.addRemote(remote);
                            } else {
                                view.showToast(IControlApplication.getAppContext().getString(R.string.want_remote_contect_server_fail));
                            }

                        } else {
                            // With three responses, position 1 shows the list at index 2, while
                            // position 2 ends with onAllTested.
                            if (position < helpItem.getResponses().size() - 1) {
                                view.showResponses(helpItem.getResponses(), position + 1);
                            } else {
                                view.onAllTested();
                            }
                        }
                    } else {
                        view.showToast(IControlApplication.getAppContext().getString(R.string.want_remote_contect_server_fail));
                    }
                }
            });
        } else {
            RemoteClient remoteClient = new RemoteClient(IControlApplication.getAppContext());
            remoteClient.downloadRemote(true, -1L, remote.getId(), 0, ScreenUtil.screenWidth, ScreenUtil.screenHeight, 0, (opResult, result) -> {
                if (opResult == 0 && result != null) {
                    remote = result;
                    IrHelpDataStore.INSTANCE.saveRemote(remote);
                    // Here this is the presenter, because a lambda does not bind its own this, so
                    // TestResultCallback repeats the anonymous listener's handling on the
                    // presenter's fields.
                    remoteListener.requestTest(UserDataManager.getInstance().getCurrentUser().getId(), testItem.getIrhelp_id(), testItem.getId(), addRemote, new TestResultCallback(this, addRemote, position));
                } else {
                    view.hideLoading();
                    view.showToast(IControlApplication.getAppContext().getString(R.string.want_remote_contect_server_fail));
                }
            });
        }

    }

}
