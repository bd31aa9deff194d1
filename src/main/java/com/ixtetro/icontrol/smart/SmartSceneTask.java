package com.ixtetro.icontrol.smart;

import com.ixtetro.smartscene.data.SmartSceneData;

/**
 * Run after the user changed (a login): the smart scenes are read again for the new user, or,
 * with reload false, the old user's scenes are dropped.
 */
public class SmartSceneTask implements Runnable {

    private final boolean reload;

    public SmartSceneTask(boolean reload) {
        this.reload = reload;
    }

    @Override
    public void run() {
        if (reload) {
            SmartSceneData.getInstance().reload();
        } else {
            SmartSceneData.getInstance().clearScenes();
        }
    }
}
