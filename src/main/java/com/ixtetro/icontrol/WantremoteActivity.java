/*
 * A two-page pager: WantListFragment on page 0 and WantRemoteFragment on page 1. Tapping either
 * title label selects its page, and every page change moves a marker line under the matching
 * label. All setup happens in onCreate; initContentView is empty.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elnotra.widget.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class WantremoteActivity extends IControlBaseActivity implements View.OnClickListener
{
	private TextView leftLine;
	private TextView rightLine;
	private MyViewPager viewPager;

	@Override
	protected void initContentView()
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wantremote);
		StatusBarUtil.applyTo(this);

		TextView txtWantRemote = (TextView) findViewById(R.id.txt_want_remote);
		TextView txtMyWant = (TextView) findViewById(R.id.txt_my_want);
		leftLine = (TextView) findViewById(R.id.txt_left_line);
		rightLine = (TextView) findViewById(R.id.txt_right_line);
		txtWantRemote.setOnClickListener(this);
		txtMyWant.setOnClickListener(this);

		RelativeLayout layoutLeftButton = (RelativeLayout) findViewById(R.id.rlayout_left_btn);
		viewPager = (MyViewPager) findViewById(R.id.vp_container);
		TextView txtViewTitle = (TextView) findViewById(R.id.txtview_title);
		txtViewTitle.setText(R.string.my_remote_lib);
		layoutLeftButton.setOnClickListener(view -> {
			onBackPressed();
		});
		// Each fragment is created fresh on every onCreate and handed to the shared
		// RemotePagerAdapter.
		WantListFragment wantListFragment = new WantListFragment();
		WantRemoteFragment wantRemoteFragment = new WantRemoteFragment();
		// The order of this list fixes the page indices that onClick and onPageSelected rely on:
		// list first, want second.
		List<Fragment> fragments = new ArrayList<>();
		fragments.add(wantListFragment);
		fragments.add(wantRemoteFragment);

		viewPager.setCanMove(true);
		NewIrRemoteFragment.RemotePagerAdapter pagerAdapter = new NewIrRemoteFragment.RemotePagerAdapter(getSupportFragmentManager(), fragments);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				// Only page 0 shows the left line, and any other position shows the right line.
				// Both are toggled so exactly one is visible after each change.
				if (position == 0)
				{
					leftLine.setVisibility(View.VISIBLE);
					rightLine.setVisibility(View.INVISIBLE);
				}
				else
				{
					leftLine.setVisibility(View.INVISIBLE);
					rightLine.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});
	}

	@Override
	public void onClick(View v)
	{
		// setCurrentItem moves the pager, and ViewPager then calls onPageSelected when the page
		// actually changes, which updates the marker lines. Tapping the tab already shown changes
		// nothing.
		if (v.getId() == R.id.txt_want_remote)
		{
			viewPager.setCurrentItem(0);
		}
		else if (v.getId() == R.id.txt_my_want)
		{
			viewPager.setCurrentItem(1);
		}
	}
}
