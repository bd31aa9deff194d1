/*
 * Shows the notice for a failed Wi-Fi plug setup, with an underlined help link and a button to
 * retry. The link records a statistics event and opens HelpActivity. The retry button expects the
 * parent fragment to be a WifiProbeFragment. It asks the parent for its stored WifiConfigFragment,
 * creating and storing one if absent, and replaces the parent's config container with it using a
 * fade-in.
 */
package com.elnotra.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnotra.SingleClickListener;
import com.elnotra.ott.HelpActivity;
import com.elnotra.util.StatisticsUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.Logger;

public class WifiConfigFailedFragment extends Fragment {

	private static final String LOG_TAG = "com.elnotra.view.fragment.v";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.debug(LOG_TAG, "WifiConfigFailedFragment......onAttach.........activity = " + activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(LOG_TAG, "WifiConfigFailedFragment.........onCreate................................");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug(LOG_TAG, "WifiConfigFailedFragment...onCreateView..........container = " + container);
		View root = inflater.inflate(R.layout.fragment_wifiplug_config_failed_notice, container, false);
		TextView txtviewMoreHelp = (TextView) root.findViewById(R.id.txtview_ott_more_help);
		// Add underline while keeping the existing paint flags.
		txtviewMoreHelp.getPaint().setFlags(txtviewMoreHelp.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		txtviewMoreHelp.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				StatisticsUtil.recordMoreHelpClick();
				Intent intent = new Intent(getActivity(), HelpActivity.class);
				startActivity(intent);
			}
		});

		root.findViewById(R.id.btn_config).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the parent's stored instance, so later retries show the same
				// WifiConfigFragment rather than a new one each time.
				if (((WifiProbeFragment) getParentFragment()).getDeviceFragment() == null) {
					((WifiProbeFragment) getParentFragment()).setDeviceFragment(new WifiConfigFragment());
				}

				// commitAllowingStateLoss lets the swap run even after the activity has saved its
				// state. The cost is that the change is not kept if that saved state is restored.
				WifiConfigFragment wifiCfgFragment = ((WifiProbeFragment) getParentFragment()).getDeviceFragment();

				((WifiProbeFragment) getParentFragment()).getChildManager().beginTransaction()
						.setCustomAnimations(androidx.appcompat.R.anim.abc_fade_in, 0).replace(R.id.layout_wifi_config_and_probe, wifiCfgFragment)
						.commitAllowingStateLoss();
			}
		});

		return root;
	}

}
