/*
 * Builds one scene task from the device action the user picked and posts it as an EVENT_TASK
 * Event. handleIntent parses a JSON TaskDevice from the intent and, by its type, tells the view to
 * open a remote list, show an RF device, show the scene page or close. onEventMainThread then
 * receives the chosen remote, key, RF command, socket power or security status and hands it to a
 * send method. Each send method builds a SmartSceneTask, sends the event and calls
 * finishActivities. The task field set by handleIntent must exist before the infrared, RF and
 * socket senders run, and sendInfraredCode also needs the remote stored by event 12006.
 */
package com.ixtetro.smartscene.irandkey;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDevice2;
import com.elnotra.rfdevice.RfDeviceFactory;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.util.IrSender;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.entity.remote.AcMode;
import com.elnotra.entity.remote.WindSpeed;
import com.ixtetro.icontrol.R;
import com.ixtetro.ircode.impl.ac_control;
import com.ixtetro.plug.bean.PlugActionInfo;
import com.ixtetro.plug.bean.PlugActionDesc;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.AirMode;
import com.ixtetro.remote.entity.PowerState;
import com.ixtetro.remote.entity.AirState;
import com.ixtetro.remote.entity.WindAmount;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.smartscene.addscene.SmartSceneAddPresenter;
import com.ixtetro.smartscene.bean.SecurityStatus;
import com.ixtetro.smartscene.bean.SmartSceneTask;
import com.ixtetro.smartscene.bean.TaskDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmartSceneIrAndKeyPresenter implements SmartSceneIrAndKeyContract.Presenter {

    /**
     * Set only by event 12006 and read by sendInfraredCode for codes, name, type and id.
     */
    Remote remote;
    /**
     * Replaced by a new SmartSceneTask at the start of every send method, so it only holds the
     * last task built.
     */
    SmartSceneTask command;
    SmartSceneIrAndKeyContract.View2 view;
    /**
     * Key and air state stored by setRemoteAndState and replayed by sendRemoteCommand.
     */
    RemoteKey category;
    AirState remoteState;
    /**
     * Set by selectRfDevice when an address matches; sendRfCommand reads its model and type.
     */
    RfDevice rfDevice;

    TaskDevice task;   //上个页面带过来的参数中的设备

    public SmartSceneIrAndKeyPresenter(SmartSceneIrAndKeyContract.View2 view) {
        this.view = view;
    }

    /**
     * type picks the power labels when it equals CMD_POWER and the USB labels otherwise; power 1
     * gives the "on" label and any other value the "off" label, e.g. CMD_POWER with 0 gives
     * socket_power_off, while the raw int is stored as data.
     */
    private void sendSocketPower(int type, int power)
    {
        command = new SmartSceneTask();
        command.setCmd(type);
        command.setDevice(task.getName());
        String desc;
        if (type == SmartSceneAddPresenter.CMD_POWER) {
            desc = power == 1 ? IControlApplication.getApp().getString(R.string.socket_power_on) : IControlApplication.getApp().getString(R.string.socket_power_off);
        } else {
            desc = power == 1 ? IControlApplication.getApp().getString(R.string.socket_usb_on) : IControlApplication.getApp().getString(R.string.socket_usb_off);

        }
        command.setDesc(desc);
        command.setData(power);
        command.setDriver(task.getToken());
        // Task types 4 and 5 map to driver type 2 and every other type to 0, e.g. type 1 gives 0;
        // the same rule is repeated in the other senders.
        int driverType = task.getType() == 5 || (task.getType() == 4) ?
                2 : 0;
        command.setDriver_type(driverType);
        Event event = new Event(SmartSceneAddPresenter.EVENT_TASK, command);
        event.send();
        IControlApplication.getApp().finishActivities();
    }

    /**
     * Without an air state the codes come from IrSender; with one they come from ac_control after
     * the power flag is flipped, and the flipped state feeds the description and remarks below.
     */
    private void sendInfraredCode(RemoteKey category, AirState remoteState)
    {
        command = new SmartSceneTask();
        List<InfraredCode> infraredCodes;
        StringBuilder str = new StringBuilder();   //存放描述

        List<PlugActionInfo> command_list = new ArrayList<>();
        command.setCmd(1202);

        if (remoteState == null) {
            IrSender sender = IrSender.getInstance();
            infraredCodes = sender.getInfraredCodes(remote, category);  //构造命令集
        } else {    //空调
            // Flips power on the same AirState object the caller passed, so a state arriving as
            // POWER_OFF produces codes, text and remarks for POWER_ON.
            if (remoteState.getPower() == PowerState.POWER_OFF) {
                remoteState.setPower(PowerState.POWER_ON);
            } else {
                remoteState.setPower(PowerState.POWER_OFF);
            }

            ac_control controller = new ac_control(IControlApplication.getAppContext());
            infraredCodes = controller.getInfraredCodes(remote, category, remoteState);
        }

        // With no codes the description stays empty and data is an empty list, yet the task is
        // still filled and sent below.
        if (infraredCodes != null && infraredCodes.size() > 0) {
            // Key types from -100 to -91 use the key's own name; any other type takes its name
            // from RemoteNameUtil.
            if (category.getType() >= -100 && category.getType() <= -91) {
                str.append(category.getName());
            } else {
                str.append(RemoteNameUtil.getKeyName(category.getType()));
                // Key type 800 with an air state gets an on or off suffix matching the already
                // flipped power.
                if (category.getType() == 800   //空调高级控制
                        && remoteState != null) {
                    if (remoteState.getPower() == PowerState.POWER_ON) {
                        str.append(IControlApplication.getAppContext().getString(R.string.air_advance_on_str));
                    } else {
                        str.append(IControlApplication.getAppContext().getString(R.string.air_advance_off_str));
                    }
                }
            }

            // Mode, temperature and wind are appended only when power is on; e.g. COOL at 26 gives
            // "<key> <mode> 26℃ <wind>", while other modes leave out the temperature.
            if (remoteState != null && remoteState.getPower() != null && remoteState.getPower() == PowerState.POWER_ON) {   //如果是空调  写出当前空调模式
                str.append(" " + AcMode.fromValue(remoteState.getMode().value()).getName(IControlApplication.getAppContext()));
                if (remoteState.getMode() == AirMode.HOT || remoteState.getMode() == AirMode.COOL) {
                    str.append(" " + remoteState.getTemp().value() + "℃");
                }
                str.append(" " + (remoteState.getWind_amount() == WindAmount.AUTO ? WindSpeed.auto.getName(IControlApplication.getAppContext()) :
                        WindSpeed.fromValue(remoteState.getWind_amount().value()).getName(IControlApplication.getAppContext())));
            }


            //组合执行命令集
            for (int i = 0; i < infraredCodes.size(); i++) {
                // Each infrared code becomes one PlugActionInfo with its frequency and wave, and
                // all of them share the same description text.
                PlugActionInfo plugAction = new PlugActionInfo();
                plugAction.setFreq(infraredCodes.get(i).getFreq());
                plugAction.setWave(infraredCodes.get(i).getData());
                plugAction.setDescription(str.toString());

                command_list.add(plugAction);   //用于存放执行命令
            }

            // Only air remotes get appliance type 2, the remote id and a JSON remark of power,
            // mode, temperature and wind, read after the toggle.
            if (RemoteManager.getInstance().isAirRemote(remote)) {  //如果是空调
                command.setAppliance_type(2);
                command.setRemote_id(remote.getId());
                com.ixtetro.smartscene.bean.AirStateRemark air = new com.ixtetro.smartscene.bean.AirStateRemark(remoteState.getPower().value(),
                        remoteState.getMode().value(), remoteState.getTemp().value(), remoteState.getWind_amount().value());
                command.setRemarks(JSON.toJSONString(air));   //制作json字符串
            }
        }

        // These fields are set whether or not any codes were found.
        command.setDevice(RemoteNameUtil.getRemoteName(remote));
        command.setData(command_list);
        command.setDriver(task.getToken());
        command.setDesc(str.toString());  //描述
        command.setDevice_type(remote.getType());
        int driverType = task.getType() == 5 || task.getType() == 4 ?
                2 : 0;
        command.setDriver_type(driverType);
        Event event = new Event(SmartSceneAddPresenter.EVENT_TASK, command);
        event.send();
        IControlApplication.getApp().finishActivities();
    }

    /**
     * Sends one PlugActionDesc whose packet RfDeviceFactory builds from cmd; device name and type
     * come from rfDevice, which selectRfDevice must have set.
     */
    private void sendRfCommand(RfDevice2 cmd) {
        command = new SmartSceneTask();
        command.setCmd(1208);
        List<PlugActionDesc> commands = new ArrayList<>();
        PlugActionDesc plugAction = new PlugActionDesc();

        plugAction.setPckt(RfDeviceFactory.buildPacket(cmd));
        commands.add(plugAction);
        command.setDevice(rfDevice.getModel());
        command.setDesc(cmd.getDesc());
        command.setData(commands);
        command.setDriver(task.getToken());
        int driverType = task.getType() == 5 ||
                (task.getType() == 4) ? 2 : 0;
        command.setDriver_type(driverType);
        command.setDevice_type(rfDevice.getType());
        Event event = new Event(SmartSceneAddPresenter.EVENT_TASK, command);
        event.send();
        IControlApplication.getApp().finishActivities();
    }

    /**
     * Security type 1, 0 and 2 map to on, off and custom labels, and any other type leaves the
     * description empty; the driver is an empty string and no driver type is set.
     */
    private void sendSecurityStatus(SecurityStatus securityStatus)     //布撤防
    {
        command = new SmartSceneTask();
        command.setCmd(SmartSceneAddPresenter.CMD_SECURITY);
        command.setData(securityStatus);

        int type = securityStatus.getType();
        String desc = "";
        if (type == 1) {
            desc = IControlApplication.getApp().getString(R.string.smartscene_security_on);
        } else if (type == 0) {
            desc = IControlApplication.getApp().getString(R.string.smartscene_security_off);
        } else if (type == 2) {
            desc = IControlApplication.getApp().getString(R.string.smartscene_security_custom);
        }

        command.setDesc(desc);
        command.setDevice(IControlApplication.getApp().getString(R.string.smartscene_security_response));
        command.setDriver("");
        Event event = new Event(SmartSceneAddPresenter.EVENT_TASK, command);
        event.send();
        IControlApplication.getApp().finishActivities();
    }

    @Override
    public void handleIntent(Intent intent) {

        // Without the extra, the method returns and task keeps its previous value.
        String task_device = intent.getStringExtra("intent_param_taskdevice");
        if (task_device != null) {
            task = JSON.parseObject(task_device, TaskDevice.class);
        } else {
            return;
        }

        // Type 4 goes only to the RF device lookup and skips the routing below.
        if (task.getType() == 4) {
            selectRfDevice(task);
            return;
        }
        // Type 1 opens the remote list unless its device type is 3; type 7 closes the page;
        // everything else, including type 1 with device type 3, shows the scene page.
        if (task.getType() == 1 && task.getDeviceType() != 3) {
            onDeviceSelected(task);
        } else if (task.getType() == 7) {
            finishPage();
        } else {
            onSceneSelected(task);
        }
    }

    @Override
    public void onDeviceSelected(TaskDevice device)
    {
        view.openRemoteList(device.getToken(), device.getName());
    }

    @Override
    public void finishPage() {
        view.closePage();
    }

    @Override
    public void sendRemoteCommand()     //表示发送指令
    {
        // Uses the key and state last stored by setRemoteAndState, not values from an event.
        sendInfraredCode(category, remoteState);
    }

    @Override
    public void selectRfDevice(TaskDevice task)
    {
        // Addresses are compared by byte content with Arrays.equals, and only the first match is
        // stored and shown; with no match or no devices the view gets nothing and rfDevice keeps
        // its old value.
        String token = task.getToken();
        byte[] address = task.getAddress();
        List<RfDevice> devices = RfDeviceManager.getInstance().getDevices(token);
        if (devices != null && devices.size() > 0) {
            for (RfDevice device : devices) {
                if (Arrays.equals(device.getAddress(), address)) {
                    rfDevice = device;
                    view.showRfDevice(device);
                    return;
                }
            }
        }
    }


    @Override
    public void setRemoteAndState(RemoteKey category_, AirState remoteState) {
        this.category = category_;
        this.remoteState = remoteState;
    }

    @Override
    public void onSceneSelected(TaskDevice device)
    {
        view.showScenePage();
    }

    @Override
    public void onEventMainThread(Event event) {
        // Dispatches by event id and casts the payloads: 12007 carries a RemoteKey and an
        // AirState, 32112 carries the command type and power as Integers, and unknown ids are
        // ignored.
        switch (event.getId()) {
            case 12006:
                // The remote is stored before the keys are shown, so a key event that comes after
                // it finds it set.
                remote = (Remote) event.getObject();
                view.showRemoteKeys((Remote) event.getObject());
                break;

            case 12007:
                sendInfraredCode((RemoteKey) event.getObject(), (AirState) event.getObject2());
                break;

            case 12010:
                sendRfCommand((RfDevice2) event.getObject());
                break;

            case 32112:
                sendSocketPower((Integer) (event.getObject()), (Integer) (event.getObject2()));
                break;

            case SmartSceneAddPresenter.EVENT_SECURITY:
                sendSecurityStatus((SecurityStatus) (event.getObject()));
                break;

            default:
                break;
        }
    }
}
