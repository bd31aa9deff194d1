/*
 * Holds MallAccountListener, which reuses DeviceCallback's score-loaded listener unchanged.
 */
package callback;

import app.callback.DeviceCallback;

public interface MallCallback {

    /**
     * Same callback as DeviceCallback.OnScoreLoadedListener.
     */
    interface MallAccountListener extends DeviceCallback.OnScoreLoadedListener {
    }
}
