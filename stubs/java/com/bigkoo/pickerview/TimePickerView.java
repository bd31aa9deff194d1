/*
 * Stand-in for bigkoo Android-PickerView's TimePickerView (not on Maven Central): wheels for the
 * date and time fields chosen with setType (year, month, day, hour, minute, second), kept inside
 * the range date (see BasePickerView). returnData() reports the date on the wheels; fields
 * without a wheel keep the value of the date given with setDate.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Gives each field chosen with setType a NumberPicker wheel, showing months as 1 to 12. Any wheel
 * change rereads all wheels into date and clamps date to the start to end range. It then narrows
 * each lower wheel's bounds while the fields above it sit on the range's ends.
 */
public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    private final Calendar date;
    private final Calendar start;
    private final Calendar end;
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];

    private TimePickerView(Builder builder) {
        super(builder.style);
        listener = builder.listener;
        date = (Calendar) builder.date.clone();
        start = builder.start;
        end = builder.end;
        if (date.before(start)) {
            date.setTimeInMillis(start.getTimeInMillis());
        } else if (date.after(end)) {
            date.setTimeInMillis(end.getTimeInMillis());
        }
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readWheels();
                updateRanges();
            }
        };
        for (int i = 0; i < FIELDS.length; i++) {
            if (builder.type[i]) {
                pickers[i] = addWheel(builder.labels[i]);
                pickers[i].setOnValueChangedListener(onChange);
            }
        }
        updateRanges();
    }

    /** Wheel value of field i: months are shown 1 to 12. */
    private int shown(int i, Calendar c) {
        int value = c.get(FIELDS[i]);
        return FIELDS[i] == Calendar.MONTH ? value + 1 : value;
    }

    private void readWheels() {
        int day = pickers[2] != null ? pickers[2].getValue() : date.get(Calendar.DAY_OF_MONTH);
        date.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (pickers[i] != null && FIELDS[i] != Calendar.DAY_OF_MONTH) {
                int value = pickers[i].getValue();
                date.set(FIELDS[i], FIELDS[i] == Calendar.MONTH ? value - 1 : value);
            }
        }
        // a day that the new month lacks becomes its last day
        date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (date.before(start)) {
            date.setTimeInMillis(start.getTimeInMillis());
        } else if (date.after(end)) {
            date.setTimeInMillis(end.getTimeInMillis());
        }
    }

    /** Sets each wheel's bounds from the range and the fields above it, then its value. */
    private void updateRanges() {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int min = FIELDS[i] == Calendar.YEAR ? start.get(Calendar.YEAR) : shown(i, minOf(i));
            int max = FIELDS[i] == Calendar.YEAR ? end.get(Calendar.YEAR) : shown(i, maxOf(i));
            if (atStart && i > 0) {
                min = Math.max(min, shown(i, start));
            }
            if (atEnd && i > 0) {
                max = Math.min(max, shown(i, end));
            }
            if (pickers[i] != null) {
                pickers[i].setMinValue(min);
                pickers[i].setMaxValue(max);
                pickers[i].setValue(shown(i, date));
            }
            atStart = atStart && shown(i, date) == shown(i, start);
            atEnd = atEnd && shown(i, date) == shown(i, end);
        }
    }

    private Calendar minOf(int i) {
        Calendar c = (Calendar) date.clone();
        c.set(FIELDS[i], c.getActualMinimum(FIELDS[i]));
        return c;
    }

    private Calendar maxOf(int i) {
        Calendar c = (Calendar) date.clone();
        c.set(FIELDS[i], c.getActualMaximum(FIELDS[i]));
        return c;
    }

    /** Reports the date now on the wheels to the listener. */
    public void returnData() {
        readWheels();
        listener.onTimeSelect(date.getTime(), getRoot());
    }

    public static class Builder {

        private final Style style = new Style();
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, false, false, false};
        private String[] labels = {"", "", "", "", "", ""};
        private Calendar date = Calendar.getInstance();
        private Calendar start;
        private Calendar end;

        public Builder(Context context, OnTimeSelectListener listener) {
            style.context = context;
            this.listener = listener;
            start = Calendar.getInstance();
            start.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
            end = Calendar.getInstance();
            end.set(2100, Calendar.DECEMBER, 31, 23, 59, 59);
        }

        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            style.layoutRes = layoutRes;
            style.customListener = customListener;
            return this;
        }

        /** Which of year, month, day, hour, minute and second get a wheel. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            start = startDate;
            end = endDate;
            return this;
        }

        public Builder setDecorView(ViewGroup decorView) {
            style.decorView = decorView;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            style.textColorCenter = color;
            return this;
        }

        public Builder setContentSize(int sizeSp) {
            style.textSizeSp = sizeSp;
            return this;
        }

        /**
         * This setter is ignored in this stub, as are the setters down to setDividerType; the
         * library uses each of them, and setOutSideCancelable, for example, decides whether a
         * touch outside dismisses the picker.
         */
        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setTextColorOut(int color) {
            return this;
        }

        public Builder setBackgroundId(int color) {
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder setDividerType(WheelView.DividerType dividerType) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
