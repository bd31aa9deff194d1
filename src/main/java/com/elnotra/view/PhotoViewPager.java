/*
 * A ViewPager whose nested adapter serves its pages from a fragment list given by the caller, one
 * page per list entry in list order. The adapter is a FragmentStatePagerAdapter, so it is handed
 * the fragments and manages their state as pages come and go.
 */
package com.elnotra.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * A pager of photos; PhotoPagerAdapter gives it one fragment per photo.
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One page per photo fragment; remembers the page the user is on.
     */
    public static class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        private final List<? extends Fragment> fragments;
        private int currentPosition;

        public PhotoPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, int currentPosition) {
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page on screen; the pages
            // next to it are kept but not resumed.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragments = fragments;
            this.currentPosition = currentPosition;
        }

        public void setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
        }

        @Override
        public Fragment getItem(int position) {
            // Only reached for positions below getCount, so a null list, counted as zero pages,
            // never gets here.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }
}
