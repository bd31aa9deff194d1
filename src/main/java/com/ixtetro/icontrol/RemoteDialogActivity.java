/*
 * Shows a dialog-sized window that holds a remote-control fragment, and opens the IR device if it
 * is not ready. onCreate sizes the window and wires the clicks. onResume reads the POSITION extra
 * and calls switchTab, which swaps in a FloatRemoteControlFragment. The active flag is set by
 * onCreate and onNewIntent and cleared by onPause and switchTab, so the fragment is rebuilt once
 * for each delivered intent, not on every resume.
 */
package com.ixtetro.icontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.elnotra.app.ActivityTracker;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.dev.DeviceManager;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.IrSender;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.view.fragment.FloatRemoteControlFragment;
import com.ixtetro.bluetooth.utils.BleDeviceUtils;

public class RemoteDialogActivity extends BaseFragmentActivity {
	TextView irControlTab;
	TextView btConnectTab;
	ImageView rightImageView;
	/**
	 * True only between receiving an intent (onCreate or onNewIntent) and the next switchTab or
	 * onPause; onResume skips the fragment swap while it is false.
	 */
	boolean active = false;


	private void switchTab(int position) {
		// Cleared first so a later resume with the same intent does not rebuild the fragment.
		active = false;
		// The IR tab is styled as selected whatever position is passed in.
		irControlTab.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(),R.color.brilliant_blue));
		irControlTab.getPaint().setFakeBoldText(true);
		btConnectTab.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(),R.color.black));
		btConnectTab.getPaint().setFakeBoldText(false);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.rl_yaokong, FloatRemoteControlFragment.newInstance(position));
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 4 with RESULT_OK is handled: the returned MAC is resolved to a device
		// type and posted as event 6002 together with the MAC.
		if(requestCode == 4){
			if(resultCode == Activity.RESULT_OK){
				String mac = data.getStringExtra("intent_param_mac");
				int type = BleDeviceUtils.getDeviceType(mac);
				Event event = new Event(6002,mac,type);
				event.send();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLauncher.prepareActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_remote_dialog);
		active = true;
		irControlTab = (TextView) findViewById(R.id.txt_control_ir);
		btConnectTab = (TextView) findViewById(R.id.txt_bt_connect);
		rightImageView = findViewById(R.id.imgview_right);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Height is 47% of the display, e.g. 1920 px gives 902 after truncation; displays 480 px
		// wide or less get 97% width (480 gives 465), wider ones 90% (1080 gives 972).
		lp.height = (int) (display.getHeight() * 0.47);
		if(display.getWidth() <=480 )
			lp.width = (int) (display.getWidth() * 0.97);
		else
			lp.width = (int) (display.getWidth() * 0.9);
		lp.alpha = 1f;
		lp.dimAmount = 0.7f;
		getWindow().setAttributes(lp);

		irControlTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectTab(RemoteDialogActivity.this, 0);
			}
		});

		rightImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the main remote screen and closes this dialog.
				StatisticsUtil.logRightButtonClick();
				Intent main = new Intent(RemoteDialogActivity.this, BaseRemoteActivity.class);
				startActivity(main);
				finish();
			}
		});

		// The manager is started if needed before the IR sender device is opened, so start always
		// comes before openDevice.
		if(!DeviceManager.getInstance().isDeviceReady()){
			if(!DeviceManager.getInstance().isStarted()){
				DeviceManager.getInstance().start();
			}
			DeviceManager.getInstance().openDevice(IrSender.class);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		active = true;
		// Storing the new intent lets the next onResume read its POSITION extra.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onActivityPaused(this);
		active = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onActivityResumed(this);

		Intent intent = getIntent();
		// With no intent, or one already handled, the current fragment stays in place.
		if( intent == null || !active) {
			return;
		}
		// POSITION 0 and 1 both select fragment 0; any other value n selects n-1, e.g. 3 gives 2.
		int param = intent.getIntExtra("POSITION", 0);
		if (param == 0) {
			StatisticsUtil.logDefaultPositionOpen();
			switchTab(param);
		}else {
			StatisticsUtil.logOtherPositionOpen();
			switchTab(param-1);
		}
	}

	static void selectTab(RemoteDialogActivity activity, int position) {
		activity.switchTab(position);
	}
}
