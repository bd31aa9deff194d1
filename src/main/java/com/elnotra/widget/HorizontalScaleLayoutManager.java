package com.elnotra.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal list whose items shrink as they move away from the centre (the centred one at full
 * size). When scrolling stops, the listener is told which item sits nearest the centre (null when
 * the list is empty).
 */
public class HorizontalScaleLayoutManager extends LinearLayoutManager {

    private static final float MIN_SCALE = 0.7f;

    /**
     * Told of the item nearest the centre each time scrolling comes to rest.
     */
    public interface ScaleSnapListener {
        void onSnap(View selectedView);
    }

    private ScaleSnapListener snapListener;

    public HorizontalScaleLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setSnapListener(ScaleSnapListener snapListener) {
        this.snapListener = snapListener;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && snapListener != null) {
            snapListener.onSnap(centreChild());
        }
    }

    private void scaleChildren() {
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCentre = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            float distance = Math.min(Math.abs(centre - childCentre), centre);
            float scale = centre == 0 ? 1f : 1f - (1f - MIN_SCALE) * distance / centre;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    private View centreChild() {
        float centre = getWidth() / 2f;
        View nearest = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs((getDecoratedLeft(child) + getDecoratedRight(child)) / 2f - centre);
            if (distance < best) {
                best = distance;
                nearest = child;
            }
        }
        return nearest;
    }
}
