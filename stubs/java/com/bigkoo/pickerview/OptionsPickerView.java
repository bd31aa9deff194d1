/*
 * Stand-in for bigkoo Android-PickerView's OptionsPickerView (not on Maven Central): one wheel
 * over a list of options (see BasePickerView). returnData() reports the option on the wheel.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;

import java.util.List;

/**
 * Shows the options' String.valueOf texts on one NumberPicker wheel, with a single blank entry for
 * an empty list, and returnData reports the wheel's index as options1 with 0 for options2 and
 * options3, where the library can link up to three wheels.
 */
public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private final NumberPicker wheel;

    private OptionsPickerView(Builder builder) {
        super(builder.style);
        listener = builder.listener;
        wheel = addWheel(builder.label);
    }

    public void setPicker(List<T> options) {
        String[] names = new String[Math.max(options.size(), 1)];
        names[0] = "";
        for (int i = 0; i < options.size(); i++) {
            names[i] = String.valueOf(options.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(0);
    }

    /** Reports the option now on the wheel to the listener. */
    public void returnData() {
        listener.onOptionsSelect(wheel.getValue(), 0, 0, getRoot());
    }

    public static class Builder {

        private final Style style = new Style();
        private final OnOptionsSelectListener listener;
        private String label = "";

        public Builder(Context context, OnOptionsSelectListener listener) {
            style.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            style.layoutRes = layoutRes;
            style.customListener = customListener;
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

        public Builder setContentTextSize(int sizeSp) {
            style.textSizeSp = sizeSp;
            return this;
        }

        public Builder setBgColor(int color) {
            style.bgColor = color;
            return this;
        }

        /** Labels of the three levels; this picker has one level, so only the first is shown. */
        public Builder setLabels(String label1, String label2, String label3) {
            label = label1;
            return this;
        }

        /**
         * This setter is ignored in this stub, as are the next four; the library uses each of them
         * on its wheels.
         */
        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setTextColorOut(int color) {
            return this;
        }

        public Builder setLinkage(boolean linkage) {
            return this;
        }

        public Builder setDividerType(WheelView.DividerType dividerType) {
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<T>(this);
        }
    }
}
