/*
 * Shows a static driver help layout whose back button returns to the previous screen; when the
 * inherited isLoading flag is set, both onCreate and onStart skip their work.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.View;

import com.elnotra.SingleClickListener;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.util.Logger;

public class DriverHelpeActivity extends IControlBaseActivity{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("BaseActivity", "DriverHelpeActivity......onCreate.....");
		
		if (isLoading) {
			return;
		}
		setContentView(R.layout.activity_build_in_device_driver_helpe);
		StatusBarUtil.setStatusBar(this);
		
		findViewById(R.id.rlayout_left_btn).setOnClickListener(new SingleClickListener() {
			
			@Override
			public void onSingleClick(View v) {
				onBackPressed();
			}
		});
	}
	

	@Override
	public void onDestroy(){
		super.onDestroy();
	
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The inherited add-scene receiver is registered on every start, but this is skipped under
		// the same isLoading condition that skips the layout in onCreate.
		if(isLoading)
			return;
		
		registerAddSceneReceiver();
	}

	@Override
	protected void initContentView() {
			
		
	}
}
