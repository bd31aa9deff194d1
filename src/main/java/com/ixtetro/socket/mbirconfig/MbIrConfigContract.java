/*
 * Pairs a view, which shows per-slot labels, loading, progress, messages and the save button's
 * state, with a presenter that loads, assigns, stores and clears slots. MbIrConfigPresenter
 * implements the presenter and drives the view only through these calls.
 */
package com.ixtetro.socket.mbirconfig;

import android.content.Intent;

import com.ixtetro.plug.bean.PlugStatus;

/**
 * Configuring the IR keys stored on a multi-button plug.
 */
public interface MbIrConfigContract {

    interface MbIrConfigView {
        void showPlugStatus(PlugStatus plugStatus);

        void resetStatusLabels();

        void showLoadingState(boolean loading);

        void showProgress(String title);

        void showMessage(String message);

        void setRightButtonEnabled(boolean enabled);

        void onConfigSuccess();
    }

    interface Presenter {
        void loadConfig();

        void clearAll();

        void commitConfig();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
