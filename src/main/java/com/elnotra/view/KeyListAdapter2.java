/*
 * Shows a plain list of another remote's keys, one text row per key, using each key's name or,
 * when the name is empty, the name of its key type. Rows are read back through getItem as
 * RemoteKey objects. A null key list is treated as empty.
 */
package com.elnotra.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.remote.entity.RemoteKey;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The keys of another remote that can be copied onto this one, by name.
 */
public class KeyListAdapter2 extends BaseAdapter {

    private Context context;
    private SoftReference<ListView> listViewRef;
    private List<RemoteKey> keys;

    public KeyListAdapter2(Context context, SoftReference<ListView> listViewRef, List<RemoteKey> keys) {
        this.context = context;
        this.listViewRef = listViewRef;
        // The given list object itself is kept, not a copy; a null list becomes an empty one, so
        // getCount returns 0 and no row is drawn.
        this.keys = keys == null ? new ArrayList<RemoteKey>() : keys;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of simple_list_item_1 is a TextView, so a recycled row is cast straight to it
        // and only its text is replaced.
        TextView text = (TextView) convertView;
        if (text == null) {
            text = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        RemoteKey key = keys.get(position);
        // A key with an empty name shows its type's name instead.
        text.setText(TextUtils.isEmpty(key.getName()) ? RemoteNameUtil.getKeyName(key.getType()) : key.getName());
        return text;
    }
}
