/*
 * Collects a Wi-Fi name and password and sends them to the Wi-Fi plug. The parent fragment, which
 * must be a WifiProbeFragment, drives the progress and result screens. The name field is prefilled
 * from the network the phone is connected to. On submit, the phone must be on Wi-Fi and both
 * trimmed fields must be non-empty; then this fragment removes itself from the parent's child
 * manager with a fade-out and calls configureWifiPlug. A successful result saves the credentials
 * and starts probing, while a failed one stops probing and shows the parent's direct screen.
 */
package com.elnotra.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.wifi.WifiUtils;
import com.ixtetro.wifi.plug.IWifiPlugManager;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

public class WifiConfigFragment extends Fragment {

	private static final String LOG_TAG = "com.elnotra.view.fragment.w";

	EditText ssidInput;
	EditText passwordInput;
	Button submitButton;


	/**
	 * Returns silently on null or empty values, with no message, unlike the submit handler. The
	 * parent is read once here, while this fragment is still attached, and the callback uses that
	 * reference after the fragment has been removed.
	 */
	private void configureWifiPlug(final String ssid, final String password) {

		if (ssid == null || ssid.equals("") || password == null || password.equals("")) {
			return;
		}
		final WifiProbeFragment parent = (WifiProbeFragment) getParentFragment();
		parent.showConfiguring();


		WifiPlugManager.getInstance().configureWifi(ssid, password, new IWifiPlugManager.WifiPlugCallback() {
			@Override
			public void onResult(boolean result) {

				// Stops if the parent was destroyed before the result came back.
				if (parent.isDestroyed())
					return;

				if (result) {

					WifiPlugManager.getInstance().saveWifiInfo(ssid, password);
					parent.startProbe();

				} else {

					// The failure steps are posted to the parent's handler. The success steps run
					// directly on whichever thread delivers the result.
					parent.getHandler().post(new Runnable() {
						@Override
						public void run() {
							parent.stopProbe();
							parent.showDirectFragment();

						}
					});


				}
			}
		});

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.debug(LOG_TAG, "WifiConfigFragment......onAttach.........activity = " + activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(LOG_TAG, "WifiConfigFragment.........onCreate................................");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug(LOG_TAG, "WifiConfigFragment...onCreateView..........container = " + container);

		View root = inflater.inflate(R.layout.fragment_wifiplug_config, container, false);


		ssidInput = (EditText) root.findViewById(R.id.edittext_wifi_ssid);
		passwordInput = (EditText) root.findViewById(R.id.edittext_wifi_password);

		ssidInput.setText(WifiUtils.getSsid(getActivity()));

		submitButton = (Button) root.findViewById(R.id.btn_wifi_info_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!WifiUtils.isWifiConnected()) {
					Toast.makeText(getActivity(), R.string.wifi_not_connect, Toast.LENGTH_SHORT).show();
					return;
				}

				String ssid = ssidInput.getText().toString().trim();
				String passwd = passwordInput.getText().toString().trim();
				// Both values were trimmed first, so a value of only spaces counts as empty.
				if (ssid == null || ssid.equals("") || passwd.equals("")) {
					Toast.makeText(getActivity(), R.string.plug_config_err, Toast.LENGTH_SHORT).show();
					return;
				}

				((WifiProbeFragment) getParentFragment()).getChildManager().beginTransaction()
						.setCustomAnimations(0, androidx.appcompat.R.anim.abc_fade_out).remove(WifiConfigFragment.this)
						.commitAllowingStateLoss();

				// The removal is committed before configuration starts, so the form is already
				// leaving when the parent shows its configuring state.
				configureWifiPlug(ssid, passwd);
			}
		});

		return root;
	}

	/**
	 * Works only after onCreateView has set ssidInput.
	 */
	public void setSsid(String ssid) {
		this.ssidInput.setText(ssid);
	}
}
