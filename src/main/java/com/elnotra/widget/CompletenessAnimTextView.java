/*
 * Each call restarts a count-up from 0 to the completeness clamped to 0..100, writing the current
 * value with a percent sign on every frame.
 */
package com.elnotra.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a remote's completeness as a percentage that counts up from 0.
 */
public class CompletenessAnimTextView extends TextView {

    /**
     * Length of one count-up in milliseconds.
     */
    private static final long ANIMATE_DURATION = 800L;

    private ValueAnimator animator;

    public CompletenessAnimTextView(Context context) {
        super(context);
    }

    public CompletenessAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRemoteCompletenessAnimate(int completeness) {
        // A running count-up is stopped first, so two animators never write the text at once.
        if (animator != null) {
            animator.cancel();
        }
        // Values outside 0..100 are clamped; for example, 130 counts up to 100%.
        animator = ValueAnimator.ofInt(0, Math.max(0, Math.min(100, completeness)));
        animator.setDuration(ANIMATE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(animation.getAnimatedValue() + "%");
            }
        });
        animator.start();
    }
}
