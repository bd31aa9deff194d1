package com.ixtetro.icontrol.entity;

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
            tabs.add(1001);
            tabs.add(1002);
            tabs.add(1004);
        }
    }
}
