package com.ixtetro.icontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off (setCanMove(false)), or switched off towards the
 * previous page only (setIsForbidMoveLeft(true)). Pages set in code move either way.
 */
public class MyViewPager extends ViewPager {

    private boolean canMove = true;
    private boolean forbidMoveLeft;
    private float downX;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public void setIsForbidMoveLeft(boolean forbidMoveLeft) {
        this.forbidMoveLeft = forbidMoveLeft;
    }

    /**
     * True when the finger drags towards the previous page while that is forbidden.
     */
    private boolean isBlockedMove(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            return false;
        }
        return forbidMoveLeft && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() > downX;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canMove || isBlockedMove(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canMove) {
            return false;
        }
        if (isBlockedMove(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
