package com.ixtetro.icontrol.entity;

import com.ixtetro.icontrol.BaseRemoteActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of the main screen, in the order they are shown: remote (1001), smart (1002) and
 * mine (1004).
 */
public class TabConfig {

    private static final List<Integer> tabs = new ArrayList<Integer>();

    public static synchronized void init() {
        if (tabs.isEmpty()) {
            tabs.add(BaseRemoteActivity.TAB_REMOTE);
            tabs.add(BaseRemoteActivity.TAB_SMART);
            tabs.add(BaseRemoteActivity.TAB_MINE);
        }
    }
}
