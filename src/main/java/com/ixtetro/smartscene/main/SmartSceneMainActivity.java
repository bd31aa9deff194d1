/*
 * Hosts SmartSceneMainFragment in the frame container under a white status bar. Back presses go to
 * the presenter's handleBack while a presenter exists and is in edit mode, and otherwise to the
 * default behaviour.
 */
package com.ixtetro.smartscene.main;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elnotra.app.IControlApplication;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.BaseFragmentActivity;
import com.ixtetro.icontrol.R;

public class SmartSceneMainActivity extends BaseFragmentActivity {
    SmartSceneMainPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_smart_scene_main);
        int color = ContextCompat.getColor(IControlApplication.getAppContext(), R.color.white);
        StatusBarUtil.setStatusBarColor(this, color);
        // The fragment gets empty strings for both arguments, and commitAllowingStateLoss lets the
        // replace go ahead even after state is saved.
        SmartSceneMainFragment fragment = SmartSceneMainFragment.newInstance("", "");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Both checks are needed: handleBack runs only with a non-null presenter in edit mode.
        if (presenter != null && presenter.editMode) {
            presenter.handleBack();
        } else {
            super.onBackPressed();
        }
    }
}
