/*
 * Shows suggested videos as one-line text rows, each reading the video's name through getItem.
 * setData replaces the old list and redraws. A null list, whether given to the constructor or to
 * setData, becomes empty, so getCount returns zero rather than failing.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnotra.tuzi.entity.TuziVideoItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Video titles suggested while typing a search; an item is the title to search for.
 */
public class SearchSuggestAdapter extends BaseAdapter {

    private Context context;
    private List<TuziVideoItemBean> suggestions;

    public SearchSuggestAdapter(Context context, List<TuziVideoItemBean> suggestions) {
        this.context = context;
        this.suggestions = suggestions == null ? new ArrayList<TuziVideoItemBean>() : suggestions;
    }

    /**
     * The caller's list is kept as given, not copied.
     */
    public void setData(List<TuziVideoItemBean> suggestions) {
        this.suggestions = suggestions == null ? new ArrayList<TuziVideoItemBean>() : suggestions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    /**
     * The suggested video's title.
     */
    @Override
    public String getItem(int position) {
        return suggestions.get(position).getName();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view can be cast directly because simple_list_item_1's root is a single
        // TextView, the only kind of view this adapter returns.
        TextView text = (TextView) convertView;
        if (text == null) {
            text = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        text.setText(getItem(position));
        return text;
    }
}
