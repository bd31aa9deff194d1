package com.elnotra.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite channels of a remote: its keys of type -90, each showing its name and channel
 * number. Outside edit mode the grid ends with an add cell that asks the callback for a new
 * channel (MSG_ADD_CHANNEL); in edit mode every channel shows a delete mark.
 */
public class FavoriteChannelAdapter extends BaseAdapter {

    public static final int MSG_ADD_CHANNEL = 1101;

    private static final int KEY_TYPE_FAVORITE = -90;

    private Context context;
    private Remote remote;
    private List<RemoteKey> keys = new ArrayList<>();
    private boolean editMode = false;
    private Handler callback;

    public FavoriteChannelAdapter(Context context, Remote remote) {
        this.context = context;
        this.remote = remote;
        loadKeys();
    }

    private void loadKeys() {
        keys.clear();
        if (remote != null && remote.getKeys() != null) {
            for (RemoteKey key : remote.getKeys()) {
                if (key != null && key.getType() == KEY_TYPE_FAVORITE) {
                    keys.add(key);
                }
            }
        }
    }

    public void setCallback(Handler callback) {
        this.callback = callback;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Takes the channel off the grid and off the remote's key list; the database is the caller's.
     */
    public void removeItem(int position) {
        if (position < 0 || position >= keys.size()) {
            return;
        }
        RemoteKey key = keys.get(position);
        if (remote != null && remote.getKeys() != null) {
            remote.getKeys().remove(key);
        }
        notifyDataSetChanged();
    }

    /**
     * Reads the remote's favourite keys again, so channels added to the remote show up.
     */
    @Override
    public void notifyDataSetChanged() {
        loadKeys();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return editMode ? keys.size() : keys.size() + 1;
    }

    /**
     * The channel key; null for the add cell.
     */
    @Override
    public RemoteKey getItem(int position) {
        return position < keys.size() ? keys.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_cell, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.img_cell_icon);
            holder.name = convertView.findViewById(R.id.txt_cell_title);
            holder.mark = convertView.findViewById(R.id.img_cell_mark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RemoteKey key = getItem(position);
        if (key == null) {
            holder.icon.setImageResource(R.drawable.into_icon_add);
            holder.name.setText(R.string.adapter_add_channel);
            holder.mark.setVisibility(View.GONE);
            // The add cell handles its own tap, so the grid's listener only sees channels.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.sendEmptyMessage(MSG_ADD_CHANNEL);
                    }
                }
            });
        } else {
            holder.icon.setImageResource(R.drawable.quick_tv3);
            holder.name.setText(key.getName() + (key.getRemarks() == null ? "" : " " + key.getRemarks()));
            holder.mark.setVisibility(editMode ? View.VISIBLE : View.GONE);
            holder.mark.setImageResource(R.drawable.img_edit_delete);
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        ImageView mark;
    }
}
