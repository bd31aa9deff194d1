package com.elnotra.entity;

import android.content.Context;

import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.entity.remote.KeyStyle;

/**
 * The standard dialog in the skin of the remote's keys: white keys get the plain dialog style,
 * black keys the dark one.
 */
public class ChooseDialog extends CommonDialog {

    public ChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder extends CommonDialog.DialogBuilder {

        private final KeyStyle keyStyle;

        public Builder(Context context) {
            this(context, KeyStyle.white);
        }

        public Builder(Context context, KeyStyle keyStyle) {
            super(context);
            this.keyStyle = keyStyle;
        }

        @Override
        protected CommonDialog newDialog(Context context) {
            return new ChooseDialog(context, keyStyle == KeyStyle.black ? R.style.DialogBlack : R.style.Dialog);
        }

        @Override
        public ChooseDialog create() {
            return (ChooseDialog) super.create();
        }
    }
}
