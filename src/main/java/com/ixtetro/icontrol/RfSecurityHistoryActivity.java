/*
 * Shows the security event history for a whole family by hosting the events fragment with no
 * device and the family id taken from the intent. Unlike the single-device page it keeps the
 * manager's current device null both when paused and when resumed, and only toggles the paused
 * flag.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.view.fragment.IxtetroRfSecurityEventsFragment;
import com.elnotra.widget.statusbar.StatusBarUtil;

/**
 * 安防的历史事件页面
 */
public class RfSecurityHistoryActivity extends BaseFragmentActivity {

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView txtviewTitle;
    String familyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rf_security_history);
        StatusBarUtil.applyStatusBar(this);
        ButterKnife.bind(this);

        // Same literal key as RfSecurityEventActivity.INTNET_PARAM_FAMILYID; the id is null if the
        // extra is absent and is passed on as is.
        familyId = getIntent().getStringExtra("INTNET_PARAM_FAMILYID");

        // Passes null where the single-device page passes the device JSON, together with the
        // family id.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_history, IxtetroRfSecurityEventsFragment.newInstance(null, familyId)).commitAllowingStateLoss();
        txtviewTitle.setText(getString(R.string.ixtetro_security_history));
    }

    @Override
    protected void onPause() {
        super.onPause();

        RfDeviceManager.getInstance().setPaused(true);
        RfDeviceManager.getInstance().setCurrentDevice(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        RfDeviceManager.getInstance().setPaused(false);
        // No single device belongs to this page, so the current device stays null while it is
        // visible.
        RfDeviceManager.getInstance().setCurrentDevice(null);
    }

    @OnClick(R.id.rlayout_left_btn)
    public void onClick() {
        onBackPressed();
    }
}
