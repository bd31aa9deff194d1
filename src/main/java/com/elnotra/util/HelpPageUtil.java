package com.elnotra.util;

/**
 * Called before a help page is opened in the web screen: the opening is recorded.
 */
public class HelpPageUtil {

    public static void prepareHelpPage() {
        StatisticsUtil.recordMoreHelpClick();
    }
}
