/*
 * Shows the preset amounts as equal-width tappable text cells and keeps two indices: the one shown
 * as selected, and the last one the user picked. select updates both, redraws the highlight and
 * notifies the listener. clearSelection drops only the shown selection, which lets resetSelection
 * restore the remembered amount.
 */
package com.elnotra.rfdevice.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetro.icontrol.R;

/**
 * A row of preset donation amounts. Tapping one selects it and tells the listener its price. The
 * first amount starts selected. clearSelection unselects all (a typed amount took over);
 * resetSelection selects the last picked amount again and reports it, if none is selected.
 */
public class ContributePriceView extends LinearLayout {

    public interface OnPriceSelectedListener {
        void onPriceSelected(int price);
    }

    /**
     * A child's position in this layout is its index here; showSelection and select rely on that.
     */
    private static final int[] PRICES = {1, 5, 10, 20, 50};
    private static final int SELECTED_COLOR = Color.rgb(29, 130, 210);

    private OnPriceSelectedListener listener;
    /**
     * -1 means no amount is shown as selected; lastIndex is never -1.
     */
    private int selectedIndex = 0;
    private int lastIndex = 0;

    public ContributePriceView(Context context) {
        this(context, null);
    }

    public ContributePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < PRICES.length; i++) {
            // A final copy, so each click listener keeps its own index.
            final int index = i;
            TextView priceText = new TextView(context);
            priceText.setText(context.getString(R.string.contribute_price_item, PRICES[i]));
            priceText.setGravity(Gravity.CENTER);
            priceText.setPadding(padding, padding, padding, padding);
            priceText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            // Width 0 with weight 1 gives every amount an equal share of the row.
            addView(priceText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The first amount is highlighted without calling the listener, which cannot be set yet at
        // this point.
        showSelection();
    }

    public void setListener(OnPriceSelectedListener listener) {
        this.listener = listener;
    }

    private void select(int index) {
        selectedIndex = index;
        lastIndex = index;
        showSelection();
        if (listener != null) {
            listener.onPriceSelected(PRICES[index]);
        }
    }

    private void showSelection() {
        // Casts every child to TextView, so only the cells added in the constructor may live in
        // this layout.
        for (int i = 0; i < getChildCount(); i++) {
            TextView priceText = (TextView) getChildAt(i);
            priceText.setSelected(i == selectedIndex);
            priceText.setBackgroundColor(i == selectedIndex ? SELECTED_COLOR : Color.TRANSPARENT);
            priceText.setTextColor(i == selectedIndex ? Color.WHITE : Color.DKGRAY);
        }
    }

    public void clearSelection() {
        selectedIndex = -1;
        showSelection();
    }

    public void resetSelection() {
        // With an amount still selected, nothing changes and the listener is not called.
        if (selectedIndex == -1) {
            select(lastIndex);
        }
    }
}
