package com.elnotra.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ixtetro.icontrol.R;

/**
 * A small dialog with a spinner and one line of text. The text may be changed at any time, also
 * while the dialog is showing.
 */
public class LoadingDialog extends Dialog {

    private TextView messageText;

    public LoadingDialog(Context context) {
        super(context);
        init();
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_loading);
        messageText = (TextView) findViewById(R.id.txtview_loading);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setMessage(int resId) {
        messageText.setText(resId);
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    public void setLoadingText(String text) {
        setMessage(text);
    }

    public void setLoadingText(int resId) {
        setMessage(resId);
    }

    public void setLoadingTextRes(int resId) {
        setMessage(resId);
    }
}
