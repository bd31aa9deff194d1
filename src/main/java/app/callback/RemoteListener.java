package app.callback;

import com.ixtetro.remote.entity.Remote;
import model.HelpItem;
import model.HelpPublishRequest;

import java.util.List;

public interface RemoteListener {

    interface RemoteResultListener extends BaseCallback.StatusCode {

        void onRemoteResult(int code, int count, double score, List<Remote> remotes);
    }

    /**
     * The screens override onRemotesLoaded; onRemoteBatch hands the result over to it.
     */
    interface RemoteBatchListener extends BaseCallback.StatusCode {

        default void onRemoteBatch(int code, List<Remote> remotes) {
            onRemotesLoaded(code, remotes);
        }

        void onRemotesLoaded(int code, List<Remote> remotes);
    }

    /**
     * The screens know this result under several names (onPairResult, onRewarded); onPair hands it
     * down that chain, so any one of them may be overridden.
     */
    interface PairListener extends BaseCallback.StatusCode {

        int PAIR_CODE = 10001;

        default void onPair(int code, int value) {
            onPairResult(code, value);
        }

        default void onPairResult(int code, int value) {
            onRewarded(code, value);
        }

        default void onRewarded(int code, int value) {
        }
    }

    /**
     * The screens override onPublished; onTimed hands the result over to it.
     */
    interface TimedListener extends BaseCallback.StatusCode {

        int TIMED_CODE = 10101;

        default void onTimed(int code, int value, long time) {
            onPublished(code, value, time);
        }

        void onPublished(int code, int value, long time);
    }

    /**
     * The screens override onHelpItemsLoaded; onRemoteItems hands the result over to it.
     */
    interface RemoteItemsListener extends BaseCallback.StatusCode {

        default void onRemoteItems(int code, List<HelpItem> items) {
            onHelpItemsLoaded(code, items);
        }

        void onHelpItemsLoaded(int code, List<HelpItem> items);
    }

    /**
     * The screens override onResult; onFailure hands the result over to it.
     */
    interface FailureListener extends BaseCallback.StatusCode {

        default void onFailure(int code) {
            onResult(code);
        }

        void onResult(int code);

    }

    /**
     * The screens override onListLoaded; onListing hands the result over to it.
     */
    interface ListingListener extends BaseCallback.StatusCode {

        default void onListing(int code, List<model.ApplianceInfo> appliances) {
            onListLoaded(code, appliances);
        }

        void onListLoaded(int code, List<model.ApplianceInfo> appliances);

    }

    /**
     * The screens override onResetResult; onReset hands the result over to it.
     */
    interface ResetListener extends BaseCallback.StatusCode {

        default void onReset(int code) {
            onResetResult(code);
        }

        void onResetResult(int code);
    }

    /**
     * The screens know this result under several names (onInfoLoaded, onHelpInfoResult);
     * onRemoteInfo hands it down that chain, so any one of them may be overridden.
     */
    interface RemoteInfoListener extends BaseCallback.StatusCode {

        default void onRemoteInfo(int code, HelpItem item) {
            onInfoLoaded(code, item);
        }

        default void onInfoLoaded(int code, HelpItem item) {
            onHelpInfoResult(code, item);
        }

        default void onHelpInfoResult(int code, HelpItem item) {
        }
    }

    /**
     * The screens know this result under several names (onUploadResult, onNameResult, onResult);
     * onName hands it down that chain, so any one of them may be overridden.
     */
    interface NameListener extends BaseCallback.StatusCode {

        default void onName(int code, String name) {
            onUploadResult(code, name);
        }

        default void onUploadResult(int code, String name) {
            onNameResult(code, name);
        }

        default void onNameResult(int code, String name) {
            onResult(code, name);
        }

        default void onResult(int code, String name) {
        }
    }

    /**
     * A help request with its answers, for callers that pass a lambda.
     */
    interface HelpItemCallback extends BaseCallback.StatusCode {

        void onHelpItem(int code, HelpItem item);
    }

    void getHelpItem(long helpId, HelpItemCallback callback);

    void rewardHelp(long userId, long helpId, int sand, String from, PairListener listener);

    void commitHelpRemote(long userId, long helpId, String remoteId, String from, FailureListener listener);

    void requestTest(long userId, long helpId, long responseId, boolean keep, FailureListener listener);

    void reportFailure(long first, long second, long third, boolean flag, FailureListener listener);

    void sendBatch(int type, long id, String value, RemoteBatchListener listener);

    void listRemotes(int type, int page, long id, String value, ListingListener listener);

    void notifyRemoteItems(long id, RemoteItemsListener listener);

    void resetRemote(long first, long second, String key, String value, ResetListener listener);

    void notifyPair(long first, long second, int type, String value, PairListener listener);

    void fetchRemoteResult(long id, RemoteResultListener listener);

    void sendHelp(HelpPublishRequest request, TimedListener listener);

    void fetchRemoteInfo(long id, RemoteInfoListener listener);

}
