/*
 * Feeds the category grid in the fragment's classify popup. Each cell shows one AppItem.Category
 * label, is tinted when it equals the fragment's selectedClassify, and carries a
 * ClassifyClickListener bound to its position.
 */
package com.ixtetro.icontrol;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnotra.ott.AppItem;

import java.util.List;

class ClassifyAdapter extends BaseAdapter {
    final WifiManageFragment fragment;
    final List classifies;

    ClassifyAdapter(WifiManageFragment fragment, List list) {
        this.fragment = fragment;
        this.classifies = list;
    }

    @Override
    public int getCount() {
        return this.classifies.size();
    }

    @Override
    public Object getItem(int position) {
        return this.classifies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = this.fragment.getActivity().getLayoutInflater();
        // A new view is inflated on every call and convertView is not reused, so a cell never
        // keeps an earlier cell's highlight or click listener.
        convertView = inflater.inflate(R.layout.app_classify_item, null);
        TextView name = (TextView) convertView.findViewById(R.id.textView1);
        // The list holds enum constants, so a reference comparison is enough here; only the
        // selected category's cell gets the blue background.
        if (this.fragment.selectedClassify == this.classifies.get(position)) {
            name.setBackgroundColor(Color.parseColor("#6699FF"));
        }
        name.setText(((AppItem.Category) this.classifies.get(position)).getLabel());
        name.setOnClickListener(new ClassifyClickListener(this, position));
        return convertView;
    }
}
