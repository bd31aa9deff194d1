/*
 * Base fragment that, once its view exists, resizes an optional child with id fake_status_bar to
 * the status-bar height reported by StatusBarHeightUtil. Layouts without that child are left
 * untouched. initViews and initData do nothing here, and getLayoutId returns 0.
 */
package com.ixtetro.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elnotra.widget.statusbar.StatusBarHeightUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.view.widget.BaseTabFragment;

public class StatusBarFragment extends BaseTabFragment {
    public View fakeStatusBar;

    @Override
    public void initViews(View rootView,Bundle savedInstanceState) {

    }

    @Override
    public void initData(View rootView,Bundle savedInstanceState) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fakeStatusBar = view.findViewById(R.id.fake_status_bar);
        if (fakeStatusBar!=null){
            // Assumes the child already has layout params from its parent; only the height is
            // replaced.
            ViewGroup.LayoutParams lp = fakeStatusBar.getLayoutParams();
            lp.height = StatusBarHeightUtil.getStatusBarHeight(getContext());
            fakeStatusBar.setLayoutParams(lp);
        }

    }

    @Override
    public int getLayoutId() {
        return 0;
    }
}
