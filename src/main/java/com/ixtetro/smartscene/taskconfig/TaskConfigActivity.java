package com.ixtetro.smartscene.taskconfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.util.RemoteManager;
import com.elnotra.view.fragment.RemoteSelectFragment;
import com.elnotra.view.fragment.RfDeviceSelectFragment;
import com.elnotra.view.fragment.TimerRemoteSelectFragment;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.AirState;
import com.ixtetro.remote.entity.PowerState;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.smartscene.bean.SmartSceneTask;
import com.ixtetro.smartscene.bean.TaskDevice;
import com.ixtetro.smartscene.irandkey.SmartSceneIrAndKeyContract;
import com.ixtetro.smartscene.irandkey.SmartSceneIrAndKeyPresenter;
import com.ixtetro.smartscene.taskdevice.SmartTaskDeviceActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The second step of a task: what the picked device does. For the IR emitter a remote and then
 * its key (an air conditioner's key with its state, saved with the right button), for an RF
 * device one of its commands, for a socket its power or USB. SmartSceneIrAndKeyPresenter turns
 * the pick into the task (event 32113) and closes the task pages.
 * <p>
 * Comes with the device as JSON under "intent_param_taskdevice", or with a task to change under
 * "intent_param_smarttask": an IR task picks a key of the same emitter again, any other starts
 * over from the device list.
 */
public class TaskConfigActivity extends BaseActivity implements SmartSceneIrAndKeyContract.View2, SelectMulAirIrKeyFragment.KeySelectListener {

    static final int TYPE_IR = 1;
    static final int CMD_IR = 1202;
    static final int CMD_POWER = 1302;
    static final int CMD_USB = 1303;

    SmartSceneIrAndKeyContract.Presenter presenter;
    TextView titleText;
    View rightButton;
    ListView socketList;
    boolean keyPicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_config);
        StatusBarUtil.applyStatusBar(this);
        IControlApplication.flowActivities.add(this);
        EventBus.getDefault().register(this);

        titleText = (TextView) findViewById(R.id.txtview_title);
        rightButton = findViewById(R.id.rlayout_right_btn);
        socketList = (ListView) findViewById(R.id.list_socket_actions);
        titleText.setText(R.string.select_key_infrared);
        ((TextView) findViewById(R.id.txtbtn_right)).setText(R.string.public_save);
        findViewById(R.id.imgbtn_right).setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        socketList.setVisibility(View.GONE);
        findViewById(R.id.rlayout_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyPicked) {
                    presenter.sendRemoteCommand();
                }
            }
        });

        presenter = new SmartSceneIrAndKeyPresenter(this);
        Intent intent = getIntent();
        String taskJson = intent.getStringExtra("intent_param_smarttask");
        if (taskJson != null) {
            SmartSceneTask task = JSON.parseObject(taskJson, SmartSceneTask.class);
            if (task == null || task.getCmd() != CMD_IR) {
                startActivity(new Intent(this, SmartTaskDeviceActivity.class));
                finish();
                return;
            }
            TaskDevice device = new TaskDevice();
            device.setType(TYPE_IR);
            device.setToken(task.getDriver());
            device.setName(task.getDevice());
            intent = new Intent().putExtra("intent_param_taskdevice", JSON.toJSONString(device));
        }
        presenter.handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IControlApplication.flowActivities.remove(this);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        presenter.onEventMainThread(event);
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
            rightButton.setVisibility(View.GONE);
        }
    }

    private void showFragment(Fragment fragment) {
        socketList.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout_task_config, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void openRemoteList(String token, String name) {
        if (name != null) {
            titleText.setText(name);
        }
        showFragment(TimerRemoteSelectFragment.newInstance());
    }

    /**
     * An air conditioner's key is saved with the right button, after its state is set; any other
     * remote's key makes the task when it is tapped.
     */
    @Override
    public void showRemoteKeys(Remote remote) {
        keyPicked = false;
        if (RemoteManager.getInstance().isAirRemote(remote)) {
            showFragment(SelectMulAirIrKeyFragment.newInstance(JSON.toJSONString(remote), null));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            showFragment(RemoteSelectFragment.newInstance(JSON.toJSONString(remote)));
        }
    }

    @Override
    public void showRfDevice(RfDevice device) {
        titleText.setText(device.getModel());
        showFragment(RfDeviceSelectFragment.newInstance(JSON.toJSONString(device)));
    }

    /**
     * A socket: power or USB on or off, posted as event 32112 (command, power).
     */
    @Override
    public void showScenePage() {
        final int[][] actions = {{CMD_POWER, 1}, {CMD_POWER, 0}, {CMD_USB, 1}, {CMD_USB, 0}};
        String[] names = {getString(R.string.socket_power_on), getString(R.string.socket_power_off),
                getString(R.string.socket_usb_on), getString(R.string.socket_usb_off)};
        socketList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        socketList.setVisibility(View.VISIBLE);
        socketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new Event(32112, actions[position][0], actions[position][1]).send();
            }
        });
    }

    @Override
    public void closePage() {
        finish();
    }

    /**
     * The presenter presses the power key on the state it gets, which flips its power; so it gets
     * the state as it is before that press.
     */
    @Override
    public void onKeySelected(RemoteKey keyInfo, AirState airState) {
        keyPicked = keyInfo != null;
        if (airState != null) {
            airState.setPower(airState.getPower() == PowerState.POWER_OFF ? PowerState.POWER_ON : PowerState.POWER_OFF);
        }
        presenter.setRemoteAndState(keyInfo, airState);
    }
}
