/*
 * Shows any list as one text row per item, the row text being the item's String.valueOf;
 * subclasses inherit context and items.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain list of items, one text row each. Subclasses such as GoodsListAdapter only choose what
 * they list.
 */
public class BaseListAdapter extends BaseAdapter {

    protected Context context;
    protected List<?> items;

    public BaseListAdapter(Context context, List<?> items) {
        this.context = context;
        // A null list becomes empty, so getCount gives 0 instead of failing; a given list is kept,
        // not copied, so outside changes need notifyDataSetChanged.
        this.items = items == null ? new ArrayList<>() : items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = (TextView) convertView;
        if (text == null) {
            text = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // A null item shows as the text "null".
        text.setText(String.valueOf(items.get(position)));
        return text;
    }
}
