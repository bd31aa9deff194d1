/*
 * Backs a list of three fixed rows (Tuzi, Youku, search), each a plain text row. The click
 * listener is set on the row view itself, not through an item-click listener, and carries the
 * row's VideoSource to any EventBus subscriber.
 */
package com.elnotra.ott;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnotra.tuzi.entity.VideoSource;
import com.ixtetro.icontrol.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The video tab's menu: the video sources and the search entry. A tap posts the chosen
 * VideoSource on EventBus, where the TV box screen switches to it.
 */
public class TabMenuAdapter extends BaseAdapter {

    /**
     * This order is the list order; getItem and getItemId use the position as a straight index
     * into this array.
     */
    private static final VideoSource[] SOURCES = {VideoSource.TUZI, VideoSource.YOUKU, VideoSource.SEARCH};

    private Context context;

    public TabMenuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return SOURCES.length;
    }

    @Override
    public VideoSource getItem(int position) {
        return SOURCES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight back to TextView, because every row this adapter makes
        // is the single TextView of simple_list_item_1.
        TextView label = (TextView) convertView;
        if (label == null) {
            label = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        final VideoSource source = getItem(position);
        label.setText(getLabel(source));
        // The listener is set again on every bind, so a recycled row posts its current source and
        // not the one it showed before.
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(source);
            }
        });
        return label;
    }

    private int getLabel(VideoSource source) {
        // Only TUZI and YOUKU have labels of their own; every other source, SEARCH included, falls
        // to the search label. The resource id goes to setText(int), which looks up the string.
        switch (source) {
            case TUZI:
                return R.string.adapter_video_source_tuzi;
            case YOUKU:
                return R.string.adapter_video_source_youku;
            default:
                return R.string.adapter_video_source_search;
        }
    }
}
