/*
 * The same lifecycle base as BaseActivity without sharing, language or status bar handling. It
 * keeps resumed and destroyed flags, reports create, pause and resume to ActivityTracker, and on
 * back either navigates normally or finishes. If it was the last activity in its task, it then
 * opens BaseRemoteActivity.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.elnotra.app.ActivityTracker;
import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.util.SystemUtils;

public class BaseFragmentActivity extends FragmentActivity {
    protected boolean destroyed;

    boolean resumed = false;

    @Override
    public boolean isDestroyed() {
        // Above SDK 16 the framework answer is used; otherwise the flag set by onCreate and
        // onDestroy is used.
        if (SystemUtils.getSdkVersion() > 16) {
            return super.isDestroyed();
        } else {
            return destroyed;
        }

    }

    @Override
    public void onBackPressed() {
        // resumed is false outside onResume to onPause, and then the activity just finishes.
        if (resumed) {
            super.onBackPressed();
        } else {
            finish();
        }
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
        ActivityTracker.onActivityResumed(this);
        resumed = true;
    }

}
