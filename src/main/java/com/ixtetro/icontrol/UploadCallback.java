/*
 * Handles the upload result for the plug at the task's index. Code 10000 marks it uploaded with
 * load state 1, and any other code marks it not uploaded with load state -1. The plug is then
 * stored through WifiPlugManager, the handler gets message 22, and the activity continues
 * uploading from nextIndex, so one failure does not stop the sequence.
 */
package com.ixtetro.icontrol;

import com.ixtetro.network.service.PlugNetworkCallbacks;
import com.ixtetro.wifi.plug.PlugEntity;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

class UploadCallback
implements PlugNetworkCallbacks.UploadListener {
    final UploadTask uploadTask;

    UploadCallback(UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public void onUploadResult(int resultCode) {
        if (resultCode == 10000) {
            ((PlugEntity)this.uploadTask.plugs.get(this.uploadTask.index)).setUpload(true);
            ((PlugEntity)this.uploadTask.plugs.get(this.uploadTask.index)).setLoadState(1);
        } else {
            ((PlugEntity)this.uploadTask.plugs.get(this.uploadTask.index)).setUpload(false);
            ((PlugEntity)this.uploadTask.plugs.get(this.uploadTask.index)).setLoadState(-1);
        }
        WifiPlugManager.getInstance().updatePlug((WifiPlug)this.uploadTask.plugs.get(this.uploadTask.index));
        this.uploadTask.activity.handler.sendMessage(this.uploadTask.activity.handler.obtainMessage(22));
        this.uploadTask.activity.uploadSocketStates(this.uploadTask.plugs, this.uploadTask.nextIndex);
    }
}
