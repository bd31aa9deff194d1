/*
 * Picks a remote and one of its keys for a timed task and returns them as JSON extras through
 * setResult. Selection screens are fragments swapped into one frame. The screens report choices by
 * posting Event objects on EventBus, and onEventMainThread moves to the next fragment or finishes.
 * Air-conditioner remotes are the exception. Their key and air state arrive through onKeySelected,
 * and the result is sent only when the save button in the title bar is pressed. The starting
 * fragment depends on the connected Wi-Fi plug's device type.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDevice2;
import com.elnotra.rfdevice.presenter.TimerTaskPresenterImpl;
import com.elnotra.util.RemoteManager;
import com.elnotra.view.fragment.RemoteSelectFragment;
import com.elnotra.view.fragment.RfDeviceSelectFragment;
import com.elnotra.view.fragment.TimerRemoteSelectFragment;
import com.elnotra.view.fragment.UbangSelectRemotesFragment;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.remote.entity.AirState;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.smartscene.taskconfig.SelectMulAirIrKeyFragment;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectKeyInfraredActivity extends BaseFragmentActivity implements SelectMulAirIrKeyFragment.KeySelectListener {
    RelativeLayout leftButtonLayout;
    TextView titleView;
    RelativeLayout rightButtonLayout;
    TextView rightTextButton;
    ImageButton rightImageButton;

    // 选择到的遥控器
    Remote remote;
    RemoteKey keyInfo;
    AirState airState;

    WifiPlug wifiPlug;
    /**
     * RF device chosen in the first RF step; it is sent as "remote" once an RF key is chosen.
     */
    RfDevice rfDevice;
    RfDevice2 rfRemote;

    /**
     * Only stores the choice; the save button in the title bar sends it back.
     */
    @Override
    public void onKeySelected(RemoteKey keyInfo, AirState airState) {
        this.keyInfo = keyInfo;
        this.airState = airState;

    }

    /**
     * The first fragment is also put on the back stack, so at one entry or fewer the activity
     * closes instead of popping to an empty frame.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1)
            finish();
        else
            getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_key_infrared);
        StatusBarUtil.applyStatusBar(this);
        // Paired with the unregister in onDestroy; events must not reach this activity after it is
        // destroyed.
        EventBus.getDefault().register(this);
        initViews();
        wifiPlug = WifiPlugManager.getInstance().getWifiPlugInfo().getWifiPlug();
        // Device type 2 starts with UbangSelectRemotesFragment; any other type, or no plug, starts
        // with TimerRemoteSelectFragment.
        if (wifiPlug != null && wifiPlug.getDevice_type() == 2) {
            Fragment fragment = UbangSelectRemotesFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, fragment).addToBackStack(null).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, TimerRemoteSelectFragment.newInstance()).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        switch (event.getType()) {
            // 选择的是红外遥控器
            case 12006: {
                remote = (Remote) event.getData();
                // Cleared so an air key or state picked for an earlier remote is not returned with
                // this one.
                keyInfo = null;
                airState = null;
                // Air remotes show the save button and a multi-key fragment that answers through
                // onKeySelected. Other remotes hide the button and wait for a single-key event.
                if (RemoteManager.getInstance().isAirRemote(remote)) {
                    Fragment fragment = SelectMulAirIrKeyFragment.newInstance(JSON.toJSONString(remote), null);
                    getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, fragment).addToBackStack(null).commitAllowingStateLoss();
                    rightButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    rightButtonLayout.setVisibility(View.GONE);
                    getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, RemoteSelectFragment.newInstance(JSON.toJSONString(remote))).addToBackStack(null).commitAllowingStateLoss();
                }

            }
            break;
            // 选择的是红外遥控器的某个按键
            case 12007: {
                // Infrared key result: "remote" and "key" extras only, with no air state.
                keyInfo = (RemoteKey) event.getData();
                Intent data = new Intent();
                data.putExtra("remote", JSON.toJSONString(remote));
                data.putExtra("key", JSON.toJSONString(keyInfo));
                setResult(RESULT_OK, data);
                finish();
            }
            break;
            // 选择的是射频遥控器
            case 12009: {
                rfDevice = (RfDevice) event.getData();
                Fragment fragment = RfDeviceSelectFragment.newInstance(JSON.toJSONString(rfDevice));
                getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, fragment).addToBackStack(null).commitAllowingStateLoss();
            }
            break;
            // 选择的是射频遥控器的某个按键
            case 12010: {
                // RF result: adds an "id" of ACTION_RF, and pairs the device from the earlier RF
                // event with this key.
                rfRemote = (RfDevice2) event.getData();
                Intent data = new Intent();
                data.putExtra("id", TimerTaskPresenterImpl.ACTION_RF);
                data.putExtra("remote", JSON.toJSONString(rfDevice));
                data.putExtra("key", JSON.toJSONString(rfRemote));
                setResult(RESULT_OK, data);
                finish();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initViews() {

        leftButtonLayout = (RelativeLayout) findViewById(R.id.rlayout_left_btn);
        titleView = (TextView) findViewById(R.id.txtview_title);
        rightButtonLayout = (RelativeLayout) findViewById(R.id.rlayout_right_btn);
        rightTextButton = (TextView) findViewById(R.id.txtbtn_right);
        rightImageButton = (ImageButton) findViewById(R.id.imgbtn_right);
        // Configures the title bar's right slot as a text "save" button, hidden until an air
        // remote is chosen.
        rightTextButton.setText(R.string.public_save);
        rightImageButton.setVisibility(View.GONE);
        rightTextButton.setVisibility(View.VISIBLE);

        titleView.setText(getString(R.string.select_key_infrared));

        rightButtonLayout.setVisibility(View.GONE);

        leftButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Returns the current remote, key and air state as set by onKeySelected, which may not
        // have been called yet.
        rightButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("remote", JSON.toJSONString(remote));
                data.putExtra("key", JSON.toJSONString(keyInfo));
                data.putExtra("airstate", JSON.toJSONString(airState));
                setResult(RESULT_OK, data);
                finish();
            }
        });

    }

}
