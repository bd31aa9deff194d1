/*
 * A Dialog on the shared dialog_common layout, with an EditText added in code to its content frame
 * and both buttons labelled and shown. OK trims the text and passes it to onConfirm, which a
 * subclass can override to check the input and return false to keep the dialog open. The default
 * forwards the text, with the dialog itself, to the OnConfirmListener when one is set, and always
 * lets the dialog close. Cancel dismisses without calling anything.
 */
package com.elnotra.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtetro.icontrol.R;

/**
 * A dialog with a title and one text field. OK hands the text to the listener and closes the
 * dialog; Cancel only closes it.
 */
public class EditDialog extends Dialog {

    public interface OnConfirmListener {
        void onNoticeContentSet(Dialog dialog, String content);
    }

    private TextView titleText;
    protected EditText contentEdit;
    protected FrameLayout contentLayout;
    private OnConfirmListener onConfirmListener;

    public EditDialog(Context context) {
        super(context, R.style.Dialog);
        // The layout is set in the constructor rather than in onCreate, so the setters can be
        // called right after construction, before the dialog is shown.
        setContentView(R.layout.dialog_common);
        titleText = (TextView) findViewById(R.id.txtview_dialog_title);
        contentLayout = (FrameLayout) findViewById(R.id.layout_dialog_content);
        contentEdit = new EditText(context);
        // The field exists only in code, so subclasses reach it through the protected contentEdit
        // and contentLayout fields.
        contentLayout.addView(contentEdit);
        contentLayout.setVisibility(View.VISIBLE);

        Button negativeButton = (Button) findViewById(R.id.btn_dialog_negative);
        negativeButton.setText(R.string.public_cancel);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button positiveButton = (Button) findViewById(R.id.btn_dialog_positive);
        positiveButton.setText(R.string.public_ok);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces never reach onConfirm; an empty or all-space field arrives as
                // an empty string, not null.
                if (onConfirm(contentEdit.getText().toString().trim())) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Called with the trimmed text when OK is pressed; the dialog closes when this returns true.
     */
    protected boolean onConfirm(String content) {
        if (onConfirmListener != null) {
            onConfirmListener.onNoticeContentSet(this, content);
        }
        return true;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
        // A null title hides the title view instead of leaving an empty line.
        titleText.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setHint(int hintId) {
        contentEdit.setHint(hintId);
    }

    public void setContent(String content) {
        contentEdit.setText(content);
        if (content != null) {
            // Puts the cursor after the text so typing appends to it. This is skipped for null,
            // which has no length.
            contentEdit.setSelection(content.length());
        }
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
    }
}
