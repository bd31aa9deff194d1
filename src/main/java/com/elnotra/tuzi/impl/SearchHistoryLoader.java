/*
 * Runs on its own thread to read the cached search history, split it on commas into a list of
 * terms and post that list to the given Handler, with what set to the search fragment's history
 * code. Any exception is printed and no message is sent.
 */
package com.elnotra.tuzi.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elnotra.tuzi.entity.TuziSearchCacherManager;
import com.ixtetro.icontrol.TuziVideoSearchFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchHistoryLoader extends Thread {
    Handler handler;
    Context context;

    public SearchHistoryLoader(Handler handler, Context context) {
        super();
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        try {


            String sH = TuziSearchCacherManager.getSearchHistory();
            List<String> items;
            // An empty history yields an empty list, not a one-element list holding an empty
            // string.
            if (!sH.equals("")) {
                String[] splits = sH.split(",");

                items = Arrays.asList(splits);
            } else {
                items = new ArrayList<String>();
            }

            Message msg = Message.obtain(handler);
            msg.what = TuziVideoSearchFragment.MSG_HISTORY;
            msg.obj = items;
            msg.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
