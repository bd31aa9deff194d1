/*
 * A Fragment base class that implements LoadingView with one lazily created LoadingDialog, reused
 * for every later call.
 */
package com.ixtetro.freegoods.view;

import androidx.fragment.app.Fragment;

import com.elnotra.view.LoadingDialog;
import com.ixtetro.icontrol.R;

public class LoadingFragment extends Fragment implements LoadingView{
    private LoadingDialog loadingDialog;

    @Override
    public void showLoading(String message) {
        // Created on first use; later calls only change the message and show the same dialog
        // again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext(), R.style.CustomProgressDialog);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        // A detached fragment skips dismissal entirely.
        if (getActivity() == null) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
