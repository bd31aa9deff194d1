/*
 * Launches the package named by the PACKAGENAME extra through AppLauncher shortly after resuming,
 * then closes itself.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.os.Handler;

import com.elnotra.util.AppLauncher;

public class JumpHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLauncher.prepareLaunch(this);
    }

    protected void onResume() {
        super.onResume();
        // The 300 ms delay is posted on every resume; if the launch throws, the error is printed
        // and the activity stays open.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    AppLauncher.launchPackage(JumpHelpActivity.this, getIntent()
                            .getStringExtra("PACKAGENAME"));
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }

}
