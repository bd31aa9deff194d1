/*
 * Shows a list of strings, each in an item_goods_tag row whose text_name TextView gets the string.
 * The TextView is stored as the row's tag, so recycled rows skip the view lookup.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtetro.icontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sample comment tags shown above a product's comments, one tag view per text.
 */
public class ExampleCommentTagAdapter extends BaseAdapter {

    private Context context;
    private List<String> tags;

    public ExampleCommentTagAdapter(Context context, List<String> tags) {
        this.context = context;
        // A null list becomes an empty one, so the adapter shows no tags instead of failing.
        this.tags = tags == null ? new ArrayList<String>() : tags;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public String getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_tag, parent, false);
            text = convertView.findViewById(R.id.text_name);
            // The tag holds the TextView itself rather than a holder object, because the row has
            // only one view to fill.
            convertView.setTag(text);
        } else {
            text = (TextView) convertView.getTag();
        }
        text.setText(tags.get(position));
        return convertView;
    }
}
