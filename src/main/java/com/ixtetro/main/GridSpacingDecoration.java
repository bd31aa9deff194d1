/*
 * Adds spacing between the cells of a RecyclerView laid out by a GridLayoutManager; the parent
 * must use that manager, or the casts throw. The divider size is read once from a dimension
 * resource. Items in the first span group get no offset. Later rows get a top gap of one divider,
 * and the horizontal gap is split in half between the first column's right side and the other
 * columns' left side.
 */
package com.ixtetro.main;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtetro.icontrol.R;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int dividerSize;

    public GridSpacingDecoration(Context context) {
        dividerSize = context.getResources().getDimensionPixelSize(R.dimen.divider_height_10);
    }

    private int getSpanCount2(View view, RecyclerView parent) {
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = manager.getSpanCount();
        return spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        int spanCount = getSpanCount2(view, parent);
        if (((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanGroupIndex(pos, spanCount) == 0) {
            // 首行
            outRect.set(0, 0, 0, 0);
        } else {
            if (((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanIndex(pos, spanCount) == 0) {
                //左侧
                outRect.set(0, dividerSize, dividerSize/2, 0);
            } else {
                // 其他
                outRect.set(dividerSize/2, dividerSize,0, 0);
            }

        }
    }
}
