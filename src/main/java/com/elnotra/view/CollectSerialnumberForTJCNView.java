package com.elnotra.view;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.Remote;

/**
 * Asks for the model (serial number) of the appliance a matched remote works, so the remote can be
 * stored under it. The field starts with the model the remote already has.
 */
public class CollectSerialnumberForTJCNView extends LinearLayout {

    private final EditText inputView;

    public CollectSerialnumberForTJCNView(Context context, Remote remote) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        TextView noticeView = new TextView(context);
        noticeView.setText(context.getString(R.string.collect_serialnumber_notice, RemoteNameUtil.getRemoteName(remote)));
        addView(noticeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        inputView = new EditText(context);
        inputView.setSingleLine(true);
        inputView.setInputType(InputType.TYPE_CLASS_TEXT);
        inputView.setHint(R.string.RemoteLibActivity_input_serialnumber);
        if (remote != null && remote.getModel() != null) {
            inputView.setText(remote.getModel());
            inputView.setSelection(remote.getModel().length());
        }
        addView(inputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The typed model, without surrounding spaces.
     */
    public String getInputSerialnumber() {
        return inputView.getText().toString().trim();
    }
}
