/*
 * Part of the stand-in for bigkoo Android-PickerView (not on Maven Central): what the options
 * and the time picker share. A picker is its custom layout with a row of NumberPicker wheels
 * added to it; show() puts it into the decor view (the activity's content when none is set).
 * The wheel look is applied as far as NumberPicker allows (text colour and size, on Android 10
 * and later); the settings it has no means for (divider colour and type, outer text colour,
 * centre-only labels, linkage, outside background and outside-tap cancel) are accepted and have
 * no effect.
 */
package com.bigkoo.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;

public abstract class BasePickerView {

    /** Settings both builders share. */
    static class Style {
        Context context;
        int layoutRes;
        CustomListener customListener;
        ViewGroup decorView;
        int textColorCenter = Color.BLACK;
        int textSizeSp = 18;
        int bgColor = Color.WHITE;
    }

    final Style style;
    final LinearLayout wheels;
    private final View root;
    private boolean keyBackCancelable = true;

    BasePickerView(Style style) {
        this.style = style;
        Context context = style.context;
        wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        wheels.setBackgroundColor(style.bgColor);
        View custom = null;
        if (style.layoutRes != 0) {
            custom = LayoutInflater.from(context).inflate(style.layoutRes, new FrameLayout(context), false);
        }
        if (custom instanceof ViewGroup) {
            ((ViewGroup) custom).addView(wheels, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            root = custom;
        } else {
            root = wheels;
        }
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && keyBackCancelable && root.getParent() != null) {
                    ((ViewGroup) root.getParent()).removeView(root);
                    return true;
                }
                return false;
            }
        });
        if (style.customListener != null) {
            style.customListener.onCustomLayout(root);
        }
    }

    View getRoot() {
        return root;
    }

    public void setKeyBackCancelable(boolean cancelable) {
        keyBackCancelable = cancelable;
    }

    public void show() {
        if (root.getParent() != null) {
            return;
        }
        ViewGroup parent = style.decorView;
        if (parent == null && style.context instanceof Activity) {
            parent = ((Activity) style.context).findViewById(android.R.id.content);
        }
        if (parent != null) {
            parent.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            root.requestFocus();
        }
    }

    /** Adds one wheel, with its label after it when the label is not empty. */
    NumberPicker addWheel(String label) {
        NumberPicker wheel = new NumberPicker(style.context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextColor(style.textColorCenter);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, style.textSizeSp,
                    style.context.getResources().getDisplayMetrics()));
        }
        wheels.addView(wheel);
        if (label != null && label.length() > 0) {
            TextView labelView = new TextView(style.context);
            labelView.setText(label);
            labelView.setTextColor(style.textColorCenter);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSizeSp);
            wheels.addView(labelView);
        }
        return wheel;
    }
}
