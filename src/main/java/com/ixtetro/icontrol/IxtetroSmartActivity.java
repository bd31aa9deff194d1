/*
 * Shows the device list screen: a titled page whose container is filled with a new
 * IxtetroDevicesFragment, with the left button going back. onCreate must set the layout and bind
 * the views before it calls initContentView, because that method uses the bound fields. The
 * activity adds itself to the application's stopped-activity list on create and removes itself on
 * destroy.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.app.IControlApplication;
import com.elnotra.widget.statusbar.StatusBarUtil;

public class IxtetroSmartActivity extends IControlBaseActivity {

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;

    @BindView(R.id.layout_container)
    FrameLayout mLayoutContainer;

    @Override
    protected void initContentView() {

        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTxtviewTitle.setText(R.string.ixtetro_device);

        // commitAllowingStateLoss lets the replace go through even after the activity state has
        // been saved, accepting that this transaction may be missing on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, IxtetroDevicesFragment.newInstance()).commitAllowingStateLoss();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ixtetro_smart);
        IControlApplication.getInstance().addStoppedActivity(this);
        StatusBarUtil.init(this);
        ButterKnife.bind(this);
        initContentView();
    }


    @Override
    public void onDestroy() {
        IControlApplication.getInstance().removeStoppedActivity(this);
        super.onDestroy();
    }
}
