/*
 * Hosts BluetoothProbeFragment in a titled screen with a back button and a guide overlay. Any
 * touch on the screen hides the guide before the event is dispatched normally. Opening with the
 * "fromQuick" extra set records a quick-launch statistic.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnotra.util.StatisticsUtil;
import com.elnotra.view.fragment.BluetoothProbeFragment;
import com.elnotra.widget.statusbar.StatusBarUtil;

public class BluetoothProbeActivity extends IControlBaseActivity {
    @BindView(R.id.txtview_title)
    TextView txtviewTitle;
    @BindView(R.id.layout_guide)
    RelativeLayout layout_guide;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;

    /**
     * Left empty; the layout is set in onCreate instead.
     */
    @Override
    protected void initContentView() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Runs for every touch before any child view sees it, so the first tap anywhere dismisses
        // the guide while still reaching its target.
        hideGuide();

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_probe);
        StatusBarUtil.initStatusBar(this);
        ButterKnife.bind(this);
        txtviewTitle.setText(getString(R.string.ixtetro_quick_launch));
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout_bluetooth, BluetoothProbeFragment.newInstance()).commitAllowingStateLoss();
        if (getIntent().getBooleanExtra("fromQuick", false)) {
            StatisticsUtil.recordQuickLaunch();
        }
    }

    @OnClick(R.id.rlayout_left_btn)
    public void onViewClicked() {
        onBackPressed();
    }

    public void hideGuide() {
        // The null check covers calls made before ButterKnife has bound the field.
        if (layout_guide != null)
            layout_guide.setVisibility(View.GONE);
    }

    public void showGuide() {
        if (layout_guide != null)
            layout_guide.setVisibility(View.VISIBLE);
    }
}
