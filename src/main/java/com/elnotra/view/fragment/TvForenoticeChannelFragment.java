/*
 * Shows a list of TV channels for the remote of the currently displayed scene, each paired with
 * the programme now airing on it. loadChannelData builds the channel entries from the database.
 * requestForenotice then fetches the current programmes on a background thread, attaches them to
 * those entries and hands off to refreshHandler, which updates the adapter and starts a periodic
 * timer. The timer, the visibility hint and a data-loaded broadcast all re-enter through
 * loadHandler, so they share the same single-flight loading flag. EventBus events either redraw
 * the list or rebuild it from the database.
 */
package com.elnotra.view.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnotra.app.ActivityStackManager;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.tv.TvRemoteManager;
import com.elnotra.tv.entity.ChannelForenoticeItem;
import com.elnotra.view.ForenoticeChannelAdapter;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.tv.entity.ChannelConfig;
import com.ixtetro.tv.entity.ChannelNum;
import com.ixtetro.tv.entity.Forenotice;
import com.ixtetro.tv.entity.TvChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TvForenoticeChannelFragment extends Fragment implements OnSelectionChangeListener {


	private static final String CHANNEL_LOG_TAG = "Tv4noticeChannelFrgmt";
	

	private Activity activity;

	/**
	 * Lets only one background request run at a time. It is set in requestForenotice and cleared
	 * when refreshHandler handles MSG_CHANNELS_LOADED or when a request returns no forenotices.
	 */
	private boolean loading = false;

	/**
	 * Holds one entry per matched channel, in the order of the config's channel numbers. It is
	 * filled in place by both loadChannelData and the programme callback in requestForenotice.
	 */
	private List<ChannelForenoticeItem> channelItems = new ArrayList<ChannelForenoticeItem>();
	private Remote remote;
	private ForenoticeChannelAdapter channelAdapter;
	private ChannelConfig channelSchedule;

	private Timer refreshTimer;

	public static boolean sChannelFlag;
	/**
	 * This flag is static, so all instances share its value. The refresh timer reads it from its
	 * own thread to skip ticks while the page is hidden.
	 */
	public static boolean sVisibleToUser;
	private static final int MSG_CHANNELS_LOADED = 1001;
	
	List<ChannelNum> channelNums = new ArrayList<ChannelNum>();

	public static TvForenoticeChannelFragment newInstance() {
		return new TvForenoticeChannelFragment();
	}

	/**
	 * Finds the remote of the displayed scene, loads its channel config and remote, and joins the
	 * config's channel numbers against all stored channels by id. A channel number with no stored
	 * channel of that id is dropped, and the result keeps the config's order. For example, numbers
	 * for ids 5 then 9, matched against channels stored as 9 then 5, give items for 5 then 9.
	 */
	private void loadChannelData() {
		int currRemotePosition = IControlApplication.peekInstance().getDisplayedSceneId();
		String remoteId = IControlApplication.peekInstance().getRoomRemoteIdByIndex(currRemotePosition);
		channelSchedule = DbManager.getInstance().getChannelConfig(remoteId);
		remote = DbManager.getInstance().getRemote(remoteId);
		List<TvChannel> channels = DbManager.getInstance().getAllChannels();

		// fall back to the default config when none is stored or it holds too many channels
		if (channelSchedule == null || channelSchedule.getChannelNums() == null || channelSchedule.getChannelNums().size() > 500)
			channelSchedule = DbManager.getInstance().getDefaultChannelConfig(remoteId);
		channelNums = channelSchedule.getChannelNums();

		// The list is reused across reloads, so it is emptied before the join.
		channelItems.clear();
		for (ChannelNum channelNum : channelNums) {
			for (TvChannel channel : channels) {
				if (channel.getId() == channelNum.getChannel_id()) {
					ChannelForenoticeItem item = new ChannelForenoticeItem();
					item.setTvChannel(channel);
					item.setChannelNum(channelNum);
					channelItems.add(item);
				}
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here and unregistering in onDestroy delivers events for the whole life of
		// the fragment, even while its view is gone. loadChannelData runs before onCreateView, so
		// the adapter is built from filled lists.
		EventBus.getDefault().register(this);
		loadChannelData();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_tv_forenotice_channel, container, false);


		view.findViewById(R.id.layout_progress_loading).setVisibility(View.GONE);
		ListView lstChannel = (ListView) view.findViewById(R.id.list_channel);
		channelAdapter = new ForenoticeChannelAdapter(getActivity(), channelNums, channelItems, remote, channelSchedule);
		lstChannel.setAdapter(channelAdapter);
		return view;
	}

	BroadcastReceiver dataLoadedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.info(CHANNEL_LOG_TAG, "后台加载数据完成，刷新页面");
			// Any broadcast with this action asks for a fresh programme request through
			// loadHandler, which drops it if the fragment has no activity.
			loadHandler.sendEmptyMessage(1);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// Registered on the attached activity; onDestroy unregisters it through the same stored
		// activity reference.
		DeviceUtils.registerReceiver(activity, dataLoadedReceiver, new IntentFilter("intent_action_date_tv_forenotice_loaded"), false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(dataLoadedReceiver);
		EventBus.getDefault().unregister(this);
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Becoming visible both allows timer ticks and asks for an immediate reload. Becoming
			// hidden only stops ticks from sending requests; the timer itself keeps running.
			sVisibleToUser = true;

			Message message = loadHandler.obtainMessage(1);
			loadHandler.sendMessage(message);
		} else
			sVisibleToUser = false;
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Event event) {
		// Event 30001 only redraws the current entries. Event 30002 rebuilds them from the
		// database and passes the new lists and config to the adapter.
		if (event.getId() == 30001) {
			if (channelAdapter != null)
				channelAdapter.notifyDataSetChanged();
		} else if (event.getId() == 30002) {
			loadChannelData();
			channelAdapter.updateData(channelNums, channelItems, channelSchedule);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// After this cancel, a new timer starts only after the next successful load, through
		// refreshHandler.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	/**
	 * Both handlers use the no-argument constructor, so they post to the looper of the thread that
	 * creates this fragment. Here what 1 is the only message handled, and it means request
	 * programmes now.
	 */
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null)
				return;
			if (msg.what == 1) {
				requestForenotice();
			}
		}
	};
	private Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A result that arrives after the fragment is detached starts no timer.
			if (getActivity() == null)
				return;
			if (msg.what == MSG_CHANNELS_LOADED) {
				loading = false;
				channelAdapter.setItems(channelItems);
				startRefreshTimer();
			}
		}

	};

	/**
	 * Returns at once while a request is in flight. Otherwise it starts a thread that asks
	 * TvRemoteManager for the programmes now airing.
	 */
	public void requestForenotice() {

		if (loading)
			return;


		loading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				TvRemoteManager.getInstance(getActivity()).requestNowForenotices(true, null, new TvRemoteManager.EpgCallback() {
					@Override
					public void onForenoticesLoaded(List<Forenotice> forenotices) {
						if (forenotices != null && forenotices.size() > 0) {

							// Each entry takes the first programme whose channel id matches its
							// channel. Entries with no match keep whatever programme they held
							// before; with programmes for channels 3 and 7, an entry for channel 5
							// is left unchanged.
							for (ChannelForenoticeItem channel : channelItems) {
								for (Forenotice notice : forenotices) {
									if (notice.getChannel_id() == channel.getTvChannel().getId()) {

										channel.setNowForenotice(notice);
										break;
									}
								}
							}

							// The adapter update and timer start run on refreshHandler's looper
							// rather than on this callback's thread.
							refreshHandler.sendEmptyMessage(MSG_CHANNELS_LOADED);
						} else {
							// No message reaches refreshHandler for an empty or null result, so
							// the flag is cleared here and no timer is started.
							loading = false;
						}
					}

				});
			}
		}).start();
	}

	@Override
	public void onSelectionChanged(int selectedItemsCount, boolean removed) {

	}


	public void startRefreshTimer() {

		// Only one timer runs per fragment. onPause and onDestroy null the field so a later call
		// can start a new one.
		if (refreshTimer != null)
			return;

		ActivityStackManager.getInstance();
		Logger.info("TvForenoticeNowFragment", "start timer");
		refreshTimer = new Timer();
		// The first tick comes after 60 seconds, then one every 120 seconds. A tick sends a
		// request only while the app is in the foreground and the page is visible.
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (ActivityStackManager.getInstance().isForeground() && sVisibleToUser) {
					Logger.info("TvForenoticeNowFragment", "timer send refresh!");

					Message message = loadHandler.obtainMessage(1);
					loadHandler.sendMessage(message);
				}
			}
		}, 60 * 1000L, 120 * 1000L);
	}

}
