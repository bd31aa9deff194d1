package com.ixtetro.smartscene.shortcut;

import android.app.IntentService;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.util.IrSender;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.plug.bean.PlugActionDesc;
import com.ixtetro.plug.bean.PlugActionInfo;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.smartscene.addscene.SmartSceneAddPresenter;
import com.ixtetro.smartscene.bean.SecurityStatus;
import com.ixtetro.smartscene.bean.SmartScene;
import com.ixtetro.smartscene.bean.SmartSceneTask;
import com.ixtetro.smartscene.data.SmartSceneData;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugApi;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;
import com.tiaqiaa.plug.PlugCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs one smart scene, by the id in the extra "scene_id" (the scene page and the home-screen
 * shortcuts start it): its tasks in order, IR codes (cmd 1202) through the plug that is the task's
 * driver (else through the current IR device), RF
 * packets (cmd 1208) through the Wi-Fi plug that drives them, the socket's power (cmd 1302) on its
 * plug, the security (cmd 110) on the user's U-bang gateways, pauses (cmd 1000) by waiting. The result goes out as event 32115
 * with the scene id and a code: 0 when every task was carried out, otherwise the code of the first
 * task that failed (-1 when the task can't be carried out from the phone).
 */
public class StartSmartSceneIntentService extends IntentService {

    public static final String EXTRA_SCENE_ID = "scene_id";
    public static final int EVENT_SCENE_RUN = 32115;

    private static final int CMD_IR = 1202;
    private static final int CMD_RF = 1208;
    private static final int CMD_DELAY = SmartSceneAddPresenter.CMD_DELAY;
    private static final int CMD_POWER = SmartSceneAddPresenter.CMD_POWER;
    private static final int CMD_SECURITY = SmartSceneAddPresenter.CMD_SECURITY;
    private static final int FAILED = -1;

    public StartSmartSceneIntentService() {
        super("StartSmartSceneIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int sceneId = intent.getIntExtra(EXTRA_SCENE_ID, 0);
        SmartScene scene = SmartSceneData.getInstance().findScene(sceneId);
        int result = FAILED;
        if (scene != null && scene.getTasks() != null) {
            result = 0;
            for (SmartSceneTask task : scene.getTasks()) {
                int code = runTask(task);
                if (code != 0 && result == 0) {
                    result = code;
                }
            }
        }
        new Event(EVENT_SCENE_RUN, sceneId, result).send();
    }

    private int runTask(SmartSceneTask task) {
        switch (task.getCmd()) {
            case CMD_IR:
                return sendIr(task);
            case CMD_RF:
                return sendRf(task);
            case CMD_DELAY:
                return pause(task);
            case CMD_POWER:
                return setPower(task);
            case CMD_SECURITY:
                return setSecurity(task);
            default:
                return FAILED;
        }
    }

    private int pause(SmartSceneTask task) {
        int seconds = task.getData() instanceof Number ? ((Number) task.getData()).intValue() : 0;
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            return FAILED;
        }
        return 0;
    }

    private int sendIr(SmartSceneTask task) {
        List<PlugActionInfo> actions = JSON.parseArray(JSON.toJSONString(task.getData()), PlugActionInfo.class);
        if (actions == null || actions.isEmpty()) {
            return FAILED;
        }
        WifiPlug plug = WifiPlugManager.getInstance().findWifiPlug(task.getDriver());
        UserInfo user = LoginClient.getUserInfo(this);
        if (plug != null && user != null) {
            WifiPlugApi api = WifiPlugApi.create(user.getToken(), plug, getApplicationContext());
            for (PlugActionInfo action : actions) {
                Answer answer = new Answer();
                api.sendIr(action.getFreq(), action.getWave(), answer);
                int code = answer.await();
                if (code != 0) {
                    return code;
                }
            }
            return 0;
        }
        List<InfraredCode> codes = new ArrayList<InfraredCode>();
        for (PlugActionInfo action : actions) {
            InfraredCode code = new InfraredCode();
            code.setFreq(action.getFreq());
            code.setData(action.getWave());
            codes.add(code);
        }
        IrSender.getInstance().sendVolumeCodes(codes);
        return 0;
    }

    /**
     * Each packet goes through the plug whose token is the task's driver; waits for the plug's
     * answer to each.
     */
    private int sendRf(SmartSceneTask task) {
        List<PlugActionDesc> packets = JSON.parseArray(JSON.toJSONString(task.getData()), PlugActionDesc.class);
        WifiPlug plug = WifiPlugManager.getInstance().findWifiPlug(task.getDriver());
        UserInfo user = LoginClient.getUserInfo(this);
        if (packets == null || packets.isEmpty() || plug == null || user == null) {
            return FAILED;
        }
        WifiPlugApi api = WifiPlugApi.create(user.getToken(), plug, getApplicationContext());
        for (PlugActionDesc packet : packets) {
            Answer answer = new Answer();
            api.sendRfCommand(task.getDevice_type(), packet.getPckt(), 0, null, answer);
            int code = answer.await();
            if (code != 0) {
                return code;
            }
        }
        return 0;
    }

    /**
     * The socket of the plug whose token is the task's driver goes on (data 1) or off.
     */
    private int setPower(SmartSceneTask task) {
        WifiPlug plug = WifiPlugManager.getInstance().findWifiPlug(task.getDriver());
        UserInfo user = LoginClient.getUserInfo(this);
        if (!(task.getData() instanceof Number) || plug == null || user == null) {
            return FAILED;
        }
        Answer answer = new Answer();
        WifiPlugApi.create(user.getToken(), plug, getApplicationContext()).setPower(((Number) task.getData()).intValue() == 1, answer);
        return answer.await();
    }

    /**
     * Every U-bang gateway of the user takes the task's security state.
     */
    private int setSecurity(SmartSceneTask task) {
        SecurityStatus status = JSON.parseObject(JSON.toJSONString(task.getData()), SecurityStatus.class);
        List<WifiPlug> gateways = WifiPlugManager.getInstance().getPlugs(2);
        UserInfo user = LoginClient.getUserInfo(this);
        if (status == null || gateways.isEmpty() || user == null) {
            return FAILED;
        }
        for (WifiPlug gateway : gateways) {
            Answer answer = new Answer();
            WifiPlugApi.create(user.getToken(), gateway, getApplicationContext()).setSecurity(status.getType(), answer);
            int code = answer.await();
            if (code != 0) {
                return code;
            }
        }
        return 0;
    }

    /**
     * The plug's answer to one command, waited for at most 10 seconds.
     */
    private static class Answer implements PlugCallbacks.Callback {
        private final CountDownLatch done = new CountDownLatch(1);
        private int code = FAILED;

        @Override
        public void onOperationResult(int code) {
            this.code = code;
            done.countDown();
        }

        int await() {
            try {
                done.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return FAILED;
            }
            return code;
        }
    }
}
