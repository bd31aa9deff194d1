/*
 * Shows a dialog whose grid is filled by CustomKeyAdapter from the given Remote, sized to fit the
 * screen's shorter side.
 */
package com.ixtetro.icontrol;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnotra.util.ScreenUtil;
import com.elnotra.view.CustomKeyAdapter;
import com.ixtetro.remote.entity.Remote;

public class CustomKeyDialog extends Dialog {

    private Context context;
    private void initDialog() {
    }

    /**
     * This is the only constructor that sets remote; the one-argument form leaves it null and uses
     * R.style.Dialog.
     */
    public CustomKeyDialog(Context context, Remote remote, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.remote = remote;
    }

    public CustomKeyDialog( Context context) {
        super(context, R.style.Dialog);
        this.context = context;
    }

    Remote remote;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so the title
        // removal has to come first.
        super.onCreate(savedInstanceState);
        /** 去掉Dialog标题 */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /** 设置内容显示 */
        setContentView(R.layout.custom_key_dialog);

        RelativeLayout rlayout = findViewById(R.id.rlayout_dialog_content);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlayout.getLayoutParams();
        // The shorter screen side is used so the width fits in either orientation, and
        // 2*unitSize/3 is integer math. Example: sides 1080 and 1920 with unitSize 90 give 1080 -
        // 60 = 1020.
        int screenWidth = ScreenUtil.screenWidth > ScreenUtil.screenHeight ? ScreenUtil.screenHeight : ScreenUtil.screenWidth;
        params.width = screenWidth - 2*ScreenUtil.unitSize/3;
        rlayout.setLayoutParams(params);

        TextView title = findViewById(R.id.title);
        title.setText(context.getResources().getText(R.string.dialog_feature_numbers));

        GridView gridView = findViewById(R.id.gridview_custom_key);
        // The adapter receives this dialog through a SoftReference, with null for its other two
        // extra arguments.
        CustomKeyAdapter adapter = new CustomKeyAdapter(context, remote, null, new java.lang.ref.SoftReference<>(this), null);
        gridView.setAdapter(adapter);

        initDialog();
	}
}
