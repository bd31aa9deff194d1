/*
 * Keeps one flag in the app's shared preferences through a lazily built, synchronized singleton.
 */
package com.ixtetro.freegoods.data;

import com.elnotra.util.SharedPrefsHelper;

/**
 * Whether the rules of the free-goods draws were shown to the user once.
 */
public class GuideStateManager {

    private static final String KEY_RULE_GUIDE_SHOWN = "free_goods_rule_guide_shown";

    private static GuideStateManager instance;

    public static synchronized GuideStateManager getInstance() {
        if (instance == null) {
            instance = new GuideStateManager();
        }
        return instance;
    }

    public boolean isRuleGuideShown() {
        // Answers false until setRuleGuideShown has stored a value.
        return SharedPrefsHelper.getInstance().getPrefs().getBoolean(KEY_RULE_GUIDE_SHOWN, false);
    }

    public void setRuleGuideShown(boolean shown) {
        // apply() writes to disk asynchronously, but a later read in the same process already sees
        // the new value.
        SharedPrefsHelper.getInstance().getPrefs().edit().putBoolean(KEY_RULE_GUIDE_SHOWN, shown).apply();
    }
}
