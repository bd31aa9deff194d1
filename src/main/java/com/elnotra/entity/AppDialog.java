package com.elnotra.entity;

import android.content.Context;

/**
 * Holds the standard dialog's builder under the name some screens use.
 */
public class AppDialog {

    public static class Builder extends CommonDialog.DialogBuilder {

        public Builder(Context context) {
            super(context);
        }
    }
}
