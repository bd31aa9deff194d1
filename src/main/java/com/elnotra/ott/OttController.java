package com.elnotra.ott;

import android.content.Context;

/**
 * What the TV guide and the voice page ask of the TV box: find the boxes on the network and switch
 * the box's live TV app to a channel.
 */
public interface OttController {

    void loadDevices(DeviceListCallback callback, Context context);

    boolean switchChannel(String channelName, int buyChannel);
}
