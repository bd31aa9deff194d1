/*
 * Draws a thin two-coloured bar with its percentage text between the reached and unreached parts,
 * sized in dp and sp from the display metrics. setRemoteCompletenessAnimate clamps the target and
 * animates progress up from 0 over 800 ms, and each frame invalidates the view. onDraw then lays
 * out the bar, the text and the remaining bar from the current progress. onMeasure asks for the
 * taller of text and bar, plus padding.
 */
package com.elnotra.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A horizontal progress bar with its percentage written at the end of the reached part:
 * reached bar, "NN%", unreached bar.
 */
public class NumberProgressBar extends View {

    private static final int REACHED_COLOR = Color.rgb(66, 145, 241);
    private static final int UNREACHED_COLOR = Color.rgb(204, 204, 204);
    private static final long ANIMATE_DURATION = 800L;

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The bar is 2 dp thick, with a 3 dp gap on each side of the text.
     */
    private final float barHeight;
    private final float textOffset;
    /**
     * A percentage from 0 to 100, changed only by the animator.
     */
    private int progress;
    private ValueAnimator animator;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        textOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        reachedPaint.setColor(REACHED_COLOR);
        unreachedPaint.setColor(UNREACHED_COLOR);
        textPaint.setColor(REACHED_COLOR);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    /**
     * Runs the bar from 0 up to the remote's completeness (a percentage).
     */
    public void setRemoteCompletenessAnimate(int completeness) {
        // Clamped to 0 to 100: 130 gives 100 and -5 gives 0.
        final int target = Math.max(0, Math.min(100, completeness));
        // Cancels a running animation so that two animators do not both write progress.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(0, target);
        animator.setDuration(ANIMATE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textHeight = (int) Math.ceil(textPaint.descent() - textPaint.ascent());
        // resolveSize keeps this height within the parent's limit. getDefaultSize takes the full
        // width the parent offers, for both AT_MOST and EXACTLY specs.
        int wanted = Math.max(textHeight, (int) Math.ceil(barHeight)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        // Space left for the bar after the text and its two gaps, so at 100% the text ends at the
        // right edge. For example, width 200 with no padding, text 30 and gap 3 gives 164; at 50%
        // the reached bar ends at 82, the text runs from 85 to 115, and the unreached bar from 118
        // to 200.
        float available = right - left - textWidth - 2 * textOffset;
        float centerY = getHeight() / 2f;

        float reachedEnd = left + available * progress / 100f;
        // At 0% no reached bar is drawn, and the text starts just after the left padding.
        if (reachedEnd > left) {
            canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
        }
        float textStart = reachedEnd + textOffset;
        // Shifting the baseline by half of (descent + ascent) centres the text vertically on
        // centerY.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        if (unreachedStart < right) {
            // At 100% unreachedStart equals right, so no grey bar is drawn.
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, right, centerY + barHeight / 2, unreachedPaint);
        }
    }
}
