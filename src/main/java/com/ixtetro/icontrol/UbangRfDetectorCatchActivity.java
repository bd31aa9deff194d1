/*
 * Pairing screen for an RF sensor through a plug that is passed in as JSON. It acts as the view
 * for RfCatchPresenterImpl: the presenter holds the numeric state, and this activity maps that
 * state to a description, catching or error panel, with a 15-second progress countdown while
 * catching. Catch results arrive as EventBus event 23002. On success the device is put at the
 * front of the saved list and a rename dialog opens; otherwise the state becomes error. On event
 * 2001 catching stops, the presenter gets the launch intent and restarts, and stopped activities
 * are finished. Type 6 waits for the user to tap Next, while every other type starts catching as
 * soon as the screen is created.
 */
package com.ixtetro.icontrol;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.rfdevice.DoorMagDevice;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.rfdevice.presenter.RfCatchPresenterImpl;
import com.elnotra.rfdevice.view.RfCatchContract;
import com.elnotra.view.RfDeviceRenameDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.mall.view.MallBrowserActivity;
import com.ixtetro.wifi.plug.WifiPlug;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UbangRfDetectorCatchActivity extends BaseActivity implements RfCatchContract.RfCatchView {
    /**
     * Extra holding the plug as a JSON string, parsed into a WifiPlug in onCreate.
     */
    public static final String INTENT_PARAM_UBANG="intent_param_ubang";
    /**
     * Extra holding the numeric device type; onCreate uses 6 when it is absent.
     */
    public static final String INTENT_PARAM_TYPE="intent_param_type";


    /**
     * State codes shared with the presenter through setState/getState: 0 shows the description
     * panel, -1 the error panel and 1 the catching panel. Any other value, such as 2, hides all
     * three.
     */
    private static final int STATE_DESC=0;
    private static final int STATE_ERROR=-1;
    private static final int STATE_CATCHING=1;
    private static final int STATE_SUCCESS=2;

    @BindView(R.id.txtview_title)
    TextView txtviewTitle;

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayoutLeftBtn;
    @BindView(R.id.rlayout_right_btn)
    RelativeLayout rlayoutRightBtn;

    @BindView(R.id.llayout_catching)
    LinearLayout llayoutCatching;
    @BindView(R.id.llayout_error)
    LinearLayout llayoutError;


    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.btn_retry)
    Button btnRetry;

    /**
     * Next and Retry both start a catch for the same deviceType, so a retry repeats the first
     * attempt exactly.
     */
    @OnClick({R.id.btn_next,R.id.rlayout_left_btn,R.id.btn_retry})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                presenter.startCatch(deviceType);
                break;
            case R.id.rlayout_left_btn:
                onBackPressed();
                break;
            case R.id.btn_retry:
                presenter.startCatch(deviceType);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubang_rf_detector_catch);
		StatusBarUtil.setTranslucent(this);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        IControlApplication.getInstance().addStoppedActivity(this);
        String uBangStr=getIntent().getStringExtra(INTENT_PARAM_UBANG);
        deviceType=getIntent().getIntExtra(INTENT_PARAM_TYPE,6);
        // When the extra is missing, device stays null and the presenter is still built with it.
        if (uBangStr!=null)device = JSON.parseObject(uBangStr, WifiPlug.class);
        presenter=new RfCatchPresenterImpl(this,device);
        rlayoutRightBtn.setVisibility(View.GONE);





        // Each known type sets the description text and the icon path that a caught device will
        // carry. Any other type reuses the type-6 description and keeps the initial iconPath.
        if(deviceType==6){//红外探测器
            desc=getString(R.string.rf_open_detector);
            iconPath ="pics/rf_body_detect_icon.png";
        } else if(deviceType==11){ //烟雾传感器
            desc=getString(R.string.rf_open_yanwu);
            iconPath ="pics/yanwu_2.png";
        }else if (deviceType==7){ //无线门铃
            desc=getString(R.string.rf_open_doorbell);
            iconPath ="pics/img_rf_doorbell.png";
        }else if (deviceType==12){ //燃气传感器
            desc=getString(R.string.rf_open_ranqi);
            iconPath ="pics/ranqi_2.png";
        }else {
            desc=getString(R.string.rf_open_detector);
        }
        // Must follow the type switch, because it copies desc into textDesc. It must also come
        // before setCatchState, which uses progressAnimator.
        setupCatchAnimation();
        txtviewTitle.setText(getString(R.string.paired_rf_device));
        // State 0 reaches updateCatchState, which calls end() on the animator even though it was
        // never started. end() still fires onAnimationEnd, and that listener is what first shows
        // the description panel.
        presenter.setState(STATE_DESC);
        setCatchState(presenter.getState());
        // Type 6 stays on the description panel until Next is tapped; every other type begins
        // catching at once.
        if(deviceType != 6)
            presenter.startCatch(deviceType);

    }

    @Override
    public void setCatchState(int state) {
        updateCatchState(state);
    }


    /**
     * Built in setupCatchAnimation during onCreate; onDestroy and all state changes assume it
     * exists.
     */
    private ObjectAnimator progressAnimator;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed before cancel, because cancel also fires onAnimationEnd, which
        // would otherwise call showCatchState on a destroyed screen.
        progressAnimator.removeAllListeners();
        progressAnimator.cancel();
        EventBus.getDefault().unregister(this);
        IControlApplication.getInstance().removeStoppedActivity(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event evt) {
        switch (evt.getId()){
            // 23002: catch result, 0 means a device was caught
            case 23002:
                // The event object is an Integer result, where 0 means success; on success object2
                // holds the caught DoorMagDevice.
                int isSuccess=(Integer)evt.getObject();
                if(isSuccess==0){
                    DoorMagDevice catchRfDevice=(DoorMagDevice)evt.getObject2();
                    // Uses the icon path chosen for deviceType in onCreate.
                    catchRfDevice.setIconName(iconPath);

                    // A null list is replaced by an empty one. Inserting at index 0 puts the new
                    // device first, and the whole list is then saved back.
                    List<RfDevice> rfDevices = RfDeviceManager.getInstance().getDevices();
                    if(rfDevices==null)
                        rfDevices = new ArrayList<>();
                    rfDevices.add(0, catchRfDevice);
                    RfDeviceManager.getInstance().saveDevices(rfDevices);

                    showRenameDialog(catchRfDevice);

                }else{
                    presenter.setState(STATE_ERROR);
                    setCatchState(presenter.getState());
                }
                break;
            // Stops the manager's catching before handing the launch intent to the presenter and
            // restarting it, then closes the screens registered as stopped.
            case 2001:
                RfDeviceManager.getInstance().stopCatching();
                presenter.handleIntent(getIntent());
                presenter.start();
                IControlApplication.getInstance().finishStoppedActivities();
                break;
        }
    }

    WifiPlug device;
    RfCatchContract.RfCatchPresenter presenter;

    /**
     * The animator moves progress from 150 down to 0 over 15000 ms, which is 10 units per second.
     * When it ends, whether on its own, through end() or through cancel(), the panel is refreshed
     * from the presenter's current state.
     */
    void setupCatchAnimation() {
        textDesc.setText(desc);
        pbCatching.setProgress(150);
        pbCatching.setMax(150);
        progressAnimator = ObjectAnimator.ofInt(pbCatching, "progress", 150, 0);
        progressAnimator.setDuration(15000);
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showCatchState(presenter.getState());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }





    /**
     * Only state 1 shows the catching panel and restarts the countdown. Every other state calls
     * end(), which jumps progress to 0 and, through the listener, shows the panel for that state.
     */
    public void updateCatchState(int state) {
        if (state == STATE_CATCHING) {
            showCatchState(state);
            progressAnimator.start();
        } else {
            progressAnimator.end();
        }
    }

    @Override
    public void openUrl(String url) {

        Intent intent = new Intent(this, MallBrowserActivity.class);
        intent.putExtra("intent_param_url", url);
        startActivity(intent);
    }
    @Override
    public void showRenameDialog(final RfDevice rfDevice) {

        if (isDestroyed()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // cancel() also fires onAnimationEnd, so the panels are re-shown for whatever
                // state the presenter holds before the dialog appears.
                progressAnimator.cancel();
                RfDeviceRenameDialog dialog = new RfDeviceRenameDialog(UbangRfDetectorCatchActivity.this);
                dialog.setDevice(rfDevice);
                dialog.show();
            }
        });
    }


    /**
     * Shows exactly one panel for states 0, 1 and -1. For example, 2 hides all three, leaving only
     * the rename dialog on screen after a successful catch.
     */
    public void showCatchState(int state) {
        rlayoutDetectorDesc.setVisibility(state==STATE_DESC?View.VISIBLE:View.GONE);
        llayoutCatching.setVisibility(state == STATE_CATCHING ? View.VISIBLE : View.GONE);
        llayoutError.setVisibility(state == STATE_ERROR ? View.VISIBLE : View.GONE);
    }

    @BindView(R.id.pb_catching)
    ProgressBar pbCatching;

    @BindView(R.id.text_desc)
    TextView textDesc;
    @BindView(R.id.rlayout_detector_desc)
    RelativeLayout rlayoutDetectorDesc;

    String desc;
    String iconPath="";
    /**
     * Default used before onCreate reads the intent; it matches the fallback value passed to
     * getIntExtra.
     */
    int deviceType=6;
}
