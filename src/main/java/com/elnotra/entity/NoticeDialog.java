package com.elnotra.entity;

import android.content.Context;

/**
 * Holds the notice dialog's builder under the name some screens use; it is
 * com.elnotra.view.NoticeDialog.
 */
public class NoticeDialog {

    public static class Builder extends com.elnotra.view.NoticeDialog {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setTitle(int titleId) {
            super.setTitle(titleId);
            return this;
        }
    }
}
