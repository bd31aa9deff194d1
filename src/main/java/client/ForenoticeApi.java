/*
 * Holds the callback that delivers a list of TV guide programmes together with the int result
 * code.
 */
package client;

import com.ixtetro.tv.entity.Forenotice;

import java.util.List;

import app.callback.BaseCallback;

/**
 * The programmes of the TV guide.
 */
public interface ForenoticeApi {

    interface ForenoticeCallback extends BaseCallback.StatusCode {
        void onForenoticesResult(final int code, final List<Forenotice> forenotices);
    }
}
