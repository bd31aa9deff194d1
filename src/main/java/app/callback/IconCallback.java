package app.callback;

import com.ixtetro.icontrol.entity.DeviceConfig;
import com.ixtetro.icontrol.entity.RfSecurityEvent;

import java.util.List;

/**
 * Does not extend BaseCallback, but each listener extends BaseCallback.StatusCode.
 * saveDeviceConfig and saveRfEvent report only a status code.
 */
public interface IconCallback {

    void saveDeviceConfig(final DeviceConfig config, final ConfigSaveCallback callback);

    void fetchConfig(final String text, final FetchCallback callback);

    void saveRfEvent(final RfSecurityEvent event, final SaveCallback callback);

    void uploadIcon(final String text, final byte[] data, final int type, final RfEventsCallback callback);

    /**
     * The screens override onSecurityEventsLoaded; onRfEvents hands the result over to it.
     */
    interface RfEventsCallback extends BaseCallback.StatusCode {
        default void onRfEvents(final int code, final List<RfSecurityEvent> events) {
            onSecurityEventsLoaded(code, events);
        }

        void onSecurityEventsLoaded(final int code, final List<RfSecurityEvent> events);
    }

    interface SaveCallback extends BaseCallback.StatusCode {
        void onRfEventSaved(final int code);
    }

    /**
     * The screens override onFetched; onConfigFetched hands the result over to it.
     */
    interface FetchCallback extends BaseCallback.StatusCode {
        default void onConfigFetched(final int code, final DeviceConfig config) {
            onFetched(code, config);
        }

        void onFetched(final int code, final DeviceConfig config);
    }

    interface ConfigSaveCallback extends BaseCallback.StatusCode {
        void onConfigSaved(final int code);
    }

    /**
     * Reports only a status, like SaveCallback, but for the security settings.
     */
    interface SaveCallback2 extends BaseCallback.StatusCode {
        void onSaved(final int code);
    }
}
