/*
 * Guides an assisted pairing of the stored RF switch whose address and owner id arrive in the
 * intent. The screen moves from a description layout to a catching layout. There, the second next
 * button sends a reset through RfSwitchCommand and starts a five-second countdown on the progress
 * bar. When the countdown ends the result layout appears: success closes the screen, and retry
 * returns to the catching layout for another reset.
 */
package com.ixtetro.icontrol;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.rfdevice.RfSwitchCommand;
import com.elnotra.rfdevice.RfSwitchDevice;
import com.elnotra.widget.statusbar.StatusBarUtil;

import java.util.List;

public class UbangRFSwitchAidedMatchActivity extends BaseActivity {

    /**
     * Sends commands to the switch chosen in onCreate, so it is built only after that lookup.
     */
    RfSwitchCommand aidedMatcher;

    RfSwitchDevice rfSwitchDevice;

    public static final int MATCH_COUNT = 5;


    /**
     * Created in initViews; it drains the progress bar and, when finished, shows the result
     * layout.
     */
    private ObjectAnimator catchingAnimator;

    @BindView(R.id.llayout_desc)
    LinearLayout mLlayoutDesc;
    @BindView(R.id.btn_next)
    Button mBtnNext;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout mRlayoutRightBtn;
    @BindView(R.id.pb_catching)
    ProgressBar mPbCatching;
    @BindView(R.id.llayout_catching)
    LinearLayout mLlayoutCatching;
    @BindView(R.id.rlayout_result)
    RelativeLayout mRlayoutResult;
    @BindView(R.id.btn_success)
    Button mBtnSuccess;
    @BindView(R.id.btn_retry)
    Button mBtnRetry;
    @BindView(R.id.btn_next2)
    Button mBtnNext2;
    @BindView(R.id.switch_aided_match_notice2)
    TextView mSwitchAidedMatchNotice2;


    private void initViews() {
        mRlayoutRightBtn.setVisibility(View.GONE);
        mTxtviewTitle.setText(R.string.rf_switch_aided_match);

        // Stops the countdown before going back.
        mRlayoutLeftBtn.setOnClickListener((v) -> {
            catchingAnimator.cancel();
            onBackPressed();
        });

        // A max of 50, counted from 50 down to 0 over 5000 ms, empties the bar at 10 steps per
        // second.
        mPbCatching.setMax(50);
        catchingAnimator = ObjectAnimator.ofInt(mPbCatching, "progress", 50, 0);
        catchingAnimator.setDuration(5000);
        catchingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                showResultView();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mBtnNext.setOnClickListener((v) -> {
            showCatchingView();
        });

        mBtnNext2.setOnClickListener((v) -> {
            // Once hidden, this button can't start a second reset during the countdown;
            // showCatchingView makes it visible again.
            mBtnNext2.setVisibility(View.GONE);
            mSwitchAidedMatchNotice2.setText(R.string.rf_switch_catching);
            aidedMatcher.sendReset();
            mPbCatching.setVisibility(View.VISIBLE);
            catchingAnimator.start();
        });

        mBtnSuccess.setOnClickListener(view -> finish());

        mBtnRetry.setOnClickListener((v) -> {
            showCatchingView();
        });
    }

    private void showResultView() {
        mLlayoutDesc.setVisibility(View.GONE);
        mLlayoutCatching.setVisibility(View.GONE);
        mRlayoutResult.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the catching layout back in its waiting state, with the progress bar hidden and the
     * first notice and second next button shown, so retry begins with a fresh reset and countdown.
     */
    private void showCatchingView() {
        mLlayoutDesc.setVisibility(View.GONE);
        mLlayoutCatching.setVisibility(View.VISIBLE);
        mRlayoutResult.setVisibility(View.GONE);

        mPbCatching.setVisibility(View.GONE);
        mSwitchAidedMatchNotice2.setText(R.string.rf_switch_aided_match_notice2);
        mBtnNext2.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubang_rfswitch_aided_match);
        StatusBarUtil.apply(this);
        ButterKnife.bind(this);
        byte[] address = getIntent().getByteArrayExtra("RF_DEVICE_ADDRESS");

        String ownerId = getIntent().getStringExtra("OWNER_ID");

        // Takes the first stored switch whose address and owner id match the intent extras, and
        // stops searching there.
        List<RfSwitchDevice> rfSwitchDevices = RfDeviceManager.getInstance().getRfSwitchDevices();
        for (RfDevice rfSwitchDevice : rfSwitchDevices) {
            if (rfSwitchDevice.isSameDevice(address, ownerId)) {
                this.rfSwitchDevice = (RfSwitchDevice) rfSwitchDevice;
                break;
            }
        }
        // Built before initViews so the click handlers have a command object to send the reset
        // through.
        aidedMatcher = new RfSwitchCommand(this.rfSwitchDevice, this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
