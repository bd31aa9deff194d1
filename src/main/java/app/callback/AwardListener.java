/*
 * Declares award queries whose results come back through nested listeners, each receiving an int
 * code first and inheriting the StatusCode constants. Every request method returns void and takes
 * its listener last, so results reach the caller only through the callback.
 */
package app.callback;

import java.util.Date;
import java.util.List;

public interface AwardListener {

    interface PrizeListener extends BaseCallback.StatusCode {

        /**
         * Both prize codes lie outside STATUS_0 to STATUS_9, so a code compared against them
         * cannot match an inherited status constant.
         */
        int PRIZE_CODE_FIRST = 10001, PRIZE_CODE_SECOND = 10002;

        void onPrize(int code, com.ixtetro.award.entity.Prize prize);
    }

    interface CountListener extends BaseCallback.StatusCode {

        /**
         * 10101, like SCORE_CODE's 10201, differs from every inherited status value.
         */
        int COUNT_CODE = 10101;

        void onCountChanged(int code, int count);
    }

    interface ScoreListener extends BaseCallback.StatusCode {

        int SCORE_CODE = 10201;

        void onScoreChanged(int code, int score);
    }

    interface DetailListener extends BaseCallback.StatusCode {

        void onDetail(int code, com.ixtetro.award.entity.AwardDetail detail);
    }

    interface ListListener extends BaseCallback.StatusCode {

        void onList(int code, List<com.ixtetro.award.entity.AwardRecord> records);
    }

    interface ProgressListener extends BaseCallback.StatusCode {

        void onProgress(int code, com.ixtetro.award.entity.AwardProgress progress);
    }

    interface AwardsListener extends BaseCallback.StatusCode {

        void onAwards(int code, com.ixtetro.award.entity.AwardSummary summary);
    }

    interface ItemsListener extends BaseCallback.StatusCode {

        void onItems(int code, List<com.ixtetro.award.entity.AwardItem> items);
    }

    interface ErrorListener extends BaseCallback.StatusCode {

        void onError(int code);
    }
    void notifyScore(long id, ScoreListener listener);

    /**
     * Unlike the other notify methods, this one takes a Date alongside the id.
     */
    void notifyPrize(long id, Date date, PrizeListener listener);

    void notifyCount(long id, CountListener listener);

    /**
     * Same parameter list and listener as notifyCount, so callers choose between the two by name
     * only.
     */
    void notifyCountById(long id, CountListener listener);

    void notifyItems(long id, ItemsListener listener);

    /**
     * The only method taking a request object instead of an id; its ErrorListener carries just the
     * code, no payload.
     */
    void notifyAward(com.ixtetro.award.entity.AwardRequest request, ErrorListener listener);

    /**
     * Takes a pair of long bounds, start then end, instead of a single id.
     */
    void notifyRange(long start, long end, AwardsListener listener);

    void notifyDetail(long id, DetailListener listener);

    /**
     * notifyList and notifyProgress take nothing besides the listener.
     */
    void notifyList(ListListener listener);

    void notifyProgress(ProgressListener listener);
}
