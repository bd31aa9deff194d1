/*
 * Keeps a single checked RadioButton among all those found beneath it at any depth. Each view
 * passed to addView is walked recursively: a button gets a generated id if it has none, gets the
 * shared child listener, and becomes the selection if it is already checked. When a button turns
 * checked, setCheckedId finds the previous one by id, unchecks it, stores the new id and reports
 * it.
 */
package com.elnotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose radio buttons may sit inside nested layouts: checking one unchecks the
 * others, and the listener gets the checked button's id.
 */
public class MyRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    /**
     * View.NO_ID until some button is checked.
     */
    private int checkedId = View.NO_ID;
    /**
     * True only while the group itself unchecks the previous button, so the child listener ignores
     * that change.
     */
    private boolean settingChecks;
    private OnCheckedChangeListener onCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking never changes the selection; only a button turning checked does.
            if (settingChecks || !isChecked) {
                return;
            }
            setCheckedId(buttonView.getId());
        }
    };

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        watchRadioButtons(child);
    }

    private void watchRadioButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // The group tracks buttons by id and finds the previous one with findViewById, so
            // every button needs a real id.
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(childListener);
            // A button checked in the layout becomes the selection. If two are checked, the later
            // one wins: A sets checkedId to A, then B calls setCheckedId(B), and since A differs
            // from B, A is unchecked.
            if (button.isChecked()) {
                setCheckedId(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                watchRadioButtons(group.getChildAt(i));
            }
        }
    }

    private void setCheckedId(int id) {
        // With the same id there is nothing to uncheck, but the listener is still called below.
        if (checkedId != View.NO_ID && checkedId != id) {
            // Searches this group's whole subtree, so a previous button inside a nested layout is
            // found.
            View previous = findViewById(checkedId);
            if (previous instanceof RadioButton) {
                settingChecks = true;
                ((RadioButton) previous).setChecked(false);
                settingChecks = false;
            }
        }
        checkedId = id;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, id);
        }
    }
}
