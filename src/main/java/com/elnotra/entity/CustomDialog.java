package com.elnotra.entity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.ixtetro.icontrol.R;

/**
 * A dialog that shows one view of the caller's, with no frame of its own.
 * CustomDialogBuilder makes it from a view (in the default or a given style); DialogBuilder
 * is the standard dialog's builder under the name some screens use, with build() for create().
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        this(context, R.style.Dialog);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class CustomDialogBuilder {

        private final Context context;
        private View contentView;
        private CustomDialog dialog;

        public CustomDialogBuilder(Context context) {
            this.context = context;
        }

        public CustomDialogBuilder setView(View view) {
            this.contentView = view;
            return this;
        }

        public CustomDialog create() {
            return createWithStyle(R.style.Dialog);
        }

        public CustomDialog createWithStyle(int themeResId) {
            dialog = new CustomDialog(context, themeResId);
            if (contentView != null) {
                dialog.setContentView(contentView);
            }
            return dialog;
        }

        /**
         * Closes the created dialog; does nothing before create().
         */
        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    public static class DialogBuilder extends CommonDialog.DialogBuilder {

        public DialogBuilder(Context context) {
            super(context);
        }

        public CommonDialog build() {
            return create();
        }
    }
}
