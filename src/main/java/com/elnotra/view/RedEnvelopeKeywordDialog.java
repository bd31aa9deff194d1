/*
 * Builds a dialog from a fixed layout whose close and open views forward their clicks to a
 * RedEnvelopeListener's close and onOpen. initView runs in the constructor, but the listener field
 * is read only when a view is clicked, so setListener must be called before the dialog is used.
 * Open clicks are passed on every time, with no interval check.
 */
package com.elnotra.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.ixtetro.icontrol.R;

public class RedEnvelopeKeywordDialog extends Dialog {

    private RedEnvelopeListener listener;
    private Context context;

    public RedEnvelopeKeywordDialog(@NonNull Context context) {
        this(context, R.style.Dialog_No_Bg);
    }

    public RedEnvelopeKeywordDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    public void setListener(RedEnvelopeListener listener) {
        this.listener = listener;
    }

    private void initView() {
        setContentView(R.layout.dialog_redenvelope_keyword);
        View closeView = findViewById(R.id.close_rp);
        View openView = findViewById(R.id.open_rp);
        closeView.setOnClickListener((v) -> listener.close());
        openView.setOnClickListener((v)-> {
            listener.onOpen();
        });
    }


    public interface RedEnvelopeListener {
        void onOpen();
        void close();
    }


}
