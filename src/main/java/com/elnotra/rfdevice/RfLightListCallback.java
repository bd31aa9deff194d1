/*
 * Callback that gets a result code and a list of lights.
 */
package com.elnotra.rfdevice;

import java.util.List;

public interface RfLightListCallback {
    /**
     * 加载成功或错误
     * @param lights
     */
    public void onLightsLoaded(int result,List<RfLightDevice> lights);
}
