/*
 * Draws a background colour and, while animating, one centred circle whose radius and opacity
 * follow a 0-to-1 fraction driven by a ValueAnimator. Setters store settings that start() or
 * onDraw read later. start() replaces any running animator, each update stores the fraction and
 * redraws, and detaching from the window cancels the animator.
 */
package com.elnotra.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

/**
 * A ripple: on start() a circle grows from its start scale to the view's size while it fades from
 * its start alpha (0-255) to nothing, once or (looping) again and again. Colours are colour
 * resources.
 */
public class RippleView extends View {

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;
    private int bgColor = Color.TRANSPARENT;
    private long animateDuration = 1000L;
    private boolean fill = true;
    private boolean loop;
    private int startAlpha = 255;
    private float startScale;
    /**
     * A negative value means no circle is drawn; values from 0 to 1 give the share of the
     * animation done.
     */
    private float fraction = -1;
    private ValueAnimator animator;

    public RippleView(Context context) {
        super(context);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimateDuration(long duration) {
        this.animateDuration = duration;
    }

    public void setColor(int colorId) {
        // Takes a colour resource id, not a colour value. Unlike setBgColor, it does not redraw,
        // so the new colour shows at the next draw.
        this.color = ContextCompat.getColor(getContext(), colorId);
    }

    public void setBgColor(int colorId) {
        this.bgColor = ContextCompat.getColor(getContext(), colorId);
        invalidate();
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setStartAlpha(int startAlpha) {
        this.startAlpha = startAlpha;
    }

    public void setStartScale(float startScale) {
        this.startScale = startScale;
    }

    public void start() {
        // Cancelling the old animator keeps two animators from writing the fraction at once.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animateDuration);
        animator.setInterpolator(new LinearInterpolator());
        // Duration and repeat count are fixed when the animator is built. Later calls to
        // setAnimateDuration or setLoop do not change them until start() runs again.
        animator.setRepeatCount(loop ? ValueAnimator.INFINITE : 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                // A single run hides the circle once it reaches full size; a looping run goes back
                // to 0 instead.
                if (fraction >= 1f && !loop) {
                    fraction = -1;
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        if (fraction < 0) {
            return;
        }
        // Worked example: a 200 by 100 view gives maxRadius 50. With startScale 0.2 and fraction
        // 0.5, the radius is 50 * (0.2 + 0.8 * 0.5) = 30, the alpha is 255 * 0.5 = 127 after
        // truncation, and a stroked ring is 2.5 wide.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        float radius = maxRadius * (startScale + (1f - startScale) * fraction);
        ripplePaint.setColor(color);
        ripplePaint.setAlpha((int) (startAlpha * (1f - fraction)));
        ripplePaint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        ripplePaint.setStrokeWidth(maxRadius / 20f);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, ripplePaint);
    }
}
