/*
 * A base FragmentActivity that tracks whether it is resumed and destroyed, and reports lifecycle
 * events to ActivityTracker. It forwards activity results to the share SDK and records on each
 * resume whether the current language is simplified Chinese. Layouts that contain a fake status
 * bar view get that view sized to the real status bar.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.elnotra.app.ActivityTracker;
import com.elnotra.app.IControlApplication;
import com.elnotra.widget.statusbar.StatusBarHeightUtil;
import com.elnotra.widget.statusbar.StatusBarHelper;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.util.SystemUtils;
import com.umeng.socialize.UMShareAPI;

public class BaseActivity extends FragmentActivity {
    /**
     * Destruction flag used by isDestroyed on SDK 16 and below; set in onCreate and onDestroy.
     */
    protected boolean destroyed;
    /**
     * True only between onResume and onPause; onBackPressed reads it.
     */
    boolean resumed = false;

    public boolean simplifiedChinese = true;
    View fakeStatusBar;

    @Override
    public boolean isDestroyed() {
        // Above SDK 16 the framework answer is used; otherwise the flag kept in onCreate and
        // onDestroy is used.
        if (SystemUtils.getSdkVersion() > 16) {
            return super.isDestroyed();
        } else {
            return destroyed;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to the share SDK only when ActivityTracker says a share is in
        // progress.
        if (ActivityTracker.shouldHandleShare()) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // When not resumed, the activity is simply finished instead of going through normal back
        // handling.
        if (resumed) {
            super.onBackPressed();
        } else {
            finish();
        }
        // If this was the last activity in its task, BaseRemoteActivity is started after leaving.
        if (isTaskRoot()) {
            Intent intent = new Intent(IControlApplication.getAppContext(), BaseRemoteActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.onActivityCreated();
        destroyed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.onActivityPaused(this);
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so a language change made elsewhere is picked up when
        // returning.
        simplifiedChinese = Language.getCurrent() == Language.SIMPLIFIED_CHINESE;
        ActivityTracker.onActivityResumed(this);
        resumed = true;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only layouts with a fake_status_bar view are changed: the status bar is made translucent
        // and the view's height is set to the status bar height.
        if ((fakeStatusBar = findViewById(R.id.fake_status_bar)) != null) {
            StatusBarHelper.setTranslucent(this,null);
            ViewGroup.LayoutParams layoutParams = fakeStatusBar.getLayoutParams();
            layoutParams.height = StatusBarHeightUtil.getStatusBarHeight(this);
            fakeStatusBar.setLayoutParams(layoutParams);
        }
    }
}
