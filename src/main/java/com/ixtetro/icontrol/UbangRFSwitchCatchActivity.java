/*
 * Pairs a new RF switch with the selected Wi-Fi plug and saves it. Three layouts stand for the
 * description, catching and result states. setCatchState switches among them and starts the
 * matching animation, and a 15-second countdown ends in the result layout. Clicks for catching and
 * powering on or off go to RfSwitchCatchPresenterImpl; success adds the device to
 * RfDeviceManager's saved list and opens a rename dialog. Arriving from the QR scan or input
 * screens jumps straight to the result state, using the address from the intent.
 */
package com.ixtetro.icontrol;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.rfdevice.RfSwitchDevice;
import com.elnotra.rfdevice.presenter.RfSwitchCatchPresenterImpl;
import com.elnotra.rfdevice.view.RfSwitchCatchContract;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.ToastUtil;
import com.elnotra.view.RfDeviceRenameDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UbangRFSwitchCatchActivity extends BaseActivity implements RfSwitchCatchContract.RfSwitchCatchListener {


    /**
     * Values for state and showStateLayout; each one picks one of the three layouts.
     */
    public static final int STATE_DESC = 0;
    public static final int STATE_CATCHING = 1;
    public static final int STATE_RESULT = 2;

    RfSwitchDevice rfSwitchDevice;

    WifiPlug wifiPlug;

    RfSwitchCatchContract.RfSwitchCatchPresenter presenter;

    /**
     * The value most recently passed to setCatchState.
     */
    int state;

    public static final int RETRY_LIMIT = 20;

    private ObjectAnimator catchingAnimator;

    @BindView(R.id.txtview_title)
    TextView txtviewTitle;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout rlayoutRightBtn;
    @BindView(R.id.llayout_desc)
    LinearLayout llayoutDesc;
    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.llayout_catching)
    LinearLayout llayoutCatching;
    @BindView(R.id.pb_catching)
    ProgressBar pbCatching;
    @BindView(R.id.rlayout_result)
    RelativeLayout rlayoutResult;
    @BindView(R.id.btn_success)
    Button btnSuccess;
    @BindView(R.id.btn_retry)
    Button btnRetry;
    /**
     * Class name of the screen that opened this one, read from the jump_from extra; it decides the
     * starting state and what retry does.
     */
    String jumpFrom;
    @BindView(R.id.img_switch)
    ImageView imgSwitch;
    @BindView(R.id.imgbtn_switch_power_off)
    Button imgbtnSwitchPowerOff;
    @BindView(R.id.imgbtn_switch_power_on)
    Button imgbtnSwitchPowerOn;

    /**
     * Implements the listener contract, so the presenter can change the state as well as the click
     * handlers.
     */
    @Override
    public void setCatchState(final int state) {
        this.state = state;
        switch (state) {
            case STATE_DESC:
                showStateLayout(state);
                // The cast requires the image background to be an AnimationDrawable; start is
                // skipped if the animation is already running.
                AnimationDrawable animationDrawable = (AnimationDrawable) imgSwitch.getBackground();
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
                break;
            case STATE_CATCHING:
                showStateLayout(state);
                catchingAnimator.start();
                break;
            default:
                // end() jumps the countdown to 0 and fires onAnimationEnd, and that listener is
                // what shows the result layout, since this branch never calls showStateLayout
                // itself.
                catchingAnimator.end();
                imgSwitch.clearAnimation();
                break;
        }
    }


    /**
     * ButterKnife routes these six views here. The back view's listener is replaced in onCreate by
     * one that also calls onBackPressed.
     */
    @OnClick({R.id.rlayout_left_btn, R.id.btn_retry, R.id.btn_success, R.id.btn_next, R.id.imgbtn_switch_power_off, R.id.imgbtn_switch_power_on})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlayout_left_btn:
                onBackPressed();
                break;
            case R.id.btn_retry:

                // When coming from the QR screens, retry reopens the scanner with this class as
                // jump_from and closes this screen; otherwise it returns to the description state.
                if (jumpFrom.equals(IxtetroQrCodeScanActivity.class.getName()) || jumpFrom.equals(IxtetroQrcodeInputActivity.class.getName())) {
                    Intent intent = new Intent(UbangRFSwitchCatchActivity.this, IxtetroQrCodeScanActivity.class);
                    intent.putExtra("jump_from", UbangRFSwitchCatchActivity.this.getClass().getName());
                    startActivity(intent);
                    finish();
                } else {
                    setCatchState(STATE_DESC);
                }
                break;
            case R.id.btn_success:
                List<RfSwitchDevice> rfSwitchDevices = RfDeviceManager.getInstance().getRfSwitchDevices();

                // A null list is replaced by an empty one, so the new device can still be added
                // and saved.
                if (rfSwitchDevices == null) {
                    rfSwitchDevices = new ArrayList<>();
                }
                // contains relies on RfSwitchDevice equality; a device already in the list only
                // triggers a toast, and nothing is saved.
                if (!rfSwitchDevices.contains(rfSwitchDevice)) {

                    rfSwitchDevices.add(rfSwitchDevice);
                    // Order: add to the list, notify the presenter, save the whole list, then
                    // offer renaming of the same device object.
                    presenter.onMatchSuccess();
                    RfDeviceManager.getInstance().saveRfSwitchDevices(rfSwitchDevices);

                    showRenameDialog(rfSwitchDevice);
                    StatisticsUtil.onEventAddDevicesUbang("强电盒子");
                } else {
                    ToastUtil.show(this, getString(R.string.remote_is_exist));
                }
                break;
            case R.id.btn_next:
                // The presenter starts catching before the countdown and its layout appear.
                presenter.startCatching();
                setCatchState(STATE_CATCHING);
                break;

            case R.id.imgbtn_switch_power_off:
                presenter.powerOff();
                break;
            case R.id.imgbtn_switch_power_on:
                presenter.powerOn();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubang_rfswitch_catch);
        StatusBarUtil.apply(this);
        IControlApplication.getInstance().addStoppedActivity(this);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        rlayoutRightBtn.setVisibility(View.GONE);
        txtviewTitle.setText(R.string.paired_rf_device);
        rlayoutLeftBtn.setOnClickListener(v -> onBackPressed());

        // A max of 150, counted from 150 down to 0 over 15000 ms, empties the bar at 10 steps per
        // second; when it ends, the result layout is shown.
        pbCatching.setMax(150);
        catchingAnimator = ObjectAnimator.ofInt(pbCatching, "progress", 150, 0);
        catchingAnimator.setDuration(15000);
        catchingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                showStateLayout(STATE_RESULT);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        wifiPlug = WifiPlugManager.getInstance().getSelectedDevice().getWifiPlug();
        jumpFrom = getIntent().getStringExtra("jump_from");
        // catchingAnimator already exists here, since both setCatchState branches may touch it.
        // The QR path starts in the result state with the intent's address, or -1 if it is absent;
        // the other path starts at the description with address -1.
        if (jumpFrom.equals(IxtetroQrCodeScanActivity.class.getName()) || jumpFrom.equals(IxtetroQrcodeInputActivity.class.getName())) {
            setCatchState(STATE_RESULT);
            rfSwitchDevice = RfSwitchDevice.createRfSwitchDevice(this, getIntent().getIntExtra("address", -1));
        } else {
            setCatchState(STATE_DESC);
            rfSwitchDevice = RfSwitchDevice.createRfSwitchDevice(this, -1);
        }
        // Owner fields are set before the presenter receives the device: owner type 1, the plug's
        // token as owner id, and the plug's name.
        rfSwitchDevice.setOwnerType(1);
        rfSwitchDevice.setOwnerId(wifiPlug.getToken());
        rfSwitchDevice.setOwnerName(wifiPlug.getName());
        presenter = new RfSwitchCatchPresenterImpl(this, this, wifiPlug, rfSwitchDevice);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed first, so cancel, which also reports an end, can't call
        // showStateLayout while the activity is being destroyed.
        catchingAnimator.removeAllListeners();
        catchingAnimator.cancel();
        EventBus.getDefault().unregister(this);
        IControlApplication.getInstance().removeStoppedActivity(this);

    }

    /**
     * Runs on the main thread. Event 2001 clears all RF devices, tells the presenter to log out
     * and asks the application to finish its stopped activities, the set this one joined in
     * onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        switch (event.getId()) {
            case 2001:
                RfDeviceManager.getInstance().clearDevices();
                presenter.onLogout();
                IControlApplication.getInstance().finishStoppedActivities();
                break;
        }
    }

    /**
     * Each state value makes exactly one layout visible; a value outside 0–2 hides all three.
     */
    public void showStateLayout(int state) {
        llayoutDesc.setVisibility(state == STATE_DESC ? View.VISIBLE : View.GONE);
        llayoutCatching.setVisibility(state == STATE_CATCHING ? View.VISIBLE : View.GONE);
        rlayoutResult.setVisibility(state == STATE_RESULT ? View.VISIBLE : View.GONE);
    }

    /**
     * Also called from the success click once the device has been saved.
     */
    @Override
    public void showRenameDialog(RfDevice rfDevice) {
        RfDeviceRenameDialog rfDeviceRenameDialog = new RfDeviceRenameDialog(UbangRFSwitchCatchActivity.this);
        rfDeviceRenameDialog.setDevice(rfDevice);
        rfDeviceRenameDialog.show();
    }
}
