/*
 * Shows one programme with its channel and, when the displayed room remote has a channel config
 * entry for that channel, the channel number. showForenotice stores the programme and channel and
 * fills the views, looking up the remote and the number on each call. onCreateView replays the
 * stored values, so they may be set before the view exists. The favourite button toggles the
 * programme in EpgFavoriteHelper, and the watch button sends the number through IrSender and posts
 * event 21103.
 */
package com.elnotra.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnotra.SingleClickListener;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.tv.EpgFavoriteHelper;
import com.elnotra.util.IrSender;
import com.elnotra.util.RemoteManager;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.tv.entity.ChannelConfig;
import com.ixtetro.tv.entity.ChannelNum;
import com.ixtetro.tv.entity.Forenotice;
import com.ixtetro.tv.entity.TvChannel;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One programme: its name, channel with the channel number and its time. "Favourite" keeps it in
 * the guide's favourites page; "watch" sends the channel's number through the displayed set-top
 * box remote. Opened from the Wi-Fi box screen there is no IR remote to send with, so "watch" is
 * hidden.
 */
public class TvShowFragment extends Fragment {

    /**
     * The type set on the key built in sendChannel.
     */
    private static final int KEY_TYPE_CHANNEL = -90;

    /**
     * Set through setIsFromWifi, either before or after the view is built.
     */
    private boolean isFromWifi = false;

    private TextView nameText;
    private TextView channelText;
    private TextView timeText;
    private Button favoriteButton;
    private Button watchButton;

    private Forenotice forenotice;
    private TvChannel tvChannel;
    private ChannelNum channelNum;
    /**
     * Found together with channelNum in findChannelNum; watch needs both to be non-null.
     */
    private Remote remote;

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public void setIsFromWifi(boolean isFromWifi) {
        this.isFromWifi = isFromWifi;
        // If the view already exists the button is updated now; otherwise onCreateView applies the
        // flag.
        if (watchButton != null) {
            watchButton.setVisibility(isFromWifi ? View.GONE : View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tvshow, container, false);
        nameText = (TextView) view.findViewById(R.id.txtview_tvshow_name);
        channelText = (TextView) view.findViewById(R.id.txtview_tvshow_channel);
        timeText = (TextView) view.findViewById(R.id.txtview_tvshow_time);
        favoriteButton = (Button) view.findViewById(R.id.btn_tvshow_favorite);
        watchButton = (Button) view.findViewById(R.id.btn_tvshow_watch);
        watchButton.setVisibility(isFromWifi ? View.GONE : View.VISIBLE);

        favoriteButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (forenotice == null) {
                    return;
                }
                // Each tap toggles the programme: a stored favourite is removed, otherwise it is
                // added, and then the label follows the new state.
                if (EpgFavoriteHelper.isFavorite(IControlApplication.getAppContext(), forenotice)) {
                    EpgFavoriteHelper.removeFavorite(IControlApplication.getAppContext(), forenotice);
                } else {
                    EpgFavoriteHelper.addFavorite(IControlApplication.getAppContext(), forenotice);
                }
                showFavoriteState();
            }
        });
        watchButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                sendChannel();
            }
        });
        // Values given before the view existed are shown now.
        showForenotice(forenotice, tvChannel);
        return view;
    }

    /**
     * Either may be null; the views show what is known. Called before the view exists, the values
     * are shown once it is built.
     */
    public void showForenotice(Forenotice forenotice, TvChannel tvChannel) {
        this.forenotice = forenotice;
        this.tvChannel = tvChannel;
        // nameText is null until onCreateView, so an early call only stores the values.
        if (nameText == null) {
            return;
        }
        // The lookup runs on every call, since the displayed room remote may have changed.
        findChannelNum();

        nameText.setText(forenotice == null || forenotice.getPn() == null ? "" : forenotice.getPn());
        String channel = tvChannel == null ? "" : tvChannel.getName();
        // With a number, the channel reads as number, space, name: channel number 5 named News
        // shows "5 News".
        if (channelNum != null) {
            channel = channelNum.getNum() + " " + channel;
        }
        channelText.setText(channel);
        String time = "";
        // The start is formatted with month, day and time, and the end with time only, joined by "
        // - ". Without a start there is no time text, even if the end is known.
        if (forenotice != null && forenotice.getPt() != null) {
            time = timeFormat.format(forenotice.getPt());
            if (forenotice.getEt() != null) {
                time += " - " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(forenotice.getEt());
            }
        }
        timeText.setText(time);
        // Watch is enabled only when both the remote and the channel number were found.
        watchButton.setEnabled(channelNum != null && remote != null);
        showFavoriteState();
    }

    /**
     * The number of the channel in the displayed remote's channel config.
     */
    private void findChannelNum() {
        // Both values are cleared first, so a failed lookup leaves nothing from an earlier
        // channel.
        channelNum = null;
        remote = null;
        if (tvChannel == null || IControlApplication.peekInstance() == null) {
            return;
        }
        // The displayed scene index selects the room remote whose channel config gives the
        // numbers.
        int sceneIndex = IControlApplication.peekInstance().getDisplayedSceneId();
        String remoteId = IControlApplication.peekInstance().getRoomRemoteIdByIndex(sceneIndex);
        if (remoteId == null) {
            return;
        }
        // The remote is kept even when no config or number follows; watch then stays disabled.
        remote = DbManager.getInstance().getRemote(remoteId);
        ChannelConfig config = DbManager.getInstance().getChannelConfig(remoteId);
        if (config == null || config.getChannelNums() == null) {
            return;
        }
        for (ChannelNum num : config.getChannelNums()) {
            // The first entry whose channel id matches is used.
            if (num.getChannel_id() == tvChannel.getId()) {
                channelNum = num;
                break;
            }
        }
    }

    private void showFavoriteState() {
        if (forenotice != null && EpgFavoriteHelper.isFavorite(IControlApplication.getAppContext(), forenotice)) {
            favoriteButton.setText(R.string.tvshow_favorite_remove);
        } else {
            favoriteButton.setText(R.string.tvshow_favorite_add);
        }
        // Without a programme the button is disabled and shows the add label.
        favoriteButton.setEnabled(forenotice != null);
    }

    /**
     * The number goes out as the remote's digit keys, as a tap on a channel of the guide does.
     */
    private void sendChannel() {
        // The same condition that disables the watch button.
        if (channelNum == null || remote == null) {
            return;
        }
        RemoteKey key = new RemoteKey();
        key.setType(KEY_TYPE_CHANNEL);
        key.setRemote_id(remote.getId());
        key.setRemarks(String.valueOf(channelNum.getNum()));
        // Binding runs before sending; the key's remarks hold the number as text, so number 5
        // gives "5".
        RemoteManager.getInstance().bindKeyToNumber(remote, key, channelNum.getNum());
        IrSender.getInstance().sendSingleKey(remote, key);
        // After sending, event 21103 carries the number as an Integer.
        new Event(21103, Integer.valueOf(channelNum.getNum())).send();
    }
}
