/*
 * Lists security events from the server in pages of up to 30, optionally limited to one RF device.
 * It shows a loading panel, a load-more footer, an error panel or an empty panel as needed.
 * loadEvents asks RfEventClient for the current page, and the callback wraps the result in an
 * Event with id 31154 on success or 31155 on failure. onEventMainThread handles that Event on the
 * main thread, appending events and advancing pageIndex. The scroll listener requests the next
 * page once the list stops with its last row on screen. Live events with id 22001 are put at the
 * top, and EventBus registration lasts from onCreateView to onDestroyView.
 */
package com.elnotra.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.rfdevice.DoorMagDevice;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.view.IxtetroRfSecurityEventAdapter;
import com.ixtetro.client.impl.RfEventClient;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.entity.RfSecurityEvent;

import app.callback.IconCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IxtetroRfSecurityEventsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @BindView(R.id.list_security_event)
    ListView listSecurityEvent;
    @BindView(R.id.rlayout_loading)
    RelativeLayout rlayoutLoading;
    @BindView(R.id.rlayout_loading_more)
    RelativeLayout rlayoutLoadingMore;
    @BindView(R.id.rlayout_error_loading)
    RelativeLayout rlayoutErrorLoading;
    @BindView(R.id.rlayout_no_data)
    RelativeLayout rlayoutNoData;

    IxtetroRfSecurityEventAdapter adapter;
    /**
     * Created in onCreate together with the adapter, so it and pageIndex outlive a recreated view;
     * pages are appended to it and live events go to its front.
     */
    List<RfSecurityEvent> eventList;

    /**
     * Null when no device JSON was given; requests then send no address, and every live event is
     * shown.
     */
    private DoorMagDevice rfDevice;
    private String filterValue;
    /**
     * Index of the next page to fetch; it is only raised after a full page arrives.
     */
    private int pageIndex = 0;
    /**
     * Cleared once a page comes back shorter than PAGE_SIZE or empty, after which loadEvents does
     * nothing.
     */
    private boolean hasMore = true;
    private static final int PAGE_SIZE = 30;

    public IxtetroRfSecurityEventsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param deviceJson the device as JSON, read back as rfDevice in onCreate.
     * @param filter the event filter, read back as filterValue in onCreate.
     * @return A new instance of fragment IxtetroRfSecurityEventsFragment.
     */
    public static IxtetroRfSecurityEventsFragment newInstance(String deviceJson, String filter) {
        IxtetroRfSecurityEventsFragment fragment = new IxtetroRfSecurityEventsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, deviceJson);
        args.putString(ARG_PARAM2, filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String json = getArguments().getString(ARG_PARAM1);
            if (json != null) {
                rfDevice = JSON.parseObject(json, DoorMagDevice.class);
            }

            // String.valueOf turns a missing filter into the four-letter text null rather than a
            // null reference.
            filterValue = String.valueOf(getArguments().getString(ARG_PARAM2));
        }

        eventList = new ArrayList<>();
        adapter = new IxtetroRfSecurityEventAdapter(getActivity(), eventList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ixtetro_rfsecurityevents, container, false);
        ButterKnife.bind(this, view);

        // Registered per view, matching the unregister in onDestroyView, so results that arrive
        // after the view is gone are not delivered here.
        EventBus.getDefault().register(this);

        listSecurityEvent.setAdapter(adapter);

        // Fetches the first page as soon as the view exists; with pageIndex still 0 this shows the
        // full loading panel.
        loadEvents(filterValue, pageIndex);

        this.initScrollListener();

        return view;
    }

    private void setLoadingState(int state) {
        // Codes: 0 shows the loading panel, -1 the error panel and 2 the load-more footer; any
        // other value, such as 1, hides all three.
        rlayoutLoading.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        rlayoutErrorLoading.setVisibility(state == 0 - 1 ? View.VISIBLE : View.GONE);
        rlayoutLoadingMore.setVisibility(state == 0 + 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * True while a request is out, so another scroll or tap cannot start a duplicate request.
     */
    boolean loading = false;

    /**
     * Kept up to date by the scroll listener: true when the last row is on screen, false when it
     * is not.
     */
    boolean canLoad = true;

    /**
     * 滚动监听到底部自动查找
     */
    private void initScrollListener() {
        listSecurityEvent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a list that has come to rest at its end, with pages left, fetches the next
                // page.
                if (canLoad && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && hasMore) {
                    loadEvents(filterValue, pageIndex);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: rows 20 to 29 visible out of 30 gives 20 + 10 == 30, so canLoad turns
                // true. An empty list leaves canLoad as it was, so the first load is not blocked.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0) {
                    canLoad = true;
                } else if (totalItemCount > 0) {
                    canLoad = false;
                }
            }
        });
    }


    private void loadEvents(String filterValue, int pageIndex) {
        // A blocked call still hides every indicator, so a spinner left from an earlier state is
        // cleared.
        if (!canLoad || loading || !hasMore) {
            setLoadingState(1);

            return;
        }

        if (pageIndex == 0) setLoadingState(0);
        else setLoadingState(2);
        loading = true;
        RfEventClient rfEventClient = new RfEventClient(getActivity());

        // The request sends the field this.pageIndex, and every caller passes that same field as
        // the argument; without a device the address is sent as null.
        rfEventClient.getSecurityEvents(filterValue, rfDevice == null ? null : rfDevice.getAddress(), this.pageIndex, new IconCallback.RfEventsCallback() {
            @Override
            public void onSecurityEventsLoaded(int resultCode, List<RfSecurityEvent> events) {
                // The callback touches no views; it wraps the result in an Event, and
                // onEventMainThread handles it under id 31154 or 31155.
                if (resultCode == 0) {
                    new Event(31154, events).send();
                } else {
                    new Event(31155, events).send();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
        // Reset so a recreated view can load again even if a request was still out.
        loading = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        switch (event.getId()) {
            // A live event with id 22001 is put first only if it belongs to rfDevice, or always
            // when no device is set.
            case 22001: {
                RfSecurityEvent rfSecurityEvent = (RfSecurityEvent) event.getObject();
                if (rfSecurityEvent == null) return;

                if (rfDevice != null) {
                    if (rfDevice.isSameDevice(rfSecurityEvent.getRf_device(), rfSecurityEvent.getDevice())) {

                        if (eventList == null) {
                            eventList = new ArrayList<>();

                        }
                        eventList.add(0, rfSecurityEvent);

                        // The new event is now first, so its time becomes the device's last date;
                        // the warning count is cleared and the device saved through
                        // RfDeviceManager.
                        rfDevice.setLastDate(eventList.get(0).getTime());
                        rfDevice.setWarningCount(0);

                        RfDeviceManager.getInstance().saveDevice(rfDevice);

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (eventList == null) {
                        eventList = new ArrayList<>();
                    }
                    eventList.add(0, rfSecurityEvent);

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 31154: {
                // Success: hide the indicators and release the loading lock before looking at the
                // page.
                setLoadingState(1);
                loading = false;

                List<RfSecurityEvent> events = (List<RfSecurityEvent>) event.getObject();
                if (events != null && events.size() > 0) {
                    eventList.addAll(events);

                    // Example: a page of 30 keeps hasMore true and moves pageIndex from 0 to 1; a
                    // page of 12 ends paging and leaves pageIndex where it was.
                    if (events.size() < PAGE_SIZE) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                        pageIndex++;
                    }

                    adapter.notifyDataSetChanged();
                    rlayoutNoData.setVisibility(View.GONE);
                } else {
                    // An empty page stops paging, and the empty panel appears only if nothing was
                    // loaded earlier or received live.
                    hasMore = false;

                    rlayoutNoData.setVisibility(eventList.isEmpty() ? View.VISIBLE : View.GONE);
                }
                break;
            }
            case 31155: {
                loading = false;
                // A failed first page shows the error panel, whose tap calls onClick to retry; a
                // failed later page keeps the list and shows a toast.
                if (pageIndex == 0) {
                    setLoadingState(-1);

                } else {
                    Toast.makeText(getActivity(), getString(R.string.ixtetro_eda_security_event_more_error), Toast.LENGTH_SHORT).show();

                    setLoadingState(1);
                }
                break;
            }
        }
    }

    @OnClick(R.id.rlayout_error_loading)
    public void onClick() {
        // Retries with the same pageIndex, since a failure never raises it; the guards in
        // loadEvents still apply.
        loadEvents(filterValue, pageIndex);
    }
}
