package com.elnotra.ott;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the controller's popup menu: each shows its entry's label, and a tap runs the entry.
 */
public class MenuOptionAdapter extends BaseAdapter {

    private List<? extends MenuItem> items;
    private LayoutInflater inflater;

    public MenuOptionAdapter(List<? extends MenuItem> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView label = (TextView) convertView;
        if (label == null) {
            label = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        final MenuItem item = getItem(position);
        label.setText(item.getLabel());
        // The list has no item listener of its own, so each row runs its entry.
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.onItemClick(v);
            }
        });
        return label;
    }
}
