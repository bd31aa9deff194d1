package com.elnotra.view;

import android.content.Context;

import com.ixtetro.icontrol.R;

/**
 * The spinner shown while the screen waits for an answer.
 */
public class WaitingDialog extends LoadingDialog {

    public WaitingDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
    }
}
