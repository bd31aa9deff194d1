/*
 * Holds ProviderNumsCallback, a settings-side name for the provider channel-count listener.
 */
package api;

import app.callback.TvListener;

public interface SettingApi {

    /**
     * Same callback as TvListener.ProviderNumsListener.
     */
    interface ProviderNumsCallback extends TvListener.ProviderNumsListener {
    }
}
