package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnotra.tv.entity.ChannelConfig;
import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.SceneRemoteSettingSyncActivity.SettingSource;

import java.util.Collections;
import java.util.List;

/**
 * The set-top box channel configs of the sync page, local or from the cloud. Each row shows the
 * config's name, the remote it belongs to and its sync state; the row's button uploads a local
 * config or downloads a cloud one through the listener.
 */
public class ChannelSettingAdapter extends BaseAdapter {

    /**
     * Gets the configs to upload or download; here always the one tapped.
     */
    public interface ChannelSettingListener {
        void onChannelListChanged(List<ChannelConfig> channels);
    }

    private Context context;
    private List<ChannelConfig> channels;
    private SettingSource source;
    private ChannelSettingListener listener;

    public ChannelSettingAdapter(Context context, List<ChannelConfig> channels, SettingSource source) {
        this.context = context;
        this.channels = channels;
        this.source = source;
    }

    public void setListener(ChannelSettingListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public ChannelConfig getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SyncRowHolder holder = SyncRowHolder.of(context, convertView, parent);
        final ChannelConfig config = channels.get(position);
        holder.title.setText(config.getConfig_name());
        holder.subtitle.setText(config.getRemote() == null ? "" : RemoteNameUtil.getDisplayName(config.getRemote()));
        holder.bind(source, config.getState(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChannelListChanged(Collections.singletonList(config));
                }
            }
        });
        return holder.root;
    }

    /**
     * A row of the sync page: title, subtitle, the sync state (-1 failed, 1 done, 2 loading,
     * 3 waiting, 0 not synced) and the upload or download button.
     */
    static class SyncRowHolder {
        View root;
        TextView title;
        TextView subtitle;
        TextView state;

        static SyncRowHolder of(Context context, View convertView, ViewGroup parent) {
            if (convertView != null) {
                return (SyncRowHolder) convertView.getTag();
            }
            SyncRowHolder holder = new SyncRowHolder();
            holder.root = LayoutInflater.from(context).inflate(R.layout.item_adapter_row, parent, false);
            holder.title = holder.root.findViewById(R.id.txt_row_title);
            holder.subtitle = holder.root.findViewById(R.id.txt_row_subtitle);
            holder.state = holder.root.findViewById(R.id.txt_row_state);
            holder.root.findViewById(R.id.img_row_icon).setVisibility(View.GONE);
            holder.root.findViewById(R.id.img_row_action).setVisibility(View.GONE);
            holder.root.setTag(holder);
            return holder;
        }

        /**
         * While a row is not synced yet the state text is its button; once syncing it only
         * reports.
         */
        void bind(SettingSource source, int syncState, View.OnClickListener onSync) {
            switch (syncState) {
                case -1:
                    state.setText(R.string.adapter_sync_failed);
                    break;
                case 1:
                    state.setText(R.string.adapter_sync_done);
                    break;
                case 2:
                    state.setText(R.string.adapter_sync_loading);
                    break;
                case 3:
                    state.setText(R.string.adapter_sync_waiting);
                    break;
                default:
                    state.setText(source == SettingSource.CLOUD ? R.string.adapter_download : R.string.adapter_upload);
                    break;
            }
            boolean canSync = onSync != null && (syncState == 0 || syncState == -1);
            state.setOnClickListener(canSync ? onSync : null);
            state.setClickable(canSync);
        }
    }
}
