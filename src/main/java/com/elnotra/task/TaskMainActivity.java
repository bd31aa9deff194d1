package com.elnotra.task;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtetro.icontrol.IControlBaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.task.old.main.OldTaskMainFragment;

/**
 * The task centre: the gold tasks page (OldTaskMainFragment) under a title with a back button.
 * The extra "intent_param_tab_u_web" picks the page's tab.
 */
public class TaskMainActivity extends IControlBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ixtetro_smart);
        ((TextView) findViewById(R.id.txtview_title)).setText(R.string.task_main_title);
        findViewById(R.id.rlayout_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_container, OldTaskMainFragment.newInstance())
                    .commitAllowingStateLoss();
        }
    }
}
