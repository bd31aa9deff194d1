package com.elnotra.widget;

import android.content.Intent;

/**
 * Sends the key presses of the home-screen widget (WidgetSendHelper).
 */
public interface SendHelper {

    /**
     * Sends the key of this type of the remote; displayText is what the widget shows for it and
     * intent the widget's request.
     */
    void send(String remoteId, int keyType, String displayText, Intent intent);

    /**
     * Makes the remote with this id the widget's remote.
     */
    void initWidgetRemote2(String remoteId);

    /**
     * Loads the remotes the widget offers.
     */
    void initWidgetRemotes();
}
