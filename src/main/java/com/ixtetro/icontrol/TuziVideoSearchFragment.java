/*
 * Shows either the saved search history, when the search box is empty, or live suggestions for the
 * typed text, inside a host that must be a TuziVideoSearchActivity implementing
 * SearchKeywordListener. Text changes arrive through a listener registered on that activity.
 * History comes from SearchHistoryLoader and suggestions from a worker thread, and both report to
 * the fragment's handler, which refills the adapters. Tapping a history or suggestion entry passes
 * its text to the host.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnotra.tuzi.entity.TuziSearchCacherManager;
import com.elnotra.tuzi.entity.TuziVideoBean;
import com.elnotra.tuzi.entity.TuziVideoItemBean;
import com.elnotra.tuzi.impl.SearchHistoryLoader;
import com.elnotra.tuzi.impl.TaskQueue;
import com.elnotra.tuzi.impl.TuziVideoApi;
import com.elnotra.tuzi.impl.TuziVideoConverter;
import com.elnotra.view.SearchHistoryAdapter;
import com.elnotra.view.SearchSuggestAdapter;

import java.util.ArrayList;
import java.util.List;

public class TuziVideoSearchFragment extends Fragment
{
	TextView clearButton;

	ListView suggestList;

	GridView historyGrid;

	/**
	 * Created in onCreateView before any history load, and cleared before each one queued through
	 * loadSearchHistory.
	 */
	TaskQueue searchLoader;

	private SearchHistoryAdapter historyAdapter;

	private SearchSuggestAdapter suggestAdapter;

	public static int MSG_SUGGEST = 1;

	/**
	 * Has no initializer, so its value is 0. The codes are therefore 1 for suggestions, 0 for
	 * history and 3 for errors.
	 */
	public static int MSG_HISTORY;

	public static int MSG_ERROR = 3;

	private List<TuziVideoItemBean> suggestions = new ArrayList<TuziVideoItemBean>();

	private List<String> history = new ArrayList<String>();

	/**
	 * Number of the latest suggestion request; results from older requests are ignored.
	 */
	private int suggestRequest;

	private RelativeLayout historyLayout;

	private RelativeLayout suggestLayout;

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			if (msg.what == MSG_HISTORY)
			{
				// A null or empty history hides the history section, but the adapter is still
				// given that value.
				history = (List<String>) msg.obj;
				if (history == null || history.size() == 0)
					historyLayout.setVisibility(View.GONE);
				historyAdapter.setData(history);
			} else if (msg.what == MSG_SUGGEST && msg.arg1 == suggestRequest)
			{
				suggestions = (List<TuziVideoItemBean>) msg.obj;
				suggestAdapter.setData(suggestions);
			}
		}

		;
	};

	SearchKeywordListener listener;

	public TuziVideoSearchFragment() {
	}

	public void initHistoryView(View v) {
		this.historyGrid = (GridView) v.findViewById(R.id.search_grid_searchhistory);
		historyAdapter = new SearchHistoryAdapter(getActivity(), history);
		historyGrid.setAdapter(historyAdapter);

		clearButton = (TextView) v.findViewById(R.id.clear);
		clearButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// Clears the stored history and empties the shown list at once, without waiting
				// for a reload.
				TuziSearchCacherManager.clearHistory();
				historyAdapter.setData(new ArrayList<String>());
				historyLayout.setVisibility(View.GONE);
			}
		});

		historyGrid.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onKeywordSelected((String) historyGrid.getItemAtPosition(position));
			}
		});
	}

	public void initSuggestView(View v) {
		this.suggestList = (ListView) v.findViewById(R.id.search_list_searchsuggest);
		suggestAdapter = new SearchSuggestAdapter(getActivity(), suggestions);
		suggestList.setAdapter(suggestAdapter);

		suggestList.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onKeywordSelected((String) suggestList.getItemAtPosition(position));
			}
		});
	}

	public interface SearchKeywordListener
	{
		public void onKeywordSelected(String keyword);
	}

	/**
	 * Depends on searchLoader, which onCreateView creates before calling this.
	 */
	public void loadSearchHistory() {
		searchLoader.clear();
		SearchHistoryLoader history = new SearchHistoryLoader(handler, getActivity());
		searchLoader.execute(history);
	}

	protected void initViews(View v) {
		historyLayout = (RelativeLayout) v.findViewById(R.id.search_history);
		suggestLayout = (RelativeLayout) v.findViewById(R.id.search_suggest);
		// Both casts fail with ClassCastException if the host activity is not of these types.
		listener = (SearchKeywordListener) getActivity();
		((TuziVideoSearchActivity) getActivity()).setSearchListener(new TuziVideoSearchActivity.SearchTextListener()
		{

			@Override
			public void onSearchTextChanged(final String keyword, boolean keywordIsEmpty) {
				// With empty text the history is reloaded by starting a loader directly, not
				// through searchLoader.
				if (keywordIsEmpty) {
					historyLayout.setVisibility(View.VISIBLE);
					suggestLayout.setVisibility(View.GONE);
					new SearchHistoryLoader(handler, getActivity()).start();

				} else {
					historyLayout.setVisibility(View.GONE);
					suggestLayout.setVisibility(View.VISIBLE);
					// The number is taken on the main thread before the worker starts, so the
					// first request is 1 and each later one is higher.
					final int request = ++suggestRequest;
					new Thread(new Runnable()
					{

						@Override
						public void run() {
							TuziVideoBean bean;
							Message msg = Message.obtain(handler);
							try {
								// Asks for page 1 with up to 5 suggestions from the currently
								// selected video source.
								bean = TuziVideoConverter.parseSuggestResult(BaseRemoteActivity.sCurrentVideoSource,
										new TuziVideoApi().loadSuggestions(BaseRemoteActivity.sCurrentVideoSource, keyword, 1, 5, getActivity()));
								List<TuziVideoItemBean> list = new ArrayList<>();
								// A null parse result sends an empty list, which clears the shown
								// suggestions.
								if (bean != null) {
									list = bean.getData().getList();
								}
								msg.what = MSG_SUGGEST;
								msg.arg1 = request;
								msg.obj = list;
								msg.sendToTarget();
							} catch (Exception e) {
								msg.what = MSG_ERROR;
								msg.sendToTarget();
							}
						}
					}).start();
				}

				// The history list is emptied after every text change, including the empty-text
				// case, until the reloaded history arrives.
				historyAdapter.setData(new ArrayList<String>());
			}
		});

		// Each section's views are looked up inside its own layout.
		initHistoryView(historyLayout);
		initSuggestView(suggestLayout);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tuzivideohot, null);
		// Created before initViews and loadSearchHistory, which both use it.
		this.searchLoader = new TaskQueue(0, 5);
		initViews(v);
		loadSearchHistory();
		return v;
	}
}
