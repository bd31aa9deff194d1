/*
 * Handles the status reply for the one plug that a PlugStateTask queried, writing the reply into
 * that plug's entry in the shared list. It then signals the activity's handler and asks the
 * activity to sync from the next index. The plug is found again through the task's list and index,
 * so that position must still hold the same plug when the reply arrives.
 */
package com.ixtetro.icontrol;

import com.elnotra.app.IControlApplication;
import com.tiaqiaa.plug.PlugCallbacks;
import com.ixtetro.wifi.plug.PlugEntity;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

class PlugStateCallback
extends PlugCallbacks.OnPlugStatusListener {
    final PlugStateTask plugStateTask;

    PlugStateCallback(PlugStateTask plugStateTask) {
        this.plugStateTask = plugStateTask;
    }

    @Override
    public void onQueryResult(int resultCode, boolean power, boolean hasUsb, boolean hasWifi) {
        // Only result code 0 counts as success. On success the booleans are stored as 1 or 0 and
        // state 1 is set. Any other code sets state 0 and leaves the earlier flags untouched.
        if (resultCode == 0) {
            ((PlugEntity)this.plugStateTask.plugs.get(this.plugStateTask.index)).setPower(power ? 1 : 0);
            ((PlugEntity)this.plugStateTask.plugs.get(this.plugStateTask.index)).setUsb(hasUsb ? 1 : 0);
            ((PlugEntity)this.plugStateTask.plugs.get(this.plugStateTask.index)).setWifi(hasWifi ? 1 : 0);
            ((PlugEntity)this.plugStateTask.plugs.get(this.plugStateTask.index)).setState(1);
            // Saved only on success, so a failed query does not overwrite the stored plug state.
            WifiPlugManager.savePlugState((WifiPlug)this.plugStateTask.plugs.get(this.plugStateTask.index), IControlApplication.getAppContext());
        } else {
            ((PlugEntity)this.plugStateTask.plugs.get(this.plugStateTask.index)).setState(0);
        }
        if (this.plugStateTask.activity.handler != null) {
            this.plugStateTask.activity.handler.sendMessage(this.plugStateTask.activity.handler.obtainMessage(22));
        }
        // Called after either outcome, so one failed plug does not halt the sync of the remaining
        // ones.
        this.plugStateTask.activity.startSocketSync(this.plugStateTask.token, this.plugStateTask.plugs, this.plugStateTask.nextIndex);
    }
}
