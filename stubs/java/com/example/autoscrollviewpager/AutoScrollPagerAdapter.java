/*
 * Stand-in for the pager adapter of the app's autoscrollviewpager module (source not part of
 * the first commit): subclasses build each page with getView, and page views that leave the
 * pager are handed back to getView as convertView.
 */
package com.example.autoscrollviewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayDeque;
import java.util.Deque;

public abstract class AutoScrollPagerAdapter extends PagerAdapter {

    private final Deque<View> recycled = new ArrayDeque<>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position, recycled.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycled.push(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt on notifyDataSetChanged, since the data behind a position may change. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
