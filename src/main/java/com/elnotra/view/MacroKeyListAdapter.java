/*
 * Holds the ordered steps of a macro key and shows each as a numbered row with the key's name and
 * its remote's label. Steps are appended with addKey, checked with containsKey, and removed from
 * their row's delete mark. buildInfrareds turns the steps into new infrared codes for the macro
 * key: each code is copied through a JSON round trip, given a fresh id, and pointed at the macro
 * key.
 */
package com.elnotra.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.local.LocalIrDb;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.RemoteKey;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The steps of a macro key being set up: the keys it sends, in order, each with the label of the
 * remote it comes from. A step's delete mark takes it out again.
 */
public class MacroKeyListAdapter extends BaseAdapter {

    private Context context;
    private SoftReference<ListView> listViewRef;
    /**
     * Maps a remote id to the text shown under a step; a null map or a missing id leaves the
     * subtitle empty.
     */
    private Map<String, String> remoteLabels;
    /**
     * List order is the send order: row numbers and buildInfrareds both follow it.
     */
    private List<RemoteKey> keys = new ArrayList<>();

    public MacroKeyListAdapter(Context context, SoftReference<ListView> listViewRef, Map<String, String> remoteLabels) {
        this.context = context;
        this.listViewRef = listViewRef;
        this.remoteLabels = remoteLabels;
    }

    /**
     * Duplicates are not rejected here; containsKey lets a caller check first.
     */
    public void addKey(RemoteKey key) {
        if (key == null) {
            return;
        }
        keys.add(key);
        notifyDataSetChanged();
    }

    /**
     * True when the same key, by id, is already a step.
     */
    public boolean containsKey(RemoteKey key) {
        if (key == null) {
            return false;
        }
        for (RemoteKey k : keys) {
            // A match is either the same object or a key whose getId() compares equal.
            if (k == key || k.getId() == key.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The codes of every step in order, copied as codes of the macro key: each copy gets a new id
     * and the macro's id as its key id.
     */
    public List<InfraredCode> buildInfrareds(RemoteKey macroKey) {
        // With no steps, or steps without codes, the result is an empty list.
        List<InfraredCode> infrareds = new ArrayList<>();
        for (RemoteKey key : keys) {
            if (key.getInfrareds() == null) {
                continue;
            }
            for (InfraredCode code : key.getInfrareds()) {
                if (code == null) {
                    continue;
                }
                // Serializing and parsing yields a separate object, so setting the id and key id
                // below leaves the step key's own codes untouched.
                InfraredCode copy = JSON.parseObject(JSON.toJSONString(code), InfraredCode.class);
                copy.setId(LocalIrDb.nextId());
                // macroKey must not be null whenever any step has a code.
                copy.setKey_id(macroKey.getId());
                infrareds.add(copy);
            }
        }
        return infrareds;
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public RemoteKey getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_row, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.txt_row_title);
            holder.remote = convertView.findViewById(R.id.txt_row_subtitle);
            holder.order = convertView.findViewById(R.id.txt_row_state);
            holder.delete = convertView.findViewById(R.id.img_row_action);
            // The shared row layout has an icon slot that these rows do not use.
            convertView.findViewById(R.id.img_row_icon).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RemoteKey key = keys.get(position);
        holder.name.setText(TextUtils.isEmpty(key.getName()) ? RemoteNameUtil.getKeyName(key.getType()) : key.getName());
        String label = remoteLabels == null ? null : remoteLabels.get(key.getRemote_id());
        holder.remote.setText(label == null ? "" : label);
        // Order numbers start at 1: position 0 shows "1".
        holder.order.setText(String.valueOf(position + 1));
        holder.delete.setImageResource(R.drawable.img_edit_delete);
        // A new listener is set on every bind, so a recycled row deletes the position it now
        // shows, not the one it was built for.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keys.remove(position);
                // Refreshing rebinds the remaining rows, so their order numbers and delete
                // positions shift down by one.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView remote;
        TextView order;
        ImageView delete;
    }
}
