package com.elnotra.entity.dialog;

import android.content.Context;

import com.elnotra.entity.CommonDialog;

/**
 * The standard dialog's builder (title, message, two buttons) under the name some screens use.
 */
public class CustomAlertDialog extends CommonDialog.DialogBuilder {

    public CustomAlertDialog(Context context) {
        super(context);
    }
}
