/*
 * Declares requests that return void and report through listener arguments, along with the nested
 * listeners they use, each extending BaseCallback.StatusCode. Each listener method except
 * onBoolFlag receives a status code first.
 */
package app.callback;

import com.ixtetro.support.entity.AdEntity;
import com.ixtetro.support.entity.BrandAd;
import com.ixtetro.support.entity.SupportItem;

import java.util.List;

public interface SupportCallback {

    void fetchCodeId(final String text, final int type, final LongIdResult callback);

    void loadSupportItems(final long id, final SupportItemListResult callback);

    /**
     * checkFlag and updateFlag share BoolFlagResult, whose onBoolFlag passes only the boolean and
     * no status code.
     */
    void checkFlag(final long id, final BoolFlagResult callback);

    void queryCode(final String text, final long id, final CodeResult callback);

    void loadIntegerList(final IntegerListResult callback);

    void updateFlag(final long id, final BoolFlagResult callback);

    void loadAds(final AdListResult callback);

    interface BoolFlagResult extends BaseCallback.StatusCode {
        void onBoolFlag(final boolean flag);
    }

    interface SupportItemListResult extends BaseCallback.StatusCode {
        void onSupportItems(final int code, final List<SupportItem> items);
    }

    interface AdListResult extends BaseCallback.StatusCode {
        void onAds(final int code, final List<AdEntity> ads);
    }

    interface IntegerListResult extends BaseCallback.StatusCode {
        void onIntegerList(final int code, final List<Integer> values);
    }

    interface CodeResult extends BaseCallback.StatusCode {
        /**
         * 20001 is declared only on CodeResult.
         */
        int CODE_20001 = 20001;

        void onCode(final int code);
    }

    interface LongIdResult extends BaseCallback.StatusCode {
        int CODE_10001 = 10001;

        /**
         * The id is a boxed Long, so it may be null and unboxing it can throw.
         */
        void onLongId(final int code, final Long id);
    }

    interface AdTipsListener extends BaseCallback.StatusCode {
        void onAdTips(final int code, final List<AdEntity> ads);
    }

    interface BrandAdListener extends BaseCallback.StatusCode {
        void onResult(final int code, final List<BrandAd> ads);
    }
}
