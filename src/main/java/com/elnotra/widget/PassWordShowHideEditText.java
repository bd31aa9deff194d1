/*
 * Puts a system view icon as the end compound drawable, sized at 1.5 times the text size, and
 * starts with the password hidden. A touch-up inside the icon's strip at the right switches the
 * transformation method, and the icon is dimmed while the password is hidden.
 */
package com.elnotra.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A password field with an eye at its end: tapping the eye shows the password as plain text, and
 * tapping again hides it.
 */
public class PassWordShowHideEditText extends EditText {

    private Drawable eyeDrawable;
    private boolean passwordShown;

    public PassWordShowHideEditText(Context context) {
        super(context);
        init();
    }

    public PassWordShowHideEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        eyeDrawable = getContext().getDrawable(android.R.drawable.ic_menu_view);
        if (eyeDrawable != null) {
            eyeDrawable = eyeDrawable.mutate();
            // For example, a 40 px text size gives a 60 px square. The bounds must be set because
            // setCompoundDrawables draws with the bounds a drawable already has.
            int size = (int) (getTextSize() * 1.5f);
            eyeDrawable.setBounds(0, 0, size, size);
        }
        Drawable[] drawables = getCompoundDrawables();
        // Keeps any start, top and bottom drawables set in the layout.
        setCompoundDrawables(drawables[0], drawables[1], eyeDrawable, drawables[3]);
        setSingleLine(true);
        showPassword(false);
    }

    private void showPassword(boolean shown) {
        passwordShown = shown;
        // Changing the transformation method can move the cursor, so its position is saved here
        // and restored if it still lies within the text.
        int selection = getSelectionEnd();
        setTransformationMethod(shown ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        if (selection >= 0 && selection <= length()) {
            setSelection(selection);
        }
        if (eyeDrawable != null) {
            eyeDrawable.setAlpha(shown ? 255 : 120);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the up event and its x position count: the hit zone is the icon's width just inside
        // the right padding, at any height. Down and move events go to EditText as usual.
        if (eyeDrawable != null && event.getActionMasked() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - eyeDrawable.getBounds().width()) {
            showPassword(!passwordShown);
            // Consuming the up event means EditText does not handle it as an ordinary tap.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
