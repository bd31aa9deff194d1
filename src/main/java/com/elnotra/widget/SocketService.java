package com.elnotra.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elnotra.util.PinyinUtil;
import com.elnotra.util.UserDataManager;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.socket.ubang.PlugConnectTask;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.List;

/**
 * Runs while Wi-Fi plugs are shown so that their states keep being followed (started with the
 * action ACTION_SOCKET_STATUS by the plug list); the main screen stops it when it closes.
 */
public class SocketService extends Service {

    private static final String TAG = "SocketService";

    public static final String ACTION_SOCKET_STATUS = "com.elnotra.socket.status";

    private static volatile boolean running;

    /**
     * Whether the service was started and not stopped since.
     */
    public static boolean isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SOCKET_STATUS.equals(intent.getAction())) {
            running = true;
            Logger.d(TAG, "onStartCommand......following the plug states");
            // each plug of the phone is connected in the background and tells its info and state
            UserInfo user = UserDataManager.getInstance().getLoginUser();
            List<WifiPlug> plugs = WifiPlugManager.getInstance().getAllPlugs();
            if (user != null && plugs != null) {
                for (WifiPlug plug : plugs) {
                    PinyinUtil.getInstance().execute(new PlugConnectTask(user.getToken(), plug));
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }
}
