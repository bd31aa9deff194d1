package com.elnotra.welcome;

import com.ixtetro.icontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the first-run guide, in order. The first page can't be swiped back from; the last
 * one's button leaves the guide.
 */
class WelcomeRepository {

    private static WelcomeRepository instance;

    static synchronized WelcomeRepository getInstance() {
        if (instance == null) {
            instance = new WelcomeRepository();
        }
        return instance;
    }

    /**
     * A new list on every call, so the pages' reported flags start cleared.
     */
    List<WelcomePage> getPages() {
        List<WelcomePage> pages = new ArrayList<>();
        pages.add(page(R.drawable.welcome_guide_1, R.string.welcome_guide_title_1, R.string.welcome_guide_desc_1,
                R.string.welcome_guide_highlight_1, R.string.welcome_guide_next, "guide_remote", false));
        pages.add(page(R.drawable.welcome_guide_2, R.string.welcome_guide_title_2, R.string.welcome_guide_desc_2,
                0, R.string.welcome_guide_next, "guide_match", true));
        pages.add(page(R.drawable.welcome_guide_3, R.string.welcome_guide_title_3, R.string.welcome_guide_desc_3,
                R.string.welcome_guide_highlight_3, R.string.welcome_guide_start, "guide_cloud", true));
        return pages;
    }

    private static WelcomePage page(int image, int title, int desc, int highlight, int button, String statName, boolean canMoveLeft) {
        WelcomePage page = new WelcomePage();
        page.setType(0);
        page.setImages(new int[]{image});
        page.setTitle(title);
        page.setDescRes(desc);
        page.setHighlightRes(highlight);
        page.setButtonText(button);
        page.setStatName(statName);
        page.setCanMoveLeft(canMoveLeft);
        return page;
    }
}
