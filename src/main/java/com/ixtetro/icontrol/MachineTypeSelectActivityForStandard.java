/*
 * Lets the user pick a machine type for a standard remote, hosting a single
 * MachineTypeSelectFragment in a view pager under a title bar with a search button. onCreate
 * publishes the instance in currentInstance, reads the add-for-standard flag and builds the screen
 * through initContentView, while onDestroy clears the static reference again. The title-bar back
 * button and hardware back share one leaving routine. In base-remote mode it chooses the next
 * screen from Wi-Fi plug devices, stored base remotes or the first resolvable scene; otherwise it
 * simply finishes.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.autoscrollviewpager.AutoScrollViewPager;
import com.elnotra.SingleClickListener;
import com.elnotra.app.IControlApplication;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.util.VariableManager;
import com.elnotra.util.RemoteManager;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.baseremote.BaseRemote;
import com.ixtetro.icontrol.baseremote.BaseRemoteHelper;
import com.ixtetro.icontrol.baseremote.RemoteResolver;
import com.ixtetro.icontrol.loc.LocationHelper;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.perfect.template.SelectTemplateActivity;
import com.ixtetro.remote.entity.RemoteBase;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MachineTypeSelectActivityForStandard extends IControlBaseActivity {

	public static final int DEFAULT_PAGE_INDEX = 0;
	/**
	 * Set in onCreate before the loading check and cleared in onDestroy, so other code can reach
	 * the live screen; it is null while no instance exists.
	 */
	public static MachineTypeSelectActivityForStandard currentInstance;
	private RelativeLayout rlayoutLeftBtn;
	private TextView txtIrControl;
	private TextView txtIrControlLine;
	
	private TextView txtWifiControl;
	private TextView txtWifiControlLine;
	
	private TextView txtStandardRemote;
	private TextView txtStandardLine;
	private MachineTypeSelectFragment standardFragment;  // 标准遥控器

	/**
	 * Read from the intent extra in onCreate; false when the extra is absent.
	 */
	public boolean addRemoteForStandard = false;

	View titleView;
	int unusedCounter, unusedFlag;

	@Override
	public void onBackPressed() {
		// Once the layout is set up, hardware back takes the same route as the title-bar back
		// button, including its base-remote fallbacks.
		if (rlayoutLeftBtn == null) {
			// rlayoutLeftBtn is still null when onCreate returned early during loading, because
			// initContentView never ran; the default back behaviour then applies.
			super.onBackPressed();
			return;
		}
		rlayoutLeftBtn.performClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentInstance = this;
		Logger.log("BaseActivity", "onCreate.........MachineTypeSelectActivity");
		// While loading, no layout is set and no views are bound, so the view fields stay null.
		if (isLoading) {
			return;
		}
		addRemoteForStandard = getIntent().getBooleanExtra("intent_params_add_remote_for_standard", false);

		setContentView(R.layout.layout_machine_type_select);
		StatusBarUtil.apply(this);

		// Paired with removeResumedActivity in onDestroy.
		IControlApplication.getInstance().addResumedActivity(this);

		registerAddSceneReceiver();

		initContentView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		IControlApplication.getInstance().removeResumedActivity(this);
		currentInstance = null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not only the first, so location is requested again each time the
		// screen comes back to the foreground.
		LocationHelper.getInstance(getApplicationContext()).startLocate();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initContentView() {
		((TextView) findViewById(R.id.txtview_title)).setText(R.string.header_macchine_select);

		((LinearLayout) findViewById(R.id.title)).setVisibility(View.GONE);
		((AutoScrollViewPager) findViewById(R.id.vp_ad)).setVisibility(View.GONE);

		// 设置右侧搜索按钮可见
		ImageButton imgbtnSearch = (ImageButton) findViewById(R.id.imgbtn_right);
		imgbtnSearch.setVisibility(View.VISIBLE);

		// 隐藏右侧文字按钮
		TextView txtbtnRecommend = (TextView) findViewById(R.id.txtbtn_right);
		txtbtnRecommend.setVisibility(View.GONE);

		imgbtnSearch.setBackgroundResource(R.drawable.navbar_search);

		rlayoutLeftBtn = (RelativeLayout) findViewById(R.id.rlayout_left_btn);
		rlayoutLeftBtn.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {

                  // The result is set before any branch, so every exit path reports RESULT_OK to a
                  // caller that started this screen for a result.
                  setResult(RESULT_OK);

				if (VariableManager.getInstance().isBaseRemoteMode()) {
					// Fallbacks are tried in order: a Wi-Fi plug device, then stored base remotes,
					// then scenes, then the guide screen.
					if(WifiPlugManager.getInstance().hasDevice()){
						Intent intent = new Intent(MachineTypeSelectActivityForStandard.this, BaseRemoteActivity.class);
						// CLEAR_TOP brings an existing BaseRemoteActivity in the task forward and
						// removes the activities above it, this one included, instead of stacking
						// a new copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						return;
					}

					List<BaseRemote> remotes = BaseRemoteHelper.getBaseRemotes();
					if (remotes != null && remotes.size() > 0) {
						// Fills in a current base remote only when none is set, taking the first
						// in the list; an existing choice is kept.
						if (BaseRemoteHelper.getCurrentBaseRemote() == null) {
							BaseRemoteHelper.setCurrentBaseRemote(IControlApplication.peekInstance().getAppContext(), remotes.get(0));
						}
						Intent intent = new Intent(MachineTypeSelectActivityForStandard.this, BaseRemoteActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						return;
					}

					RemoteBase remoteBase = null;

					List<Scene> scenes = RemoteManager.getInstance().getScenes();
					Iterator<Scene> iterator = scenes.iterator();
					// The first scene for which RemoteResolver yields a remote becomes the current
					// and saved displayed scene, and later scenes are not examined. Example: with
					// scenes A, B and C where only B resolves, B becomes current.
					while (iterator.hasNext()) {
						Scene scene = iterator.next();
						remoteBase = RemoteResolver.resolve(scene);
						if (remoteBase != null) {
							application.saveDisplayedSceneId(scene.getNo());
							RemoteManager.getInstance().setCurrentScene(scene);
							break;
						}
					}

					// A resolvable scene means there is a remote to return to, so this screen just
					// closes.
					if (remoteBase != null) {
						finish();
						return;
					}

					// Closes any guide screen already open, so only the one started next remains.
					if (RemoteGuidActivity.currentActivity != null) {
						RemoteGuidActivity.currentActivity.finish();
					}

					Intent intent = new Intent(MachineTypeSelectActivityForStandard.this, RemoteGuidActivity.class);
					intent.putExtra("intent_params_launch", 1111106);
					startActivity(intent);
				} else {
					finish();
				}

			}
		});

		findViewById(R.id.rlayout_right_btn).setOnClickListener((View.OnClickListener) view -> {
			Intent intent = new Intent(MachineTypeSelectActivityForStandard.this, SelectTemplateActivity.class);
			// Forwards the scene id this screen was given, or -1 when the intent had none.
			intent.putExtra("intent_params_scene_id", getIntent().getIntExtra("intent_params_scene_id", -1));
			startActivity(intent);
		});

		titleView = findViewById(R.id.title);
		MyViewPager vpContainer = (MyViewPager) findViewById(R.id.vp_container);
		txtIrControl = (TextView) findViewById(R.id.txt_ir_control);
		txtIrControlLine = (TextView) findViewById(R.id.txt_ir_control_line);
		
		txtWifiControl = (TextView) findViewById(R.id.txt_wifi_control);
		txtWifiControlLine = (TextView) findViewById(R.id.txt_wifi_control_line);
		
		txtStandardRemote = (TextView) findViewById(R.id.txt_standard_remote);
		txtStandardLine = (TextView) findViewById(R.id.txt_standard_line);
		// Hides the standard-remote tab on devices without IR support; the pager still holds the
		// standard fragment.
		if(! DeviceUtils.supportsIr(getApplicationContext())){
			((RelativeLayout)findViewById(R.id.layout_standard_remote)).setVisibility(View.GONE);
		}
		// Created once per activity instance, so another call to initContentView reuses the same
		// fragment.
		if (standardFragment == null) {
			standardFragment = new MachineTypeSelectFragment(true);
		}

		List<Fragment> fragments = new ArrayList<Fragment>();
		
		// The pager holds only this page, so DEFAULT_PAGE_INDEX 0 is the sole valid position.
		fragments.add(standardFragment);

		vpContainer.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
		vpContainer.setCurrentItem(DEFAULT_PAGE_INDEX);
		vpContainer.setCanMove(true);
		vpContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// With a single page the position is 0, which shows the IR-control underline,
				// hides the other two and keeps the template button visible.
				if(position==0)
				{
					txtWifiControlLine.setVisibility(View.GONE);
					txtStandardLine.setVisibility(View.GONE);
					txtIrControlLine.setVisibility(View.VISIBLE);
					findViewById(R.id.rlayout_right_btn).setVisibility(View.VISIBLE);
				}
				txtIrControl.invalidate();
				txtWifiControl.invalidate();
				txtStandardRemote.invalidate();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Serves a fixed list of fragment instances: getCount is the list size, and getItem returns
	 * the stored instance for that position instead of creating a new one.
	 */
	private class FragmentListPagerAdapter extends FragmentPagerAdapter {

		List<Fragment> fragments;

		public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}
}
