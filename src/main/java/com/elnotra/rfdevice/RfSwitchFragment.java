/*
 * Screen for one switch device. newInstance stores the device JSON in the arguments. onCreate
 * parses it, finds the equal device in RfDeviceManager's list so that edits reach the managed
 * instance, and builds an RfSwitchCommand. onCreateView wires the on and off buttons and starts a
 * status query on a single-thread executor. The query result updates the device, saves the manager
 * and posts event 2006, which the main-thread subscriber turns into button backgrounds.
 */
package com.elnotra.rfdevice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.util.ActivityUtil;
import com.elnotra.widget.ActionPopup;
import com.elnotra.widget.DropDownMenuFactory;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.SyncStatusBaseFragment;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RfSwitchFragment extends SyncStatusBaseFragment {
	RfSwitchDevice device;
	RfSwitchCommand command;
	/**
	 * Status queries run off the main thread, one at a time, in submission order.
	 */
	ExecutorService executor = Executors.newSingleThreadExecutor();
	private ActivityUtil dialogHelper;
	private static final String ARG_DEVICE = "device";
	/**
	 * Stays false unless the owner is a matching plug in group 1; it shapes the switch menu.
	 */
	boolean ownerInGroupOne;

	private void showSwitchMenu(View root) {
		LightModeAdapter lightModeAdapter = new LightModeAdapter(getActivity(), device);
		ActionPopup mActionPopup = new ActionPopup(getActivity(), DropDownMenuFactory.createSwitchMenu(device, ownerInGroupOne), getActivity().getWindow());
		mActionPopup.setAdapter(lightModeAdapter);
		mActionPopup.showAsDropDown(root, 0, -7);
	}

	public static RfSwitchFragment newInstance(String deviceJson) {
		RfSwitchFragment fragment = new RfSwitchFragment();
		Bundle args = new Bundle();
		args.putString(ARG_DEVICE, deviceJson);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	TextView switchOnView;

	TextView switchOffView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			String deviceJson = getArguments().getString(ARG_DEVICE);
			if (deviceJson != null) {
				// Parsing as RfDevice only serves to find the equal entry, and the cast requires
				// that entry to be an RfSwitchDevice.
				RfDevice dev = JSON.parseObject(deviceJson, RfDevice.class);
				List<RfDevice> tempRfDevices = RfDeviceManager.getInstance().getDevices();
				for (RfDevice t : tempRfDevices) {
					if (t.equals(dev)) {
						device = (RfSwitchDevice) t;
						resolveOwnerGroup(device);
						break;
					}
				}
				// Built even when no match was found; with a null device the command has no
				// sender, and the click handlers return early.
				command = new RfSwitchCommand(device, getContext());
			}
		}

		if (device != null) {
			RfDeviceManager.getInstance().setCurrentDevice(device);
		}
	}

	private void resolveOwnerGroup(RfSwitchDevice dev) {
		// Only owner type 1 is looked up, by matching a plug's token to the owner id.
		if (dev.getOwnerType() != 1) {
			return;
		}
		List<WifiPlug> devs = WifiPlugManager.getInstance().getPlugs();
		for (WifiPlug wp : devs) {
			if (wp.getToken().equals(dev.getOwnerId())) {
				ownerInGroupOne = wp.getGroup() == 1;
				return;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_rf_switch, container, false);
		switchOnView = (TextView) root.findViewById(R.id.txtview_switch_on);
		switchOnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No device when it has left the manager's list; there is nothing to switch.
				if (device == null) {
					return;
				}
				// The backgrounds change at once, without waiting for any reply from the device.
				device.setPowerStatus(true);
				command.setPower(true);
				switchOnView.setBackgroundResource(R.drawable.rf_switch_btn_bg_pressed);
				switchOffView.setBackgroundResource(R.drawable.rf_switch_btn_bg_normal);

			}
		});
		switchOffView = (TextView) root.findViewById(R.id.txtview_switch_off);
		switchOffView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (device == null) {
					return;
				}
				device.setPowerStatus(false);
				command.setPower(false);
				switchOnView.setBackgroundResource(R.drawable.rf_switch_btn_bg_normal);
				switchOffView.setBackgroundResource(R.drawable.rf_switch_btn_bg_pressed);
			}
		});
		// Registered here and unregistered in onDestroyView. EventBus rejects a second
		// registration of the same subscriber, so the two calls must stay paired.
		EventBus.getDefault().register(this);
		// Runs after both views exist, because the 2006 event it leads to redraws them.
		refreshPowerStatus();
		return root;
	}

	@Override
	public void initContentView(View contentView) {
		showSwitchMenu(contentView);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Event event) {
		switch (event.getId()) {
			case 2001:
				handler.sendEmptyMessage(0);
				break;

			case 2004:
				// The Boolean payload is stored as 1 or 0 and saved, then sent to the device as
				// its default power.
				device.setDefaultPowerStatus((Boolean)event.getObject() ? 1 : 0);
				RfDeviceManager.getInstance().saveDevices();
				command.setDefaultPower((Boolean)event.getObject());
				break;

			case 2005:
				refreshPowerStatus();
				break;

			// Redraws the buttons from the stored status, which refreshPowerStatus fills in before
			// posting this event.
			case 2006:
				if(device.isPowerStatus()) {
					switchOnView.setBackgroundResource(R.drawable.rf_switch_btn_bg_pressed);
					switchOffView.setBackgroundResource(R.drawable.rf_switch_btn_bg_normal);
				}
				else {
					switchOnView.setBackgroundResource(R.drawable.rf_switch_btn_bg_normal);
					switchOffView.setBackgroundResource(R.drawable.rf_switch_btn_bg_pressed);
				}
				break;

			case 2002:
				command.sendRefresh();
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void refreshPowerStatus() {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				command.queryStatus(new SwitchStatusCallback() {
					@Override
					public void onResult(int resultCode, boolean status) {
						if (resultCode == 0) {
							// Failed queries leave the stored status unchanged and post nothing.
							device.setPowerStatus(status);
							RfDeviceManager.getInstance().saveDevices();
							// Posting through EventBus moves the redraw onto the main thread
							// instead of the callback's thread.
							new Event(2006).send();
						}
					}
				});
			}
		});


	}
}
