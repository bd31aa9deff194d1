/*
 * Holds rule HTML that can be set before or after the dialog's views exist.
 */
package com.ixtetro.freegoods.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ixtetro.icontrol.R;

/**
 * The rules of the free goods draw, as the server gives them (HTML). Shown empty until the goods'
 * rules have come.
 */
public class RuleDialog extends Dialog {

    private String content;

    /**
     * Null until onCreate; setContent checks it, so a call made before showing only stores the
     * text.
     */
    private TextView contentText;

    public RuleDialog(Context context) {
        super(context, R.style.Dialog_No_Bg);
    }

    public void setContent(String content) {
        this.content = content;
        if (contentText != null) {
            contentText.setText(content == null ? "" : Html.fromHtml(content));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_free_goods_rule);
        contentText = findViewById(R.id.txt_rule_content);
        // Applies content stored before onCreate; null shows empty text instead of being parsed.
        contentText.setText(content == null ? "" : Html.fromHtml(content));
        findViewById(R.id.img_rule_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
