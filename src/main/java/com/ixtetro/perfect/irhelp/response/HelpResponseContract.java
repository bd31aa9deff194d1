/*
 * Pairs the help-response view with its presenter. The presenter loads, rewards and commits
 * against a help item and reports back only through the view's progress, toast, dialog and
 * navigation calls.
 */
package com.ixtetro.perfect.irhelp.response;

import com.elnotra.app.Event;
import com.ixtetro.remote.entity.Remote;

import model.ApplianceInfo;
import model.HelpItem;

public interface HelpResponseContract {

    interface HelpResponseView {

        void dismissRewardDialog();

        /**
         * The code is passed through to the gold-sand error dialog; the presenter passes 0.
         */
        void showErrorMessage(int error_code);

        void showNoIrDialog();

        void openDiyStep(ApplianceInfo applianceInfo);

        void showRewardDialog(HelpItem helpItem);

        void showToast(String text);

        void showProgress();

        void dismissProgress();

        void finishAfterAdd(Remote remote);

        void showHelpResponse(HelpItem helpResponse);
    }

    interface HelpResponsePresenter {

        void syncRewardState();

        void showRewardDialog();

        void loadHelpInfo();

        void startDiy();

        void submitReward(long helpId, int goldSand);

        void onEventMainThread(Event event);
    }
}
