package app.callback;

import com.ixtetro.remote.entity.Remote;
import model.HelpItem;
import model.HelpPublishRequest;

import java.util.List;

public interface RemoteListener {

    interface RemoteResultListener extends BaseCallback.StatusCode {

        void onRemoteResult(int code, int count, double score, List<Remote> remotes);
    }

    interface RemoteBatchListener extends BaseCallback.StatusCode {

        void onRemoteBatch(int code, List<Remote> remotes);
    }

    interface PairListener extends BaseCallback.StatusCode {

        int PAIR_CODE = 10001;

        void onPair(int code, int value);
    }

    interface TimedListener extends BaseCallback.StatusCode {

        int TIMED_CODE = 10101;

        void onTimed(int code, int value, long time);
    }

    interface RemoteItemsListener extends BaseCallback.StatusCode {

        void onRemoteItems(int code, List<HelpItem> items);
    }

    interface FailureListener extends BaseCallback.StatusCode {

        void onFailure(int code);

    }

    interface ListingListener extends BaseCallback.StatusCode {

        void onListing(int code, List<model.ApplianceInfo> appliances);

    }

    interface ResetListener extends BaseCallback.StatusCode {

        void onReset(int code);
    }

    interface RemoteInfoListener extends BaseCallback.StatusCode {

        void onRemoteInfo(int code, HelpItem item);
    }

    interface NameListener extends BaseCallback.StatusCode {

        void onName(int code, String name);
    }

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
