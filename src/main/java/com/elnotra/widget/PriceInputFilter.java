package com.elnotra.widget;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Lets only a money amount be typed: digits, then at most one point with at most two digits after
 * it. An edit that would give anything else is refused.
 */
public class PriceInputFilter implements InputFilter {

    private static final Pattern PRICE = Pattern.compile("^(\\d+(\\.\\d{0,2})?)?$");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        if (PRICE.matcher(result).matches()) {
            return null;
        }
        return dest.subSequence(dstart, dend);
    }
}
