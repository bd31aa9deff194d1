/*
 * Builds a bottom sheet dialog: Builder collects an optional content view, and create makes a
 * SelectDialog with the MaterialDialogSheet style, sets the view, then pins the window to the
 * bottom.
 */
package com.elnotra.entity;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixtetro.icontrol.R;

/**
 * A selection sheet: the caller's view, full width at the bottom of the screen.
 */
public class SelectDialog extends Dialog {

    public SelectDialog(Context context) {
        super(context, R.style.MaterialDialogSheet);
    }

    public static class Builder {

        private final Context context;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.contentView = view;
            return this;
        }

        public SelectDialog create() {
            SelectDialog dialog = new SelectDialog(context);
            if (contentView != null) {
                // A null view leaves the dialog without content; create still returns it.
                dialog.setContentView(contentView);
            }
            Window window = dialog.getWindow();
            // When there is no window, gravity and size are left to the style.
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                // Full width with content height makes the sheet span the screen and only as tall
                // as its view.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}
