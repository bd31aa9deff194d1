/*
 * Shows one RF color light and turns user input into commands sent through an RfLightCommand built
 * for that light. onCreate resolves the light from the JSON argument against RfDeviceManager's
 * list; onCreateView binds views, registers on the EventBus and queues power and mode queries on a
 * single-thread executor. Query callbacks update mLight or powerOn and post Event 2006, which
 * onEventMainThread turns into refreshViews on the main thread. Other event ids carry color picks,
 * mode picks and reload requests. The EventBus registration is released in onDestroyView, the
 * executor is shut in onDestroy, and the current device is set in onCreate and cleared in onPause.
 */
package com.elnotra.rfdevice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.rfdevice.view.ColorSelectView;
import com.elnotra.rfdevice.view.LightStyleControlView;
import com.elnotra.util.ActivityUtil;
import com.elnotra.widget.ActionPopup;
import com.elnotra.widget.DropDownMenuFactory;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.SyncStatusBaseFragment;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RfColorLightFragment extends SyncStatusBaseFragment {

    @BindView(R.id.color_select_view)
    ColorSelectView mColorSelectView;
    @BindView(R.id.imgview_power)
    RadioButton mImgviewPower;
    @BindView(R.id.layout_power)
    RelativeLayout mLayoutPower;
    @BindView(R.id.light_style_control_view)
    LightStyleControlView mLightStyleControlView;
    @BindView(R.id.light_brightness_contrl)
    SeekBar mLightBrightnessContrl;
    /**
     * Built in onCreate from mLight; every command and query of this fragment goes through it.
     */
    RfLightCommand mController;
    private ActivityUtil mSettings;

    private static final String ARG_DEVICE = "device";

    private RfLightDevice mLight;
    /**
     * Local power state that drives the power button and color view; set by the switch query, by
     * event 1601 and by the power click.
     */
    boolean powerOn = false;

    private void showModePopup(View v) {
        // Builds a drop-down of mode items for this light and anchors it under v, raised 7 pixels
        // by the y offset of -7.
        LightModeAdapter lightModeAdapter = new LightModeAdapter(getActivity(), mLight);
        ActionPopup popup = new ActionPopup(getActivity(), DropDownMenuFactory.getMenuItems(mLight, false), getActivity().getWindow());
        popup.setAdapter(lightModeAdapter);
        popup.showAsDropDown(v, 0, -7);
    }

    public RfColorLightFragment() {
    }

    /**
     * deviceJson is a JSON string that onCreate parses as an RfDevice.
     */
    public static RfColorLightFragment newInstance(String deviceJson) {
        RfColorLightFragment fragment = new RfColorLightFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DEVICE, deviceJson);
        fragment.setArguments(args);
        return fragment;
    }

    public void refreshViews() {

        // onCreateView calls this before the fragment is resumed, so that call returns at once;
        // the views get filled when the queries post Event 2006.
        if (!isResumed()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLight != null) {

                    mColorSelectView.setPowerOn(powerOn);
                    mImgviewPower.setChecked(powerOn);
                    // The saved mode index and radio button are only updated when the mode byte is
                    // 0x82; for that mode, the first LIGHT_CHANGE_MODE entry whose value equals
                    // the light's mode value is selected.
                    if (mLight.getMode() == (byte) 0x82) {
                        for (int i = 0; i < LightMode.LIGHT_CHANGE_MODE.length; i++) {
                            if (LightMode.LIGHT_CHANGE_MODE[i].getValue() == mLight.getModeValue()) {
                                modeIndex = i;
                                mLightStyleControlView.setRadioBtnChecked(i);
                                break;
                            }
                        }
                    }
                    // (int) b & 0xFF reads the byte as unsigned, and 10 is taken off to match the
                    // seek listener, so (byte) 0x80 shows as 118. 0xff is shown as 245, which the
                    // seek listener turns back into 245 + 10 = 255.
                    mLightBrightnessContrl.setProgress(mLight.getWhite() == (byte) 0xff ? 245 : ((int) mLight.getWhite() & 0xFF) - 10);

                }
            }
        });

    }

    @Override
    public void initContentView(View contentView) {
        showModePopup(contentView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String str = getArguments().getString(ARG_DEVICE);
            if (str != null) {
                // The parsed object is only used to find the matching entry by equals, so mLight
                // ends up as the shared instance from RfDeviceManager, not this copy.
                RfDevice d = JSON.parseObject(str, RfDevice.class);

                List<RfDevice> lights = RfDeviceManager.getInstance().getRfDevices();

                for (RfDevice rl : lights) {
                    if (rl.equals(d)) {
                        mLight = (RfLightDevice) rl;
                        powerOn = mLight.getPowerOn() != 0;
                        break;
                    }
                }

                // If no listed device matched, mLight is still null at this point and the
                // controller is built with null.
                mController = new RfLightCommand(mLight, getContext());


            }
        }

        // Registers the light as current; onPause clears it again.
        if (mLight != null)
            RfDeviceManager.getInstance().setCurrentDevice(mLight);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rf_color_light, container, false);
        ButterKnife.bind(this, view);


        bindListeners();

        // Matched by the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        // RemoteManagerFragment shows a cached page again after its onDestroy shut the executor.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        // Both queries run in submit order on the single-thread executor, so the switch status is
        // asked for before the mode.
        loadPowerState();
        loadLight();
        refreshViews();


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {

        switch (event.getId()) {
            case 2001:

                // Passed on as message 0 to handler, which this class reads but does not declare.
                handler.sendEmptyMessage(0);
                return;

            case 1700:
                byte[] rgb = (byte[]) event.getObject();

                // Pure white, all three bytes 0xff, is sent as full cold white instead of an RGB
                // command; any other color goes out as RGB.
                if (rgb[0] == (byte) 0xff && rgb[1] == (byte) 0xff && rgb[2] == (byte) 0xff)
                    mController.setColdWhite((byte) 0xff);
                else
                    mController.setRgb(rgb[0], rgb[1], rgb[2]);
                break;

            case 1601:
                RfLightDevice light = (RfLightDevice) event.getObject();
                // Only events for this fragment's light change the power state.
                if (mLight.equals(light)) {
                    powerOn = light.getWhite() == (byte) 0x00 ? false : true;
                    refreshViews();
                }
                break;

            case 2006:
                refreshViews();
                break;

            case 1600:
                int index = (int) event.getObject();
                // Indexes past the end of LIGHT_CHANGE_MODE are ignored.
                if (index < LightMode.LIGHT_CHANGE_MODE.length) {
                    mController.setModeValue(LightMode.LIGHT_CHANGE_MODE[index]);
                    mLightStyleControlView.refresh();
                }
                break;

            case 2005:
                // Re-queries power and mode; each successful reply posts Event 2006, which
                // refreshes the views.
                loadPowerState();
                loadLight();
                break;

            case 1602:
                mController.setModeValue(LightMode.LIGHT_CHANGE_MODE[(int) event.getObject()]);
                break;

        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Single thread, so queued queries run one at a time in submit order.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onPause() {
        super.onPause();
        RfDeviceManager.getInstance().clearCurrentDevice();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadLight() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                mController.queryMode(new RfLightCommand.LightStateCallback() {
                    @Override
                    public void onResult(int result, RfDevice mCurrentLight) {
                        // Only a result of 0 replaces mLight; this callback may run off the main
                        // thread, so the views are updated through Event 2006 instead of directly.
                        if (result == 0) {
                            mLight = (RfLightDevice) mCurrentLight;

                            new Event(2006).send();
                        }
                    }
                });
            }
        });


    }

    /**
     * 加载射频灯的开关状态
     */
    public void loadPowerState() {

        executor.submit(new Runnable() {
            @Override
            public void run() {
                mController.querySwitchStatus(new RfLightCommand.LightStatusCallback() {
                    @Override
                    public void onResult(int result, boolean mPowerOn) {

                        if (result == 0) {
                            powerOn = mPowerOn;
                            // Keeps the shared device's power byte in step with the query: 0x01
                            // for on, 0x00 for off.
                            mLight.setPowerOn(powerOn ? (byte) 0x01 : (byte) 0x00);
                            new Event(2006).send();
                        }
                    }
                });
            }
        });

    }

    int modeIndex = 0;

    public void bindListeners() {


        mLayoutPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The local state and views change at once, without waiting for a reply to the
                // power command.
                powerOn = !powerOn;

                mController.setPower(powerOn);
                mColorSelectView.setPowerOn(powerOn);
                mImgviewPower.setChecked(powerOn);
                if (!powerOn) {
                    // When the light is switched off, the style view is refreshed as well.
                    mLightStyleControlView.refresh();
                }
            }
        });
        mLightBrightnessContrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Sent only when the drag ends. Progress has 10 added before the byte cast, so
                // progress 0 sends 10, and 118 gives 128, which casts to (byte) 0x80.
                mController.setWhiteBrightness((byte) (seekBar.getProgress() + 10));
            }
        });





    }


}
