/*
 * Wraps the server's feedback call: the suggestion goes out as the request body, and the answer is
 * reduced to its code for the caller's listener.
 */
package com.ixtetro.client.impl;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ixtetro.icontrol.entity.Suggestion;

import app.callback.DeviceListener;

/**
 * The user's feedback to the cloud service: "support/submitSuggest" keeps it; success is code 0.
 */
public class CloudClient extends BaseClient {

    public CloudClient(Context context) {
        super(context);
    }

    public void submitSuggest(Suggestion suggestion, final DeviceListener.StateListener listener) {
        post("support/submitSuggest", suggestion, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject reply) {
                // Only the code reaches the listener; msg and reply are dropped, so a failure
                // carries no text.
                listener.onState(code);
            }
        });
    }
}
