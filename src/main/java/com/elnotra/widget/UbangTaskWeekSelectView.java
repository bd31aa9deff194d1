/*
 * Lays out seven equal-width check boxes in a row and converts between their checked states and a
 * seven-element boolean array, index 0 being the first box. The array order matches DAY_NAMES, so
 * an array from getDaysInWeek fed back to setDaysInWeekChecked restores the same boxes.
 */
package com.elnotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ixtetro.icontrol.R;

/**
 * Seven check boxes for the days a timer repeats on, Sunday first (index 0) to Saturday (index 6),
 * the order of Calendar.DAY_OF_WEEK.
 */
public class UbangTaskWeekSelectView extends LinearLayout {

    private static final int[] DAY_NAMES = {R.string.ixtetro_week_sun, R.string.ixtetro_week_mon,
            R.string.ixtetro_week_tues, R.string.ixtetro_week_wed, R.string.ixtetro_week_thur,
            R.string.ixtetro_week_fri, R.string.ixtetro_week_sat};

    private final CheckBox[] dayBoxes = new CheckBox[7];

    public UbangTaskWeekSelectView(Context context) {
        this(context, null);
    }

    public UbangTaskWeekSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < dayBoxes.length; i++) {
            dayBoxes[i] = new CheckBox(context);
            dayBoxes[i].setText(DAY_NAMES[i]);
            // Width 0 with weight 1 splits the row evenly among the seven boxes.
            addView(dayBoxes[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public boolean[] getDaysInWeek() {
        boolean[] days = new boolean[dayBoxes.length];
        for (int i = 0; i < dayBoxes.length; i++) {
            days[i] = dayBoxes[i].isChecked();
        }
        return days;
    }

    public void setDaysInWeekChecked(boolean[] days) {
        for (int i = 0; i < dayBoxes.length; i++) {
            // A null or short array unchecks the rest instead of throwing, e.g. three elements
            // leave boxes 3 to 6 unchecked; extra elements are ignored.
            dayBoxes[i].setChecked(days != null && i < days.length && days[i]);
        }
    }
}
