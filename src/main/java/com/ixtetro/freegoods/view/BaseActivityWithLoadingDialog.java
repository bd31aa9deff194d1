/*
 * Base activity that implements LoadingView with a single LoadingDialog, created on the first
 * showLoading and reused afterwards with each new message. hideLoading dismisses the dialog only
 * while it is showing, so calling it early or twice does nothing.
 */
package com.ixtetro.freegoods.view;

import com.elnotra.view.LoadingDialog;
import com.ixtetro.icontrol.BaseFragmentActivity;
import com.ixtetro.icontrol.R;

public class BaseActivityWithLoadingDialog extends BaseFragmentActivity implements LoadingView {

    private LoadingDialog loadingDialog;

    @Override
    public void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();


    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
