package com.elnotra.ott;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid whose items are picked up with a long press. While an item is held the grid is editing,
 * which other views (a surrounding pager) ask through isEditing() so they leave the touch alone.
 */
public class DragGridView extends GridView {

    private static boolean editing;

    public DragGridView(Context context) {
        super(context);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                editing = true;
                return true;
            }
        });
    }

    public static boolean isEditing() {
        return editing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            editing = false;
        }
        return super.onTouchEvent(ev);
    }
}
