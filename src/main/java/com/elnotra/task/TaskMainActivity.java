package com.elnotra.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixtetro.icontrol.BaseWebChromeClient;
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

    /**
     * The page's file picker is started from this activity, so its result is handed on to the
     * page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.layout_container);
        if (requestCode == BaseWebChromeClient.REQUEST_CODE_FILE_CHOOSER && page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }
}
