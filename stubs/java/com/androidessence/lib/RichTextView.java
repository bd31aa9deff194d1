/*
 * Stand-in for androidessence's RichTextView (not on Maven Central): a TextView that styles a
 * range of its current text with a colour or a text format.
 */
package com.androidessence.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class RichTextView extends TextView {

    public enum ColorFormatType {
        FOREGROUND
    }

    public enum FormatType {
        BOLD
    }

    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Colours the characters from start (inclusive) to end (exclusive).
     */
    public void colorSpan(int start, int end, ColorFormatType type, int color) {
        SpannableString text = new SpannableString(getText());
        text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
    }

    /**
     * Applies a text format to the characters from start (inclusive) to end (exclusive).
     */
    public void formatSpan(int start, int end, FormatType type) {
        SpannableString text = new SpannableString(getText());
        text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
    }
}
