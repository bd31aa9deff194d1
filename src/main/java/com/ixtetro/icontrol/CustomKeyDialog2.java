/*
 * Shows a titled grid of custom keys for a remote in a dialog whose width follows the shorter
 * screen side. The grid's adapter receives the remote, the handler and a soft reference to this
 * dialog. With the one-argument constructor, remote and handler stay null and are passed on as
 * null.
 */
package com.ixtetro.icontrol;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnotra.util.ScreenUtil;
import com.elnotra.view.CustomKeyAdapter;
import com.ixtetro.remote.entity.Remote;

public class CustomKeyDialog2 extends Dialog {

	private Context context;

	private Handler handler;

	private Remote remote;
	
	

	public CustomKeyDialog2(Context context) {
		super(context, R.style.Dialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.custom_key_dialog);
		RelativeLayout lay = (RelativeLayout) findViewById(R.id.rlayout_dialog_content);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)lay.getLayoutParams();
		// The shorter side is used so the width fits in either orientation. With a 1080x1920
		// screen and a grid unit of 90, the width is 1080 - (90*2)/3 = 1020 px.
		int px = ScreenUtil.screenWidth < ScreenUtil.screenHeight ? ScreenUtil.screenWidth : ScreenUtil.screenHeight;
		lp.width = px - ScreenUtil.gridUnit * 2 / 3;
		lay.setLayoutParams(lp);

		((TextView) findViewById(R.id.title)).setText(context.getResources().getText(R.string.dialog_feature_numbers));

		GridView gvCustomKeys = (GridView) findViewById(R.id.gridview_custom_key);
		// The adapter gets a SoftReference to this dialog rather than a plain reference, along
		// with whatever remote and handler the constructor stored.
		gvCustomKeys.setAdapter(new CustomKeyAdapter(context, remote, null, new java.lang.ref.SoftReference<>(this), handler));

		initDialogExtras();
	}

	public CustomKeyDialog2(Context context, Remote remote, int theme, Handler handler) {

		super(context, theme);
		this.context = context;
		this.remote = remote;
		this.handler = handler;
	}

	private void initDialogExtras() {

	}


}
