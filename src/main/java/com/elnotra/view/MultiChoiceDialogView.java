package com.elnotra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog body with a message and one check box under it; the caller labels the box and reads
 * whether it was ticked.
 */
public class MultiChoiceDialogView extends LinearLayout {

    private final CheckBox checkbox;

    public MultiChoiceDialogView(Context context, AttributeSet attrs, String message) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        checkbox = new CheckBox(context);
        addView(checkbox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public CheckBox getCheckbox() {
        return checkbox;
    }

    public boolean isChecked() {
        return checkbox.isChecked();
    }
}
