/*
 * Stand-in for shizhefei ViewPagerIndicator's BannerComponent (not on Maven Central): an
 * IndicatorViewPager that, once started, turns to the next page every auto-play interval and
 * wraps from the last page to the first.
 */
package com.shizhefei.view.indicator;

import android.os.Handler;
import android.os.Looper;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class BannerComponent extends IndicatorViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            handler.postDelayed(this, autoPlayTime);
        }
    };
    private long autoPlayTime = 3000;

    /**
     * @param indicatorClickable whether tapping a tab turns the pager to its page
     */
    public BannerComponent(Indicator indicator, ViewPager viewPager, boolean indicatorClickable) {
        super(indicator, viewPager);
        if (!indicatorClickable) {
            indicator.setOnItemSelectListener(null);
        }
    }

    public void setAutoPlayTime(long millis) {
        autoPlayTime = millis;
    }

    public void startAutoPlay() {
        handler.removeCallbacks(turnPage);
        handler.postDelayed(turnPage, autoPlayTime);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(turnPage);
    }
}
