/*
 * Implements the indicator's transition callback. For each tab view and its selectPercent, it
 * finds the first TextView inside the view and blends the text colour, and optionally the size,
 * between the unselected and selected values. setColors and setTextSize only store these end
 * points. Until setColors has run, both colours are 0.
 */
package transition;

import android.animation.ArgbEvaluator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;

/**
 * Builds the tab transition of an indicator: a tab's text colour and size (sp) move from the
 * unselected to the selected values as the tab becomes selected.
 */
public class ColorTransitionBuilder implements Indicator.OnTransitionListener {

    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private int selectedColor;
    private int unselectedColor;
    private float selectedSize;
    private float unselectedSize;

    public ColorTransitionBuilder setColors(int selectedColor, int unselectedColor) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        return this;
    }

    /**
     * This returns the listener type, so a chain must call setColors before this method, not after
     * it.
     */
    public Indicator.OnTransitionListener setTextSize(float selectedSize, float unselectedSize) {
        this.selectedSize = selectedSize;
        this.unselectedSize = unselectedSize;
        return this;
    }

    @Override
    public void onTransition(View view, int position, float selectPercent) {
        TextView textView = findTextView(view);
        if (textView == null) {
            return;
        }
        textView.setTextColor((int) argbEvaluator.evaluate(selectPercent, unselectedColor, selectedColor));
        // The size changes only when both sizes are positive, so if setTextSize was never called
        // the view keeps its own size. For example, with 14 unselected and 18 selected at 0.5, the
        // size is 14 + 4 × 0.5 = 16.
        if (selectedSize > 0 && unselectedSize > 0) {
            textView.setTextSize(unselectedSize + (selectedSize - unselectedSize) * selectPercent);
        }
    }

    /**
     * A depth-first search. It returns the view itself if it is a TextView, or else the first
     * TextView found through the children in index order. It returns null when there is none.
     */
    private TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView textView = findTextView(group.getChildAt(i));
                if (textView != null) {
                    return textView;
                }
            }
        }
        return null;
    }
}
