/*
 * Uploads the plug at index through PlugNetworkService, sending the current user's name and token
 * along with that plug's Wi-Fi SSID, Wi-Fi password and group. The list element is cast both to
 * PlugInfo and to PlugEntity, so it must be both. UploadCallback receives the result and carries
 * nextIndex onward.
 */
package com.ixtetro.icontrol;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.VariableManager;
import com.ixtetro.network.service.PlugNetworkService;
import com.ixtetro.plug.bean.PlugInfo;
import com.ixtetro.wifi.plug.PlugEntity;

import java.util.List;

class UploadTask
implements Runnable {
    final SceneRemoteSettingSyncActivity activity;
    final List plugs;
    final int index;
    final int nextIndex;

    UploadTask(SceneRemoteSettingSyncActivity activity, List plugs, int index, int nextIndex) {
        this.activity = activity;
        this.plugs = plugs;
        this.index = index;
        this.nextIndex = nextIndex;
    }

    @Override
    public void run() {
        new PlugNetworkService(IControlApplication.getAppContext()).uploadPlug((PlugInfo)this.plugs.get(this.index), VariableManager.getInstance().getCurrentUser().getName(), VariableManager.getInstance().getCurrentUser().getToken(), ((PlugEntity)this.plugs.get(this.index)).getWifissid(), ((PlugEntity)this.plugs.get(this.index)).getWifipassword(), ((PlugEntity)this.plugs.get(this.index)).getGroup(), new UploadCallback(this));
    }
}
