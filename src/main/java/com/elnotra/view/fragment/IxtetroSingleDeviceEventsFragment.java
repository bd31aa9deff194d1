/*
 * Lists one RF door device's security events in pages of up to 30, with the same loading,
 * load-more, error and empty panels as the general event list. The device arrives as JSON through
 * newInstance and is also handed to the adapter, which keeps a last date. loadEvents requests the
 * current page from RfEventClient. On success the callback fills each event's message from
 * RfDeviceFactory and sends Event 31154, otherwise 31155. onEventMainThread then appends the page,
 * records the newest event and advances pageIndex. canLoad is cleared at each request and set
 * again only by scrolling to the bottom, a retry tap or a new view, so each further page needs a
 * fresh scroll to the end.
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
import com.elnotra.rfdevice.RfDeviceFactory;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.view.IxtetroSingleDeviceEventsAdapter;
import com.ixtetro.client.impl.RfEventClient;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.entity.RfSecurityEvent;

import app.callback.IconCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IxtetroSingleDeviceEventsFragment extends Fragment {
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

    IxtetroSingleDeviceEventsAdapter adapter;
    List<RfSecurityEvent> eventList;

    /**
     * If arguments exist but hold no JSON, an empty DoorMagDevice is used, and its address is sent
     * with every request.
     */
    private DoorMagDevice rfDevice;
    private String filterValue;
    /**
     * Index of the next page to fetch; it is only raised after a full page arrives.
     */
    private int pageIndex = 0;
    private boolean hasMore = true;
    private static final int PAGE_SIZE = 30;

    public IxtetroSingleDeviceEventsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param deviceJson the device as JSON, read back as rfDevice in onCreate.
     * @param filter the event filter, read back as filterValue in onCreate.
     * @return A new instance of fragment IxtetroSingleDeviceEventsFragment.
     */
    public static IxtetroSingleDeviceEventsFragment newInstance(String deviceJson, String filter) {
        IxtetroSingleDeviceEventsFragment fragment = new IxtetroSingleDeviceEventsFragment();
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
            } else {
                rfDevice = new DoorMagDevice();
            }

            // String.valueOf turns a missing filter into the four-letter text null rather than a
            // null reference.
            filterValue = String.valueOf(getArguments().getString(ARG_PARAM2));
        }

        eventList = new ArrayList<>();
        adapter = new IxtetroSingleDeviceEventsAdapter(getActivity(), rfDevice, eventList);
        // The adapter starts with the device's stored last date; live events later move it to the
        // time of the event that was newest before them.
        adapter.setLastDate(rfDevice.getLastDate());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ixtetro_rfsecurityevents, container, false);
        ButterKnife.bind(this, view);

        // Registered per view, matching the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        listSecurityEvent.setAdapter(adapter);

        // Fetches the first page as soon as the view exists, showing the full loading panel.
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
     * True while a request is out; it also holds back list redraws for live events until the page
     * result arrives.
     */
    boolean loading = false;

    /**
     * Starts true so the first load runs; loadEvents clears it, and only onScroll, onClick or
     * onDestroyView set it again.
     */
    boolean canLoad = true;

    /**
     * 滚动监听到底部自动查找
     */
    private void initScrollListener() {
        listSecurityEvent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (canLoad && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && hasMore) {
                    loadEvents(filterValue, pageIndex);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scrolling away never clears canLoad here; only a new request does. Example: 30
                // rows with rows 22 to 29 visible gives 22 + 8 == 30.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0) {
                    canLoad = true;
                }
            }
        });
    }


    private void loadEvents(String filterValue, int pageIndex) {
        // A blocked call still hides every indicator, so a leftover spinner is cleared.
        if (!canLoad || loading || !hasMore) {
            setLoadingState(1);

            return;
        }

        if (pageIndex == 0) setLoadingState(0);
        else setLoadingState(2);
        loading = true;
        // Cleared so that a later idle scroll state cannot fetch another page until the user
        // reaches the bottom again.
        canLoad = false;
        RfEventClient rfEventClient = new RfEventClient(getActivity());

        // The request sends the field this.pageIndex, which every caller also passes as the
        // argument.
        rfEventClient.getSecurityEvents(filterValue, rfDevice.getAddress(), this.pageIndex, new IconCallback.RfEventsCallback() {
            @Override
            public void onSecurityEventsLoaded(int resultCode, List<RfSecurityEvent> events) {
                if (resultCode == 0) {
                    if (events != null && events.size() > 0) {
                        // Each event's message text is built from the device here in the callback,
                        // before the list sees the event.
                        for (RfSecurityEvent event : events) {
                            event.setMsg(RfDeviceFactory.getEventMessage(rfDevice, event));
                        }
                    }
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
        // Reset so a recreated view starts able to load even if a request was still out.
        loading = false;
        canLoad = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        switch (event.getId()) {
            // A live event with id 22001 is put first only if it belongs to rfDevice, or always
            // when there is no device.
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
                        // the warning count is cleared and the device saved.
                        rfDevice.setLastDate(eventList.get(0).getTime());
                        rfDevice.setWarningCount(0);

                        RfDeviceManager.getInstance().saveDevice(rfDevice);

                        if (adapter != null) {
                            if (eventList.size() > 1) {
                                // After the insert, index 1 holds the event that was newest
                                // before, and its time becomes the adapter's last date; with [new,
                                // older] the adapter gets older's time.
                                adapter.setLastDate(eventList.get(1).getTime());
                            }
                            // While a page is loading, the redraw is left to the 31154 or 31155
                            // handler, and both of them notify the adapter.
                            if (!loading) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    if (eventList == null) {
                        eventList = new ArrayList<>();
                    }
                    eventList.add(0, rfSecurityEvent);

                    if (adapter != null) {
                        if (eventList.size() > 1) {
                            adapter.setLastDate(eventList.get(1).getTime());
                        }
                        if (!loading) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 31154: {
                setLoadingState(1);
                loading = false;

                List<RfSecurityEvent> events = (List<RfSecurityEvent>) event.getObject();
                if (events != null && events.size() > 0) {
                    // Every non-empty successful page passes its first event to saveLatestEvent,
                    // not only the first page.
                    RfDeviceFactory.saveLatestEvent(events.get(0));
                    eventList.addAll(events);


                    // Only page 0 holds the newest events, so its first event sets the device's
                    // last date; the warning reset and the save run on a new thread, off the main
                    // thread.
                    if (pageIndex == 0) {
                        rfDevice.setLastDate(events.get(0).getTime());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                rfDevice.setWarningCount(0);

                                RfDeviceManager.getInstance().saveDevice(rfDevice);
                            }
                        }).start();
                    }

                    // Example: a page of 30 keeps hasMore true and moves pageIndex from 0 to 1; a
                    // page of 12 ends paging.
                    if (events.size() < PAGE_SIZE) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                        pageIndex++;
                    }

                    adapter.notifyDataSetChanged();
                    rlayoutNoData.setVisibility(View.GONE);
                } else {
                    // An empty page stops paging; the redraw still shows any live events held back
                    // while loading, and the empty panel appears only if the list is empty.
                    hasMore = false;
                    adapter.notifyDataSetChanged();
                    if (eventList == null || eventList.isEmpty())
                        rlayoutNoData.setVisibility(View.VISIBLE);
                    else rlayoutNoData.setVisibility(View.GONE);
                }
                break;
            }
            case 31155: {
                loading = false;
                // Redraws first so that live events held back during loading appear even when the
                // request fails.
                adapter.notifyDataSetChanged();
                // The error panel replaces only an empty first page; if live events already fill
                // the list, a toast is shown instead.
                if (pageIndex == 0 && eventList.isEmpty()) {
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
        // Sets canLoad again, since the failed request cleared it, so the retry is not blocked;
        // pageIndex is unchanged.
        canLoad = true;
        loadEvents(filterValue, pageIndex);
    }
}
