/*
 * Lets the user switch a radio-controlled light's white channel on or off and set its brightness
 * while keeping the warm/cold ratio. The device arrives as a JSON string argument. onCreate swaps
 * it for the matching instance held by RfDeviceManager and builds an RfLightCommand for it.
 * onResume registers on the EventBus, queries the light state and redraws. onPause unregisters and
 * saves all devices, so events and callback redraws only take effect between these two calls.
 * Brightness drags go through computeWarmCold, and event 1800 can replace the ratio it scales
 * from.
 */
package com.elnotra.rfdevice;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.rfdevice.view.LightColorTempView;
import com.elnotra.util.ActivityUtil;
import com.elnotra.widget.ActionPopup;
import com.elnotra.widget.DropDownMenuFactory;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.SyncStatusBaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 射频灯的色温与亮度控制界面
 */
public class RfColorTempFragment extends SyncStatusBaseFragment {

    /**
     * Bundle key under which newInstance stores the device JSON and onCreate reads it back.
     */
    private static final String ARG_DEVICE = "device";
    SeekBar brightnessBar;
    ImageView powerButton;
    LightColorTempView colorTempView;

    /**
     * Set only when a device in RfDeviceManager equals the parsed one; with no match it stays
     * null.
     */
    private RfLightDevice device;
    RfLightCommand controller;
    private ActivityUtil activityUtil;
    /**
     * Mirrors the device's white channel: true whenever getWhite() is non-zero.
     */
    boolean powerOn = false;

    /**
     * 用两个字节表示冷暖两路的功率，每个字节最大255
     * 2个都是0的时候按给定亮度平分
     */
    byte[] colorTempValues = new byte[]{127, 127};


    public static RfColorTempFragment newInstance(String deviceStr) {

        RfColorTempFragment fragment = new RfColorTempFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DEVICE, deviceStr);
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshUi() {
        // Redraws are skipped unless the fragment is resumed, so a late query callback or event
        // after onPause changes nothing on screen.
        if (!isResumed()) return;

        // Posted to the UI thread so refreshUi can be called from whatever thread a callback
        // arrives on.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                colorTempView.setPowerOn(powerOn);
                colorTempView.setColorTemp(device.getWarm(), device.getCold());
                // Progress is warm plus cold, so it runs from 0 to 510. onProgressChanged only
                // sends setWarmCold when fromUser is true, so this call sends nothing.
                brightnessBar.setProgress(device.getWarm() + device.getCold());
            }
        });
    }

    public RfColorTempFragment() {
    }

    private void showMenuPopup(View anchor) {

        LightModeAdapter adapter = new LightModeAdapter(getActivity(), device);
        ActionPopup popup = new ActionPopup(getActivity(), //
                DropDownMenuFactory.createMenuItems(device, false), getActivity().getWindow());

        popup.setAdapter(adapter);
        popup.showAsDropDown(anchor, 0, -7);
    }


    @Override
    public void initContentView(View anchor) {
        showMenuPopup(anchor);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String deviceStr = getArguments().getString(ARG_DEVICE);
            if (deviceStr != null) {
                // The parsed copy is used only for equality; the manager's own instance is kept so
                // that changes made here and saved in onPause land on the shared object.
                RfDevice dev = JSON.parseObject(deviceStr, RfDevice.class);
                List<RfDevice> devices = RfDeviceManager.getInstance().getDevices();

                for (RfDevice d : devices) {
                    if (d.equals(dev)) {
                        dev = d;
                        device = (RfLightDevice) dev;

                        powerOn = device.getWhite() != 0;

                        break;
                    }
                }

                // Built after the loop, so it is created even when no device matched.
                controller = new RfLightCommand(device, getContext());
            }
        }
    }

    /**
     * 按给定亮度，保持冷暖比例计算两路功率
     *
     * @param percent 亮度值
     */
    private byte[] computeWarmCold(int percent) {
        // Both zero: each channel gets half and the field itself is overwritten, so the halves
        // become the ratio for later calls. For example, 510 gives 255 each.
        if (colorTempValues[0] == 0 && colorTempValues[1] == 0) {
            //都为0时平分
            colorTempValues[0] = colorTempValues[1] = (byte) (percent / 2);
            return colorTempValues;
        }

        // Bytes are read unsigned with & 0xff. For example, with {200, 55} at 510, temp is
        // 510*200/255 = 400 and temp2 is 510*55/255 = 110.
        int temp = percent * (colorTempValues[0] & 0xff) / ((colorTempValues[0] & 0xff) + (colorTempValues[1] & 0xff));
        int temp2 = percent * (colorTempValues[1] & 0xff) / ((colorTempValues[0] & 0xff) + (colorTempValues[1] & 0xff));

        //超出255的部分转给另一路
        if (temp > 255) {
            temp2 = temp2 + temp - 255;
            temp = 255;
        } else if (temp2 > 255) {
            temp = temp + temp2 - 255;
            temp2 = 255;
        }

        // The result is returned in a new array, so colorTempValues keeps the ratio for the next
        // call. For example, {127, 127} at 200 gives {100, 100}.
        return new byte[]{(byte) temp, (byte) temp2};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rf_color_temp, container, false);
        brightnessBar = (SeekBar) rootView.findViewById(R.id.light_brightness_contrl);
        powerButton = (ImageView) rootView.findViewById(R.id.imgview_power);
        powerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is updated locally right after the command is sent, without waiting for
                // the light to confirm.
                powerOn = !powerOn;
                controller.setWhiteOnly((byte) (powerOn ? 0xFF : 0));
                colorTempView.setPowerOn(powerOn);
            }
        });

        colorTempView = (LightColorTempView) rootView.findViewById(R.id.light_color_temp_view);
        brightnessBar = (SeekBar) rootView.findViewById(R.id.light_brightness_contrl);
        // Set before the listener is attached, so this initial value sends no command.
        brightnessBar.setProgress(127);

        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only drags by the user send commands; programmatic progress changes from
                    // refreshUi are ignored here.
                    controller.setWarmCold(computeWarmCold(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {

        switch (event.getId()) {

            case 2001:
                handler.sendEmptyMessage(0);
                break;

            case 1800:
                // This replaces the ratio array with the event's array. Later brightness changes
                // in computeWarmCold scale from that same array.
                colorTempValues = (byte[]) event.getObject();
                controller.setWarmCold(colorTempValues);

                break;
            case 1601:
                // Only powerOn is taken from the event; the device field itself is left as it was.
                RfLightDevice dev = (RfLightDevice) event.getObject();

                if (device.equals(dev)) {
                    powerOn = dev.getWhite() != 0;

                    refreshUi();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with register in onResume; registering twice without this would fail.
        EventBus.getDefault().unregister(this);

        RfDeviceManager.getInstance().saveDevices();
    }

    private void listenForControllerState() {
        controller.queryMode(new RfLightCommand.LightStateCallback() {
            @Override
            public void onResult(int code, RfDevice dev) {
                // Only code 0 replaces the device with the returned state; any other code leaves
                // the current one and the screen unchanged.
                if (code == 0) {
                    device = (RfLightDevice) dev;
                    refreshUi();
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);

        // The query callback redraws again on success, while the refreshUi below shows the current
        // state at once.
        listenForControllerState();

        refreshUi();
    }
}
