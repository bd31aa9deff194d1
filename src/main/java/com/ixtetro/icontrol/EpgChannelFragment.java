/*
 * Builds the channel page from the database for the remote of the currently displayed scene and
 * keeps it current through EventBus. onCreate registers for events and runs loadChannels before
 * any view exists, so onCreateView hands the already filled lists, remote and config to a new
 * adapter. A reload event replaces those lists and the adapter, while a programme event only
 * updates the existing items in place. Registration lasts from onCreate to onDestroy, so events
 * can arrive while no view has been created.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.tv.entity.ChannelForenoticeItem;
import com.elnotra.view.ForenoticeChannelAdapter;
import com.elnotra.widget.ActionPopup;
import com.elnotra.widget.DropDownMenuFactory;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.tv.entity.ChannelConfig;
import com.ixtetro.tv.entity.ChannelNum;
import com.ixtetro.tv.entity.TvChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The channel page of the programme guide: the displayed set-top box remote's channels in the
 * order of its channel config, each with the programme on now. Tapping a channel sends its number
 * through the remote. The list is rebuilt from the database on event 32243 and takes the
 * programmes on air from event 21102, both posted by the guide.
 */
public class EpgChannelFragment extends Fragment {

    /**
     * Used only by the rename menu entry; when it is unset, that entry does nothing.
     */
    private EpgFragment parentFragment;

    private ListView channelList;
    private ForenoticeChannelAdapter adapter;

    private Remote remote;
    private ChannelConfig channelConfig;
    /**
     * Both lists start empty, so an adapter built before any successful load shows no channels
     * instead of failing. loadChannels replaces both lists with new objects on each call.
     */
    private List<ChannelNum> channelNums = new ArrayList<>();
    private List<ChannelForenoticeItem> channelItems = new ArrayList<>();

    public static EpgChannelFragment newInstance() {
        return new EpgChannelFragment();
    }

    public void setParentFragment(EpgFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * The menu button of the guide, pressed while this page shows.
     */
    public void initContentView(View anchor) {
        if (getActivity() == null) {
            return;
        }
        // Of the four menu entries, each opens its own screen except rename, which goes to the
        // parent fragment.
        ActionPopup popup = new ActionPopup(getActivity(), Arrays.asList(DropDownMenuFactory.EPG_MENU_CHANNEL_CONFIG,
                DropDownMenuFactory.EPG_MENU_ADD_CHANNEL, DropDownMenuFactory.EPG_MENU_CHANGE_OPERATOR,
                DropDownMenuFactory.EPG_MENU_RENAME), getActivity().getWindow());
        popup.setOnActionListener(new ActionPopup.ActionListener() {
            @Override
            public void onAction(DropDownMenuFactory actionItem) {
                switch (actionItem) {
                    case EPG_MENU_CHANNEL_CONFIG:
                        startActivity(new Intent(getActivity(), TvProgramActivity.class));
                        break;
                    case EPG_MENU_ADD_CHANNEL:
                        startActivity(new Intent(getActivity(), EpgNewChannelActivity.class));
                        break;
                    case EPG_MENU_CHANGE_OPERATOR:
                        startActivity(new Intent(getActivity(), SelectEpgOperatorActivity.class));
                        break;
                    case EPG_MENU_RENAME:
                        if (parentFragment != null) {
                            parentFragment.showRenameDialog();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        popup.showAsDropDown(anchor, 0, -7);
    }

    /**
     * Pairs each enabled number of the displayed remote's config with its channel, in the config's
     * order.
     */
    private void loadChannels() {
        // Everything is reset first, so any early return below leaves empty lists and a null
        // remote or config rather than data from the previous remote.
        channelItems = new ArrayList<>();
        channelNums = new ArrayList<>();
        remote = null;
        channelConfig = null;
        if (IControlApplication.peekInstance() == null) {
            return;
        }
        // The displayed scene number is used as the index into the room's remote ids.
        int index = IControlApplication.peekInstance().getDisplayedSceneId();
        String remoteId = IControlApplication.peekInstance().getRoomRemoteIdByIndex(index);
        if (remoteId == null) {
            return;
        }
        remote = DbManager.getInstance().getRemote(remoteId);
        channelConfig = DbManager.getInstance().getChannelConfig(remoteId);
        // Without a config the remote may still be loaded, but the list stays empty.
        if (channelConfig == null || channelConfig.getChannelNums() == null) {
            return;
        }
        channelNums = channelConfig.getChannelNums();
        List<TvChannel> channels = DbManager.getInstance().getAllChannels();
        // Items follow the config's order, not the channel table's. For nums with channel ids 5
        // (enabled), 9 (disabled) and 3 (enabled), the items are channel 5 and then channel 3.
        // Every channel whose id matches adds an item, and a num with no matching channel adds
        // none.
        for (ChannelNum num : channelNums) {
            if (!num.isEnable()) {
                continue;
            }
            for (TvChannel channel : channels) {
                if (channel.getId() == num.getChannel_id()) {
                    ChannelForenoticeItem item = new ChannelForenoticeItem();
                    item.setTvChannel(channel);
                    item.setChannelNum(num);
                    channelItems.add(item);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with the unregister in onDestroy, so events also reach the
        // fragment while its view does not exist.
        EventBus.getDefault().register(this);
        loadChannels();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_forenotice_channel, container, false);
        view.findViewById(R.id.layout_progress_loading).setVisibility(View.GONE);
        channelList = (ListView) view.findViewById(R.id.list_channel);
        adapter = new ForenoticeChannelAdapter(getActivity(), channelNums, channelItems, remote, channelConfig);
        channelList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        // Any other event id is ignored.
        switch (event.getId()) {
            case 32243:
                loadChannels();
                // A null adapter means there is no view yet, and onCreateView then picks up the
                // reloaded lists. Otherwise a new adapter is needed, because the old one still
                // holds the lists that loadChannels just replaced.
                if (adapter != null) {
                    adapter = new ForenoticeChannelAdapter(getActivity(), channelNums, channelItems, remote, channelConfig);
                    channelList.setAdapter(adapter);
                }
                break;
            case 21102: {
                // The guide's items carry the programme on air; it is copied by channel id.
                List<ChannelForenoticeItem> items = (List<ChannelForenoticeItem>) event.getObject();
                if (items == null) {
                    break;
                }
                // Guide items without a channel are skipped. For each own item the first guide
                // item with the same channel id wins, and own items with no match keep their
                // previous programme.
                for (ChannelForenoticeItem mine : channelItems) {
                    for (ChannelForenoticeItem item : items) {
                        if (item.getTvChannel() != null && item.getTvChannel().getId() == mine.getTvChannel().getId()) {
                            mine.setNowForenotice(item.getNowForenotice());
                            break;
                        }
                    }
                }
                if (adapter != null) {
                    // channelItems is the list this adapter was built with, since only a reload
                    // replaces both.
                    adapter.setItems(channelItems);
                }
                break;
            }
        }
    }
}
