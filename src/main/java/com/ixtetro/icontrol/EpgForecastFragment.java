/*
 * Shows one category of programme notices in a list, chosen by the style string passed to
 * newInstance. filterChannels rebuilds filteredChannels from a channel list, and the adapter
 * created in onCreateView shows the result once an update runs on the UI thread. New channel lists
 * arrive through setChannels or as Event 21102 on the EventBus, which the fragment receives
 * between onAttach and onDetach. hasChannels decides whether the list or an empty layout is
 * visible, and hasOperator decides which activity the add-channels button opens. Both flags are
 * applied in onCreateView and again each time the page becomes visible.
 */
package com.ixtetro.icontrol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.tv.EpgFavoriteHelper;
import com.elnotra.tv.entity.ChannelForenoticeItem;
import com.elnotra.view.ForenoticeListAdapter;
import com.ixtetro.tv.entity.Forenotice;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EpgForecastFragment extends Fragment {

    private static final String ARG_STYLE = "STYLE";

    private String style;
    private ForenoticeListAdapter adapter;
    private boolean hasOperator = false;
    private boolean hasChannels = false;

    /**
     * channels holds the last full list received, and filteredChannels is the subset the adapter
     * is given.
     */
    private List<ChannelForenoticeItem> channels = new ArrayList<>();
    private List<ChannelForenoticeItem> filteredChannels = new ArrayList<>();

    ListView forecastList;
    private RelativeLayout emptyLayout;

    private Button addChannelsButton;

    public EpgForecastFragment() {

    }

    public static EpgForecastFragment newInstance(String styleName) {
        EpgForecastFragment fragment = new EpgForecastFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STYLE, styleName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The previous result is cleared first, so a null items or style leaves filteredChannels empty
     * and returns without touching the adapter.
     */
    public void filterChannels(String style, List<ChannelForenoticeItem> items){
        filteredChannels.clear();
        this.style = style;
        if (items == null || style == null) {
            return;
        }

        // For the favorite style, each stored favorite takes the first channel whose current
        // notice has the same channel id. A new item then pairs that favorite notice with the
        // channel's number and channel. The break allows at most one match per favorite, and a
        // null favorites list leaves the result empty.
        if(style.equals(IControlApplication.getAppContext().getString(R.string.epg_favorite))) {
            List<Forenotice> forenotices = EpgFavoriteHelper.getFavoriteForenotices(IControlApplication.getAppContext());
            if (forenotices == null) {
                return;
            }
            for (Forenotice forenotice : forenotices) {
                for (ChannelForenoticeItem item : items) {
                    if (item.getNowForenotice() == null) {
                        continue;
                    }
                    if (item.getNowForenotice().getChannel_id() == forenotice.getChannel_id()) {
                        ChannelForenoticeItem newItem = new ChannelForenoticeItem();
                        newItem.setNowForenotice(forenotice);
                        newItem.setChannelNum(item.getChannelNum());
                        newItem.setTvChannel(item.getTvChannel());
                        filteredChannels.add(newItem);
                        break;
                    }
                }
            }
        }else if(style.equals(IControlApplication.getAppContext().getString(R.string.txt_info_search))){
            for(ChannelForenoticeItem item : items){
                if(item.getNowForenotice() == null){
                    continue;
                }

                filteredChannels.add(item);
            }
        }else{
            // Any other style keeps channels whose current notice's stype equals the style.
            // Example: given A of that stype, B with no current notice and C of another stype,
            // only A is kept.
            for(ChannelForenoticeItem item : items){
                if(item.getNowForenotice() == null){
                    continue;
                }

                if(item.getNowForenotice().getStype().equals(style)){
                    filteredChannels.add(item);
                }
            }
        }

        // Filtering still runs while there is no activity or adapter yet, so the list built here
        // is what onCreateView later hands to the adapter.
        if (isRemoving() || isDetached() || getActivity() == null) {
            return;
        }

        if (null == adapter) return;

        // runOnUiThread makes the adapter update happen on the UI thread, whichever thread called
        // filterChannels.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(filteredChannels);
            }
        });
    }

    public void setChannels(List<ChannelForenoticeItem> channels) {
        this.channels = channels;
    }

    public void setHasChannels(boolean hasChannels) {
        this.hasChannels = hasChannels;
    }

    public void setHasOperator(boolean hasOperator) {
        this.hasOperator = hasOperator;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here is paired with the unregister in onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style comes from the bundle written by newInstance; without arguments the field
        // keeps its current value.
        if (getArguments() != null) {
            style = getArguments().getString(ARG_STYLE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_epg_forecast, container, false);
        forecastList = v.findViewById(R.id.classified_forenotices);
        // The adapter is built on filteredChannels, which may already hold the result of an
        // earlier filterChannels call.
        adapter = new ForenoticeListAdapter(filteredChannels,getContext());
        emptyLayout = v.findViewById(R.id.rlayout_no_channel);
        addChannelsButton = v.findViewById(R.id.btn_add_channels);
        forecastList.setAdapter(adapter);
        if (hasChannels) {
            emptyLayout.setVisibility(View.GONE);
            forecastList.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            forecastList.setVisibility(View.GONE);
        }

        // Without an operator the button opens SelectEpgOperatorActivity; with one it opens
        // EpgNewChannelActivity.
        if (!hasOperator) {
            addChannelsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), SelectEpgOperatorActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            addChannelsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), EpgNewChannelActivity.class);
                    startActivity(intent);
                }
            });
        }
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        switch (event.getId()) {
            case 21102:
                hasChannels = true;
                emptyLayout.setVisibility(View.GONE);
                forecastList.setVisibility(View.VISIBLE);
                channels = (List<ChannelForenoticeItem>) event.getObject();
                filterChannels(style,channels);
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (null != emptyLayout) {
                if (hasChannels) {
                    emptyLayout.setVisibility(View.GONE);
                    forecastList.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    forecastList.setVisibility(View.GONE);
                }
                if (!hasOperator) {
                    addChannelsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), SelectEpgOperatorActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    addChannelsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), EpgNewChannelActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }
            filterChannels(style,channels);
        }
    }
}
