/*
 * Hosts the request form fragment under a title bar whose right button is hidden and whose left
 * button acts as back.
 */
package com.ixtetro.perfect.irhelp.request;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.IControlBaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.WantRemoteFragment;

/**
 * Publishing a help request: appliance type, brand, model, a photo and the reward, on
 * WantRemoteFragment.
 */
public class RequestDetailActivity extends IControlBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_detail);
        StatusBarUtil.applyStatusBar(this);
        ((TextView) findViewById(R.id.txtview_title)).setText(R.string.my_remote_lib);
        findViewById(R.id.rlayout_right_btn).setVisibility(View.GONE);
        setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // adding another would stack a second copy.
        if (savedInstanceState == null) {
            // commitAllowingStateLoss lets the commit go through even after the activity state has
            // been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.framelayout_request, new WantRemoteFragment()).commitAllowingStateLoss();
        }
    }
}
