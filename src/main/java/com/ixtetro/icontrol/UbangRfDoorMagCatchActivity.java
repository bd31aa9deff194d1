/*
 * Pairing screen for RF sensors and a type-9 device, using the same presenter and event contract
 * as the detector screen. Catching starts in onCreate for every type, with no description step.
 * deviceType selects an image, a description and an icon path. Type 3 also runs a frame animation
 * on its image while catching. When the 15-second countdown ends without success, the state is
 * forced to error. The presenter is paused between onStop and onStart. After event 2001, type 9
 * opens a new-user screen before the stopped activities are finished.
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

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.rfdevice.DoorMagDevice;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.rfdevice.presenter.RfCatchPresenterImpl;
import com.elnotra.rfdevice.view.RfCatchContract;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.view.RfDeviceRenameDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.mall.view.MallBrowserActivity;
import com.ixtetro.scale.user.newuser.ScaleNewUserActivity;
import com.ixtetro.wifi.plug.WifiPlug;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UbangRfDoorMagCatchActivity extends BaseActivity implements RfCatchContract.RfCatchView {
    /**
     * Public state codes shared with the presenter. There is no description state here, so
     * showCatchState handles only the catching and error panels.
     */
    public static final int STATE_ERROR=-1;
    public static final int STATE_CATCHING=1;
    public static final int STATE_SUCCESS=2;

    /**
     * Drawable resource set as imgDoor's background; for type 3 and for unknown types it is the
     * frame animation that setCatchState starts and stops.
     */
    int imageRes;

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


    @BindView(R.id.btn_retry)
    Button btnRetry;

    @OnClick({R.id.rlayout_left_btn,R.id.btn_retry,R.id.img_look})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlayout_left_btn:
                onBackPressed();
                break;
            case R.id.btn_retry:
                presenter.startCatch(deviceType);
                break;
            case R.id.img_look:
                // Passes deviceType to the presenter, which decides what tips to show through
                // openUrl or otherwise.
                presenter.showTips(deviceType);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubang_rf_door_mag_catch);
		StatusBarUtil.setTranslucent(this);
        IControlApplication.getInstance().addStoppedActivity(this);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        String uBangStr=getIntent().getStringExtra("intent_param_ubang");
        // Type 3 is the fallback when the intent gives none.
        deviceType=getIntent().getIntExtra("intent_param_type", 3);
        if (uBangStr!=null)device = JSON.parseObject(uBangStr, WifiPlug.class);
        txtviewTitle.setText(getString(R.string.paired_rf_device));
        rlayoutRightBtn.setVisibility(View.GONE);

        // Each branch picks the image, the description and, for all types except 9 and the
        // fallback, the icon path that a caught device will carry. Type 9 and unknown types keep
        // the initial iconPath.
        if(deviceType ==9){
            imageRes=R.drawable.sample_15;
            desc=getString(R.string.catch_scale_with_weighed);

        }else if(deviceType==3){
            imageRes=R.drawable.anim_door_open;
            desc=getString(R.string.catch_door_mag_tips);
            iconPath ="pics/icon_door_mag.png";
        } else if(deviceType==11){ //烟雾传感器
            imageRes=R.drawable.sample_12;
            desc=getString(R.string.rf_open_yanwu);
            iconPath ="pics/yanwu_2.png";
        }else if (deviceType==7){ //无线门铃
            imageRes=R.drawable.sample_11;
            desc=getString(R.string.rf_open_doorbell);
            iconPath ="pics/img_rf_doorbell.png";
        }else if (deviceType==12){ //燃气传感器
            imageRes=R.drawable.sample_13;
            desc=getString(R.string.rf_open_ranqi);
            iconPath ="pics/ranqi_2.png";
        }else if(deviceType==6){//红外探测器
            imageRes=R.drawable.sample_14;
            desc=getString(R.string.rf_open_detector);
            iconPath ="pics/rf_body_detect_icon.png";
        }
        else {
            imageRes=R.drawable.anim_door_open;
            desc=getString(R.string.rf_open_detector);
        }
        // Runs before the presenter exists. This works because the listener reads presenter only
        // when the animation ends, which cannot happen before startCatch below.
        setupCatchAnimation();
        presenter=new RfCatchPresenterImpl(this,device);
        presenter.startCatch(this.deviceType);
    }

    @Override
    public void setCatchState(int state) {
        // State 1 shows the catching panel and restarts the countdown, and for type 3 starts the
        // door frame animation unless it is already running. Other states call end(), which fires
        // onAnimationEnd. For example, setCatchState(-1) after a failed 23002 calls end(); the
        // listener finds the state is not 2, keeps it at -1 and shows the error panel.
        if (state == STATE_CATCHING) {
            showCatchState(state);
            progressAnimator.start();
            if(deviceType ==3) {
                AnimationDrawable ad = (AnimationDrawable) imgDoor.getBackground();
                if (!ad.isRunning()) ad.start();
            }
        } else {
            progressAnimator.end();
            if(deviceType==3) { imgDoor.clearAnimation(); ((AnimationDrawable) imgDoor.getBackground()).stop(); }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners go first so that cancel, which also fires onAnimationEnd, cannot change
        // presenter state or views during teardown.
        progressAnimator.removeAllListeners();
        progressAnimator.cancel();
        if(deviceType ==3) imgDoor.clearAnimation();
        EventBus.getDefault().unregister(this);
        IControlApplication.getInstance().removeStoppedActivity(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event evt) {
        switch (evt.getId()){
            // 23002: catch result, 0 means a device was caught
            case 23002:
                // An Integer result of 0 means success, with the caught DoorMagDevice in object2;
                // any other value switches to the error state.
                int isSuccess=(Integer)evt.getObject();
                if(isSuccess==0){
                    DoorMagDevice catchRfDevice=(DoorMagDevice)evt.getObject2();
                    catchRfDevice.setIconName(iconPath);
                    // A null saved list is replaced, and the new device is saved at index 0 ahead
                    // of existing devices.
                    List<RfDevice> rfDevices = RfDeviceManager.getInstance().getDevices();
                    if(rfDevices==null)
                        rfDevices = new ArrayList<>();
                    rfDevices.add(0, catchRfDevice);
                    RfDeviceManager.getInstance().saveDevices(rfDevices);
                    showRenameDialog(catchRfDevice);
                    // Types 6, 12, 11, 3 and 7 each log a fixed statistics label; any other type,
                    // including 9, logs nothing.
                    if(deviceType==6){
                        StatisticsUtil.onEventAddDevicesUbang("红外探测器");
                    }else if(deviceType==12){
                        StatisticsUtil.onEventAddDevicesUbang("燃气探测器");
                    }else if(deviceType==11){
                        StatisticsUtil.onEventAddDevicesUbang("烟雾探测器");
                    }else if(deviceType==3){
                        StatisticsUtil.onEventAddDevicesUbang("门磁");
                    }else if(deviceType==7){
                        StatisticsUtil.onEventAddDevicesUbang("门铃");
                    }
                }else{
                    presenter.setState(STATE_ERROR);
                    setCatchState(presenter.getState());
                }
                break;
            case 2001:
                RfDeviceManager.getInstance().stopCatching();
                presenter.handleIntent(getIntent());
                presenter.start();
                // Type 9 opens ScaleNewUserActivity before the stopped activities are finished.
                if(deviceType ==9){
                    Intent intent=new Intent(this, ScaleNewUserActivity.class);
                    startActivity(intent);
                }
                IControlApplication.getInstance().finishStoppedActivities();
                break;
        }
    }



    private ObjectAnimator progressAnimator;

    WifiPlug device;
    RfCatchContract.RfCatchPresenter presenter;

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes the presenter each time the screen becomes visible again; it stays paused from
        // onStop until then.
        presenter.setPaused(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.setPaused(true);
    }

    void setupCatchAnimation() {
        // The tips icon appears only in simplified Chinese and never for type 9.
        if (Language.getCurrentLanguage() == Language.SIMPLIFIED_CHINESE && deviceType != 9) {
            imgLook.setVisibility(View.VISIBLE);
        } else {
            imgLook.setVisibility(View.GONE);
        }
        textWarn.setText(desc);
        imgDoor.setBackgroundResource(imageRes);
        pbCatching.setProgress(150);
        pbCatching.setMax(150);
        // Counts progress from 150 down to 0 over 15000 ms, 10 units per second.
        progressAnimator = ObjectAnimator.ofInt(pbCatching, "progress", 150, 0);
        progressAnimator.setDuration(15000);
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Any end of the countdown other than success becomes an error. For example, if
                // 15000 ms pass with no 23002 event, the state goes to -1 and the error panel with
                // Retry appears.
                if (presenter.getState() != STATE_SUCCESS)
                    presenter.setState(STATE_ERROR);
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


    @Override
    public void openUrl(String url) {

        Intent intent = new Intent(UbangRfDoorMagCatchActivity.this, MallBrowserActivity.class);
        intent.putExtra("intent_param_url", url);
        startActivity(intent);
    }

    @Override
    public void showRenameDialog(final RfDevice rfDevice) {

        // Skipped once the activity is destroyed; otherwise posted to the UI thread so callers on
        // any thread can use it.
        if (isDestroyed()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // cancel() still reaches onAnimationEnd through the attached listener, so the
                // panel is refreshed before the dialog appears. The state becomes -1 there unless
                // the presenter already holds 2.
                progressAnimator.cancel();
                imgDoor.clearAnimation();
                RfDeviceRenameDialog dialog = new RfDeviceRenameDialog(UbangRfDoorMagCatchActivity.this);
                dialog.setDevice(rfDevice);
                dialog.show();
            }
        });
    }


    /**
     * Any state other than 1 or -1, such as 2, hides both panels.
     */
    public void showCatchState(int state) {
        llayoutCatching.setVisibility(state == STATE_CATCHING ? View.VISIBLE : View.GONE);
        llayoutError.setVisibility(state == STATE_ERROR ? View.VISIBLE : View.GONE);
    }

    @BindView(R.id.img_warn)
    ImageView imgWarn;
    @BindView(R.id.text_warn)
    TextView textWarn;
    @BindView(R.id.pb_catching)
    ProgressBar pbCatching;
    @BindView(R.id.img_look)
    ImageView imgLook;
    @BindView(R.id.img_door)
    ImageView imgDoor;

    String desc;
    String iconPath="";
    /**
     * Default used before onCreate reads the intent; it matches the getIntExtra fallback.
     */
    int deviceType=3;
}
