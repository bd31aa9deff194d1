/*
 * Callback types for TV guide requests, each extending BaseCallback.StatusCode and taking the int
 * result code as its first argument; the ones that load data pass that data after the code.
 */
package app.callback;

import com.ixtetro.tv.entity.EpgProvider;
import com.ixtetro.tv.entity.EpgProvider2;
import com.ixtetro.tv.entity.ProviderNumsResult;
import com.ixtetro.tv.entity.TvSettingsInfo;

import java.util.List;

/**
 * TV guide results: providers of a city, their channel counts, channel configs and TV settings.
 */
public interface TvListener {

    /**
     * ChannelCallback and ChannelUpdateListener both carry only the code but are distinct types
     * with different method names, so one object can implement both with separate handlers.
     */
    interface ChannelCallback extends BaseCallback.StatusCode {
        void onEpgRemoteUpdated(final int code);
    }

    interface ChannelUpdateListener extends BaseCallback.StatusCode {
        void onChannelConfigUpdated(final int code);
    }

    /**
     * ChannelNumsListener and ProviderNumsListener deliver the same result but are distinct
     * types.
     */
    interface ChannelNumsListener extends BaseCallback.StatusCode {
        void onChannelNumsLoaded(final int code, final ProviderNumsResult result);
    }

    interface ProviderNumsListener extends BaseCallback.StatusCode {
        void onProviderNums(final int code, final ProviderNumsResult result);
    }

    /**
     * Hands over the same EpgProvider list type as ProvidersCallback, under the method name
     * onLoaded.
     */
    interface ProviderRemotesListener extends BaseCallback.StatusCode {
        void onLoaded(final int code, final List<EpgProvider> providers);
    }

    /**
     * ProvidersCallback lists EpgProvider, ProvidersListener EpgProvider2.
     */
    interface ProvidersCallback extends BaseCallback.StatusCode {
        void onProvidersLoaded(final int code, final List<EpgProvider> providers);
    }

    interface ProvidersListener extends BaseCallback.StatusCode {
        void onProvidersLoaded(final int code, final List<EpgProvider2> providers);
    }

    /**
     * Delivers the TV settings together with the code.
     */
    interface TvSettingsListener extends BaseCallback.StatusCode {
        void onSettingsResult(final int code, final TvSettingsInfo settings);
    }
}
