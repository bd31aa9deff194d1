package com.elnotra.irhelp;

import com.elnotra.app.IControlApplication;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.client.impl.TestClient;
import com.ixtetro.remote.entity.Remote;

import app.callback.RemoteCallback;
import app.callback.RemoteListener;
import model.HelpPublishRequest;

/**
 * The help-request calls of the want-a-remote screens, through TestClient: publish a request,
 * list the open ones, load one with its answers, answer it with a remote, add gold sand to its
 * reward and tell whether an answer worked. Results come on the main thread with the server's
 * code (0 success, 10001 too little gold sand).
 */
public class IrHelpService {

    /** sortType of loadHelpList: newest first; any other sorts by the reward. */
    public static final int SORT_BY_TIME = 1;

    private static TestClient client() {
        return new TestClient(IControlApplication.getAppContext());
    }

    private static long userId() {
        com.ixtetro.remote.entity.UserInfo user = com.ixtetro.client.impl.LoginClient.getUserInfo(IControlApplication.getAppContext());
        return user == null ? 0 : user.getId();
    }

    /**
     * One page (0 first) of the open requests of other users.
     */
    public static void loadHelpList(RemoteListener.ListingListener listener, int page, int sortType) {
        client().listHelps(page, userId(), sortType != SORT_BY_TIME, listener);
    }

    /**
     * The request with its answers.
     */
    public static void loadHelpDetail(long helpId, RemoteListener.RemoteInfoListener listener) {
        client().fetchRemoteInfo(helpId, listener);
    }

    public static void loadHelpInfo(long helpId, RemoteListener.RemoteInfoListener listener) {
        client().fetchRemoteInfo(helpId, listener);
    }

    /**
     * The user's own requests with their answers.
     */
    public static void loadHelpItems(long userId, RemoteListener.RemoteItemsListener listener) {
        client().notifyRemoteItems(userId, listener);
    }

    public static void publishHelpRequest(HelpPublishRequest request, RemoteListener.TimedListener listener) {
        client().sendHelp(request, listener);
    }

    /**
     * Library remotes of the type and brand whose model or name contain the text.
     */
    public static void searchRemotes(int applianceType, long brandId, String model, RemoteListener.RemoteBatchListener listener) {
        client().sendBatch(applianceType, brandId, model, listener);
    }

    /**
     * Moves gold sand of the user to the request's reward; from names the screen it was done on.
     */
    public static void addReward(long userId, long helpId, int sand, String from, RemoteListener.PairListener listener) {
        client().rewardHelp(userId, helpId, sand, from, listener);
    }

    public static void addGold(long userId, long helpId, int sand, String from, RemoteListener.PairListener listener) {
        client().rewardHelp(userId, helpId, sand, from, listener);
    }

    /**
     * Answers the request with a remote of the user: the remote is stored on the server first (a
     * DIY remote may be only on the phone), then given as the answer; one already on the server is
     * given as it is.
     */
    public static void uploadRemote(final long userId, final long helpId, Remote remote, final RemoteListener.ResetListener listener) {
        if (remote.isUploaded()) {
            client().resetRemote(userId, helpId, remote.getId(), "", listener);
            return;
        }
        new RemoteClient(IControlApplication.getAppContext()).uploadRemote(remote, new RemoteCallback.RemoteLoadCallback() {
            @Override
            public void onLoaded(int code, Remote stored) {
                if (code != 0 || stored == null) {
                    listener.onReset(code == 0 ? -1 : code);
                    return;
                }
                client().resetRemote(userId, helpId, stored.getId(), "", listener);
            }
        });
    }

    /**
     * Tells whether the answer worked for the asker; keep means the asker takes the remote.
     */
    public static void answerResponse(long userId, long helpId, long responseId, boolean keep, RemoteListener.FailureListener listener) {
        client().requestTest(userId, helpId, responseId, keep, listener);
    }
}
