/*
 * Handles the test server's reply after a remote had to be downloaded first, reading the
 * presenter's view, remote and help item at reply time. Result 0 adds the remote when that was
 * asked for, and otherwise advances to the next response or reports that all were tested. Any
 * other result shows a connection failure toast.
 */
package com.ixtetro.perfect.irhelp.test;

import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.R;

import app.callback.RemoteListener;

class TestResultCallback implements RemoteListener.FailureListener {
    final TestPresenterImpl presenter;
    final boolean addRemote;
    final int position;

    TestResultCallback(TestPresenterImpl presenter, boolean addRemote, int position) {
        this.presenter = presenter;
        this.addRemote = addRemote;
        this.position = position;
    }

    @Override
    public void onResult(int result) {
        presenter.view.hideLoading();
        if (result == 0) {
            if (addRemote) {
                if (presenter.remote != null) {
                    presenter.view.addRemote(presenter.remote);
                } else {
                    presenter.view.showToast(IControlApplication.getAppContext().getString(R.string.want_remote_contect_server_fail));
                }

            } else {
                // Position is fixed when the callback is created: with four responses, position 3
                // reports onAllTested.
                if (position < presenter.helpItem.getResponses().size() - 1) {
                    presenter.view.showResponses(presenter.helpItem.getResponses(), position + 1);
                } else {
                    presenter.view.onAllTested();
                }
            }
        } else {
            presenter.view.showToast(IControlApplication.getAppContext().getString(R.string.want_remote_contect_server_fail));
        }
    }
}
