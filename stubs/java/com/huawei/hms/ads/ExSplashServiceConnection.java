/*
 * Stand-in for Huawei HMS Ads' ExSplashServiceConnection (ads are a host service here).
 * The binding is accepted and nothing is loaded: connecting and disconnecting do nothing.
 */
package com.huawei.hms.ads;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ExSplashServiceConnection implements ServiceConnection {

    public ExSplashServiceConnection(Context context) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
