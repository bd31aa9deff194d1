/*
 * Lists remotes as icon, name and model rows in one of two modes fixed at construction. In detail
 * mode a tap anywhere on the row calls onRemoteClick. Otherwise the row's state text shows a
 * submit label, and a tap on it calls submitRemote. Both routes go through one
 * RemoteClickListener, whose default methods let a screen implement only one of them.
 * RemoteRowHolder builds and fills the shared row layout and is reused by other adapters in the
 * package.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.baseremote.RemoteIconLoader;
import com.ixtetro.remote.entity.Remote;

import java.util.ArrayList;
import java.util.List;

/**
 * Remotes that may answer a request for a remote. With showDetail a tapped remote is opened
 * (onRemoteClick); without it the row's button submits the remote as an answer (submitRemote).
 */
public class RemoteListAdapter3 extends BaseAdapter {

    /**
     * A screen implements the method it needs; the other passes the remote on.
     */
    public interface RemoteClickListener {
        /**
         * By default, opening a remote does the same as submitting it.
         */
        default void onRemoteClick(Remote remote) {
            submitRemote(remote);
        }

        /**
         * Does nothing by default, so a listener that overrides neither method ignores taps.
         */
        default void submitRemote(Remote remote) {
        }
    }

    private Context context;
    private List<Remote> remotes;
    private RemoteClickListener listener;
    private boolean showDetail;

    public RemoteListAdapter3(Context context, List<Remote> remotes, RemoteClickListener listener) {
        // Without the flag the adapter is in submit mode.
        this(context, remotes, listener, false);
    }

    public RemoteListAdapter3(Context context, List<Remote> remotes, RemoteClickListener listener, boolean showDetail) {
        this.context = context;
        this.remotes = remotes == null ? new ArrayList<Remote>() : remotes;
        this.listener = listener;
        this.showDetail = showDetail;
    }

    @Override
    public int getCount() {
        return remotes.size();
    }

    @Override
    public Remote getItem(int position) {
        return remotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemoteRowHolder holder = RemoteRowHolder.of(context, convertView, parent);
        final Remote remote = remotes.get(position);
        holder.bind(remote);
        // The submit label appears only in submit mode, where the state text is the tap target.
        holder.state.setText(showDetail ? "" : context.getString(R.string.adapter_submit));
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked at tap time; a null listener makes taps do nothing.
                if (listener == null) {
                    return;
                }
                if (showDetail) {
                    listener.onRemoteClick(remote);
                } else {
                    listener.submitRemote(remote);
                }
            }
        };
        // In detail mode the whole row is the target, and the state text's listener is cleared. In
        // submit mode only the state text gets a listener, and the row gets none here.
        if (showDetail) {
            holder.root.setOnClickListener(onClick);
            holder.state.setOnClickListener(null);
        } else {
            holder.state.setOnClickListener(onClick);
        }
        return holder.root;
    }

    /**
     * A remote row: the machine type's icon, the remote's name and its model.
     */
    static class RemoteRowHolder {
        View root;
        ImageView icon;
        TextView title;
        TextView subtitle;
        TextView state;
        ImageView action;

        /**
         * A non-null convertView must have been built by this method, since its tag is cast to
         * RemoteRowHolder. Otherwise the row layout is inflated, its views are looked up once, and
         * the holder is stored as the root's tag for later reuse.
         */
        static RemoteRowHolder of(Context context, View convertView, ViewGroup parent) {
            if (convertView != null) {
                return (RemoteRowHolder) convertView.getTag();
            }
            RemoteRowHolder holder = new RemoteRowHolder();
            holder.root = LayoutInflater.from(context).inflate(R.layout.item_adapter_row, parent, false);
            holder.icon = holder.root.findViewById(R.id.img_row_icon);
            holder.title = holder.root.findViewById(R.id.txt_row_title);
            holder.subtitle = holder.root.findViewById(R.id.txt_row_subtitle);
            holder.state = holder.root.findViewById(R.id.txt_row_state);
            holder.action = holder.root.findViewById(R.id.img_row_action);
            holder.root.setTag(holder);
            return holder;
        }

        /**
         * A null remote clears icon, title and subtitle. The state text and action icon are not
         * touched here, so each caller sets them itself.
         */
        void bind(Remote remote) {
            if (remote == null) {
                icon.setImageDrawable(null);
                title.setText("");
                subtitle.setText("");
                return;
            }
            icon.setImageResource(RemoteIconLoader.getMachineTypeIcon(remote.getType(), true));
            title.setText(RemoteNameUtil.getDisplayName(remote));
            // A null model shows as empty text.
            subtitle.setText(remote.getModel() == null ? "" : remote.getModel());
        }
    }
}
