/*
 * Drives the help-response screen for an OtherResponseActivity view. The constructor takes the
 * help item from one of three intent extras, shows and/or fetches it, and then fetches the user's
 * gold-sand balance. Reward submission and remote commits go through the TestClient held as a
 * RemoteListener, and their results come back to the view as progress, toasts and dialogs. An
 * event of type 301 carries a Remote, which is uploaded first if needed, linked to the help item,
 * and then ends the screen. helpResponse is the shared state, and each successful load replaces
 * it.
 */
package com.ixtetro.perfect.irhelp.response;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.ActivityTracker;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.util.UserDataManager;
import com.ixtetro.client.impl.OrderClient;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.client.impl.TestClient;
import com.ixtetro.icontrol.R;
import com.ixtetro.perfect.irhelp.response.other.OtherResponseActivity;
import com.ixtetro.remote.entity.Remote;

import app.callback.DeviceCallback;
import app.callback.RemoteListener;

import model.ApplianceInfo;
import model.HelpItem;

public class HelpResponsePresenterImpl implements HelpResponseContract.HelpResponsePresenter {

    HelpResponseContract.HelpResponseView view;
    HelpItem helpResponse;

    RemoteListener helpClient;
    OrderClient userClient;

    /**
     * Last balance loaded by syncRewardState; it stays 0 until a load succeeds.
     */
    int rewardGold = 0;

    public HelpResponsePresenterImpl(HelpResponseContract.HelpResponseView view, Intent intent) {
        this.view = view;

        String helpInfo = intent.getStringExtra(OtherResponseActivity.EXTRA_IRHELP_INFO);
        String helpResponseString = intent.getStringExtra("intent_param_response");
        String helpId = intent.getStringExtra("intent_param_irhelpe_id");

        helpClient = new TestClient(IControlApplication.getAppContext());
        userClient = new OrderClient(IControlApplication.getAppContext());
        // Extras are checked in order: appliance-info JSON, then full item JSON, then bare id. The
        // info case shows a partial item at once and reloads the full one by its id. The JSON case
        // is shown as is with no request. The id case shows nothing until the load returns. With
        // none of them, helpResponse stays null and loadHelpInfo does nothing.
        if (helpInfo != null) {

            helpResponse = new HelpItem();
            ApplianceInfo applianceInfo = JSON.parseObject(helpInfo, ApplianceInfo.class);
            helpResponse.setHelpInfo(applianceInfo);

            view.showHelpResponse(helpResponse);

            loadHelpInfo();
        } else if (helpResponseString != null) {
            helpResponse = JSON.parseObject(helpResponseString, HelpItem.class);
            view.showHelpResponse(helpResponse);

        } else if (helpId != null) {
            helpResponse = new HelpItem();
            ApplianceInfo applianceInfo = new ApplianceInfo();
            // Long.valueOf throws NumberFormatException if the id extra is not a decimal number.
            applianceInfo.setId(Long.valueOf(helpId));
            helpResponse.setHelpInfo(applianceInfo);

            loadHelpInfo();
        }

        // Runs in every branch, even when no help item could be built.
        syncRewardState();
    }

    /**
     * 获取金沙信息
     */
    @Override
    public void syncRewardState() {
        // Reads the current user's id, so a current user must exist whenever this runs.
        userClient.getGoldSand(UserDataManager.getInstance().getCurrentUser().getId(), new DeviceCallback.StatsCallback() {
            @Override
            public void onGoldSandLoaded(int code, int goldSand) {
                // On a non-zero code the previous balance and stored index are left as they were.
                if (code == 0) {
                    rewardGold = goldSand;
                    UserDataManager.getInstance().setCurrentIndex(rewardGold);
                }
            }
        });
    }

    @Override
    public void showRewardDialog() {
        view.showRewardDialog(helpResponse);
    }

    @Override
    public void loadHelpInfo() {
        // Null only when the constructor found none of the three extras.
        if (helpResponse == null) {
            return;
        }
        view.showProgress();
        // The callback dismisses progress in both outcomes. On success it replaces helpResponse,
        // so later startDiy and commit calls use the fresh item.
        helpClient.getHelpItem(helpResponse.getHelpInfo().getId(), (code, data) -> {
            view.dismissProgress();
            if (code == 0 && data != null) {
                helpResponse = data;
                view.showHelpResponse(helpResponse);
            } else {
                view.showToast(IControlApplication.getAppContext().getString(R.string.load_failed));
            }
        });
    }

    @Override
    public void startDiy() {
        // Needs a non-null helpResponse; unlike loadHelpInfo, this method does not check for one.
        view.openDiyStep(helpResponse.getHelpInfo());
    }

    @Override
    public void submitReward(long helpId, int goldSand) {
        view.showProgress();
        // goldSand is the amount picked in the view's reward dialog, 20 or more in steps of 10.
        helpClient.rewardHelp(UserDataManager.getInstance().getCurrentUser().getId(), helpId, goldSand,
                ActivityTracker.getRequestParam(), new RemoteListener.PairListener() {
                    @Override
                    public void onRewarded(int responseCode, int rewardId) {
                        view.dismissProgress();
                        if (responseCode == 0) {
                            view.showToast(IControlApplication.getAppContext().getString(R.string.want_remote_add_reward_success));
                            view.dismissRewardDialog();
                            // 重载数据
                            loadHelpInfo();
                            // The reward spends gold sand, so the balance is fetched again after
                            // the item reloads.
                            syncRewardState();
                        } else if (responseCode == RemoteListener.PairListener.PAIR_CODE) {
                            view.dismissRewardDialog();
                            view.showErrorMessage(0);
                        } else {
                            view.showToast(IControlApplication.getAppContext().getString(R.string.want_remote_add_reward_fail));
                        }
                    }
                });
    }

    @Override
    public void onEventMainThread(Event event) {

        // Only type 301 is handled and other events are ignored; its data must be a Remote or the
        // cast throws.
        if (event.getType() == 301) {
            view.showProgress();
            final Remote remote = (Remote) event.getData();

            // A remote not yet uploaded is uploaded first. Only on success is the local record
            // updated and the commit made; on failure progress closes with the commit-fail toast
            // and nothing is committed.
            if (!remote.isUploaded()) {
                new RemoteClient(
                        IControlApplication.getAppContext()).uploadRemote(remote, (i, r) -> {
                    if (i == 0) {
                        DbManager.getInstance().updateRemote(remote);
                        // Links the remote's id to the help item's id for the current user.
                        helpClient.commitHelpRemote(UserDataManager.getInstance().getCurrentUser().getId(),
                                helpResponse.getHelpInfo().getId(), remote.getId(),
                                ActivityTracker.getRequestParam(), responseCode -> {
                                    view.dismissProgress();
                                    if (responseCode == 0) {
                                        view.showToast(IControlApplication.getAppContext().getString(R.string.want_remote_add_commit_success, 0));
                                        // Event 61001 is posted before the view finishes, so
                                        // subscribers get it while this screen is still alive.
                                        new Event(61001).post();
                                        view.finishAfterAdd(remote);
                                    } else {
                                        view.showToast(IControlApplication.getAppContext().getString(R.string.want_remote_add_commit_fail, 0));
                                    }
                                });
                    } else {
                        view.dismissProgress();
                        view.showToast(IControlApplication.getAppContext().getString(R.string.want_remote_add_commit_fail, 0));
                    }
                });
            } else {
                // An already uploaded remote is committed directly, with the same success and
                // failure handling as the upload path.
                helpClient.commitHelpRemote(UserDataManager.getInstance().getCurrentUser().getId(),
                        helpResponse.getHelpInfo().getId(), remote.getId(),
                        ActivityTracker.getRequestParam(), responseCode -> {
                            view.dismissProgress();
                            if (responseCode == 0) {
                                view.showToast(IControlApplication.getAppContext().getString(R.string.want_remote_add_commit_success, 0));
                                new Event(61001).post();
                                view.finishAfterAdd(remote);
                            } else {
                                view.showToast(IControlApplication.getAppContext().getString(R.string.want_remote_add_commit_fail, 0));
                            }
                        });
            }
        }
    }
}
