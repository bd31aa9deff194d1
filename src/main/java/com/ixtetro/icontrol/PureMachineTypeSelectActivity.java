/*
 * Machine-type selection screen that inflates its layout, binds views and sets its title. It stays
 * in the application's resumed-activity registry for its whole lifetime, so
 * finishResumedActivities, as called from the brand screen's close button, can reach it.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnotra.app.IControlApplication;
import com.elnotra.widget.statusbar.StatusBarUtil;

public class PureMachineTypeSelectActivity extends IControlBaseActivity {

    @BindView(R.id.txtview_title)
    TextView txtviewTitle;

    @Override
    protected void initContentView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pure_machine_type_select);
        ButterKnife.bind(this);

        StatusBarUtil.setTranslucent(this);
        // Paired with removeResumedActivity in onDestroy, so the registry does not keep a
        // destroyed activity.
        IControlApplication.getInstance().addResumedActivity(this);
        txtviewTitle.setText(R.string.header_macchine_select);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IControlApplication.getInstance().removeResumedActivity(this);
    }

    @OnClick({R.id.rlayout_left_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rlayout_left_btn:
                onBackPressed();
                break;
        }
    }
}
