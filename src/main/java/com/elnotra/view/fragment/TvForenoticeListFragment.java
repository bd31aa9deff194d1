/*
 * Lists the programmes of one channel for a selected day. The channel comes as JSON and an
 * optional filter value as a string, both from the hosting activity's intent extras. onCreateView
 * builds three dates starting at the moment of creation, wires the views and handler in initViews,
 * then loadCurrentDay runs requestForenotices on an executor thread. That method uses a cached
 * list when it has more than one entry and otherwise loads from the network; in both paths it
 * looks up the show for the programme airing now. Results reach the views only as messages to the
 * handler, which switches between loading, error and list states.
 */
package com.elnotra.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.tv.TvRemoteManager;
import com.elnotra.util.AppExecutors;
import com.elnotra.view.TvShowAdapter;
import com.ixtetro.client.impl.SettingClient;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.TvShowActivity;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.tv.entity.Forenotice;
import com.ixtetro.tv.entity.TvChannel;
import com.ixtetro.tv.entity.TvShow;

import client.ForenoticeApi;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public  class TvForenoticeListFragment extends Fragment {

	public final static String EXTRA_CHANNEL_JSON = "com.ixtetro.icontrol.forenotice_for_channel_json";
	public final static String EXTRA_TVSHOW_PP = "com.ixtetro.icontrol.forenotice_for_tvshow_pp";
	private final static int MSG_NO_NETWORK = -1;
	private final static int MSG_DATA_READY = 1;
	private final static int MSG_LOAD_FAILED = 2;
	private final static int MSG_SHOW_UPDATED = 3;
	private final static int MSG_SPARE = 4;

	/**
	 * Set on the background thread before MSG_DATA_READY is sent, then read by the handler. It
	 * stays null until a load succeeds.
	 */
	private List<Forenotice> forenotices;

	private TvChannel channel;
	/**
	 * Holds the show of the programme airing at now. On MSG_SHOW_UPDATED the handler copies it
	 * onto every airing entry.
	 */
	private TvShow tvShow;
	/**
	 * Filter value from EXTRA_TVSHOW_PP, or null for no filtering.
	 */
	private String pp;
	private List<Date> dates;
	private int initialDay;
	/**
	 * Index into dates: 0 is today, 1 is tomorrow and 2 is the day after. The no-argument
	 * constructor leaves it at 0.
	 */
	private int selectedDay;
	private ListView listView;
	private Handler handler;
	/**
	 * Position chosen by the adapter on MSG_DATA_READY and reapplied after each MSG_SHOW_UPDATED
	 * rebuild.
	 */
	int selectedIndex = 0;
	View errorView;
	View loadingView;
	/**
	 * Fixed when the view is created. Every is-airing test compares against this instant rather
	 * than the current clock.
	 */
	Date now;


	/**
	 * One day in milliseconds: 60 × 60 × 24 × 1000 = 86,400,000.
	 */
	private static final long ONE_DAY_MILLIS = 60 * 60 * 24 * 1000L;

	/**
	 * Runs on an executor thread. A cached list is used only when it holds at least two
	 * programmes; with zero or one, the method falls through to the network path.
	 */
	private void requestForenotices(final Date date, final String pp) {
		List<Forenotice> forenotices = TvRemoteManager.getInstance(getActivity()).getCachedForenotices(date, channel.getId(), pp);
		if (forenotices != null && forenotices.size() > 1) {

			this.forenotices = forenotices;
			// A programme is airing when its pt is before now and its et is after now; for
			// example, pt 20:00, et 21:00 and now 20:30 match. If the airing programme has no show
			// attached, the show is fetched and delivered as MSG_SHOW_UPDATED.
			for (int i = forenotices.size() - 1; i >= 0; i--) {

				final Forenotice forenotice = this.forenotices.get(i);
				if (forenotice.getEt().after(now) && forenotice.getPt().before(now)) {
					if (forenotice.getTvshow() == null) {

						TvRemoteManager.getInstance(IControlApplication.getAppContext()).loadTvShow(TvRemoteManager.getInstance(IControlApplication.getAppContext()).getTvShowId(forenotice),
								new TvRemoteManager.TvShowCallback() {
									@Override
									public void onTvShowLoaded(TvShow loadedTvShow) {
										tvShow = loadedTvShow;
										Message msg = new Message();
										msg.what = MSG_SHOW_UPDATED;
										msg.obj = loadedTvShow;
										msg.arg1 = forenotice.getId();
										handler.sendMessage(msg);

									}
								});
					} else
						tvShow = forenotice.getTvshow();
				}
			}

			Message msg = new Message();
			msg.what = MSG_DATA_READY;
			handler.sendMessage(msg);
			return;
		}


		SettingClient client = new SettingClient(getActivity());


		// Without a network connection the handler gets MSG_NO_NETWORK, and nothing is requested
		// or preloaded.
		if (!SystemUtils.isNetworkAvailable()) {
			Message msg = new Message();
			msg.what = MSG_NO_NETWORK;
			handler.sendMessage(msg);
			return;
		}

		client.loadForenotices(date, channel.getId(), new ForenoticeApi.ForenoticeCallback() {

			@Override
			public void onForenoticesResult(int resultCode, List<Forenotice> forenotices) {
				Message msg = new Message();
				// Result code 0 with a non-null list is the only success. A non-zero code or a
				// null list becomes MSG_LOAD_FAILED.
				if (resultCode == 0) {
					msg.what = MSG_DATA_READY;
					if (forenotices != null) {

						if (pp != null) {
							// Keeps only programmes whose pp contains the value wrapped as comma,
							// space, value, comma; a pp of "12" keeps an item with "3, 12, 7".
							// Walking from the end lets remove(i) run without shifting the indices
							// still to be visited.
							String ppString = ", " + pp + ",";
							for (int i = forenotices.size() - 1; i >= 0; i--) {
								Forenotice item = forenotices.get(i);
								if (item.getPp() == null || !item.getPp().contains(ppString)) {
									forenotices.remove(i);
								}
							}
						}

						TvForenoticeListFragment.this.forenotices = forenotices;
						for (int i = TvForenoticeListFragment.this.forenotices.size() - 1; i >= 0; i--) {

							final Forenotice forenotice = TvForenoticeListFragment.this.forenotices.get(i);
							if (forenotice.getEt().after(now) && forenotice.getPt().before(now)) {
								if (forenotice.getTvshow() == null) {

									TvRemoteManager.getInstance(IControlApplication.getAppContext()).loadTvShow(TvRemoteManager.getInstance(IControlApplication.getAppContext()).getTvShowId(forenotice),
											new TvRemoteManager.TvShowCallback() {
												@Override
												public void onTvShowLoaded(TvShow loadedTvShow) {
													tvShow = loadedTvShow;
													Message msg = new Message();
													msg.what = MSG_SHOW_UPDATED;
													msg.obj = loadedTvShow;
													msg.arg1 = forenotice.getId();
													handler.sendMessage(msg);

												}
											});
								} else
									tvShow = forenotice.getTvshow();
							}
						}

					} else {
						msg.what = MSG_LOAD_FAILED;
					}

				} else {
					msg.what = MSG_LOAD_FAILED;
				}

				handler.sendMessage(msg);
			}

		});
		// Called right after the request is issued, without waiting for its result.
		TvRemoteManager.getInstance(getActivity()).preloadForenotices(date);
	}


	/**
	 * Does nothing when no channel was parsed or selectedDay is outside 0 to 2. The loading view
	 * is shown on the calling thread before the work moves to the executor.
	 */
	private void loadCurrentDay() {
		if (channel != null && selectedDay >= 0 && selectedDay < dates.size()) {

			showLoading();
			AppExecutors.getInstance().getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					requestForenotices(dates.get(selectedDay), pp);
				}
			});
		}
	}

	public TvForenoticeListFragment() {

	}

	/**
	 * Sets both the starting day and the selected day to initDay, which loadCurrentDay checks
	 * against the three dates.
	 */
	public TvForenoticeListFragment(int initDay) {
		this.initialDay = initDay;
		this.selectedDay = initDay;
	}

	public void showError() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	public void showList() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}

	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
	}

	protected void initViews(View view) {

		// Reads the hosting activity's intent, so the extras must be set on that activity. A
		// missing channel extra leaves channel null, and then loadCurrentDay does nothing.
		Intent intent = getActivity().getIntent();

		String jsonString = intent.getStringExtra(EXTRA_CHANNEL_JSON);
		pp = intent.getStringExtra(EXTRA_TVSHOW_PP);

		if (jsonString != null)
			channel = JSON.parseObject(jsonString, TvChannel.class);
		listView = (ListView) view.findViewById(R.id.list_tv_forenotice);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
				Intent intent=new Intent(getActivity(), TvShowActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The clicked item is serialized to JSON and passed to TvShowActivity in a new
				// task.
				intent.putExtra("intent_param_tvforenotice_json", JSON.toJSONString(listView.getItemAtPosition(index)));
				startActivity(intent);
			}
		});

		// The handler is created here, so initViews must run before loadCurrentDay, whose
		// background work sends every result through it.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// isDestroyed exists only from API 17, hence the SDK check. Messages that arrive
				// after the activity is gone are dropped.
				if (getActivity() == null || (SystemUtils.getSdkVersion() > 16 && getActivity().isDestroyed()))
					return;

				switch (msg.what) {

					case MSG_DATA_READY: {
						if (forenotices != null) {
							showList();
							TvShowAdapter adapter = new TvShowAdapter(getActivity(), new SoftReference<>(listView), forenotices, getActivity());
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							selectedIndex = adapter.getCurrentPosition();

							listView.setSelection(selectedIndex);


						} else
							showError();
						break;

					}
					case MSG_SHOW_UPDATED: {

						// Attaches the latest loaded show to every airing programme, rebuilds the
						// adapter with the same items and restores the earlier selection.
						List<Forenotice> updatedForenotices = new ArrayList<>();
						for (Forenotice forenotice : forenotices) {
							if (forenotice.getEt().after(now) && forenotice.getPt().before(now)) {
								forenotice.setTvshow(tvShow);
							}
							updatedForenotices.add(forenotice);
						}
						TvShowAdapter adapter = new TvShowAdapter(getActivity(), new SoftReference<>(listView), updatedForenotices, getActivity());
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						listView.setSelection(selectedIndex);

						break;
					}

					case MSG_NO_NETWORK:
					case MSG_LOAD_FAILED: {
						// When a list is already shown, the adapter is told of the failure instead
						// of the list being replaced by the error view.
						if (listView.getAdapter() != null) {
							((TvShowAdapter) listView.getAdapter()).onLoadFailed();
						} else
							showError();
						break;
					}

				}
			}
		};


	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tv_forenotice_list, null);
		// Three dates (today, tomorrow and the day after), each offset from the same instant by
		// whole days.
		dates = new ArrayList<>();
		now = new Date();

		// The loading and error views are assigned before loadCurrentDay calls showLoading. The
		// error view also works as a retry button.
		loadingView = view.findViewById(R.id.rlayout_loading);
		loadingView.setVisibility(View.GONE);
		errorView = view.findViewById(R.id.rlayout_error_loading);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCurrentDay();
			}
		});
		dates.add(now);
		dates.add(new Date(now.getTime() + ONE_DAY_MILLIS));
		dates.add(new Date(now.getTime() + ONE_DAY_MILLIS * 2));
		initViews(view);

		loadCurrentDay();
		return view;
	}
}
