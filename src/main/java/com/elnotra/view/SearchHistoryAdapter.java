/*
 * Shows search-history strings and filters them by prefix through Android's Filter. items is the
 * list currently shown. allItems is a copy of the full list, taken the first time a filter runs.
 * Each filter result replaces items, while later filters still match against allItems, so
 * narrowing and then widening the prefix brings entries back. setData installs a new list and
 * drops the copy. lock guards the swap of these fields between the UI thread and the filter's
 * worker thread.
 */
package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetro.icontrol.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private final Object lock = new Object();

    private List<String> items;
    /**
     * Stays null until the first filtering and is set back to null by setData.
     */
    private List<String> allItems;
    private HistoryFilter filter;


    private class HistoryViewHolder {
        public ImageView icon;
        public TextView text;


    }

    /**
     * Leaves context and items null. items must be set through setData before the list asks for a
     * count.
     */
    public SearchHistoryAdapter() {
    }

    public SearchHistoryAdapter(Context context, String[] items) {

        this.context = context;
        // Arrays.asList gives a fixed-size list backed by the array.
        this.items = Arrays.asList(items);
    }

    public SearchHistoryAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Shows another list; a filter made before starts over from it.
     */
    public void setData(List<String> items) {
        // Clearing allItems makes the next filter take its copy from the new list, not the old
        // one.
        synchronized (lock) {
            this.items = items;
            allItems = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // The filter is created once and reused, so its snapshot state is kept across prefixes.
        if (filter == null) {
            filter = new HistoryFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new HistoryViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_item_search_history, null);

            viewHolder.text = (TextView) convertView
                    .findViewById(R.id.txt_search);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HistoryViewHolder) convertView.getTag();
        }

        viewHolder.text.setText(items.get(position));

        return convertView;
    }


    private class HistoryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            final List<String> base;
            synchronized (lock) {
                // The full list is copied only once. Later calls match against this copy, not
                // against the narrowed items shown by an earlier result.
                if (allItems == null) {
                    allItems = new ArrayList<>(items);
                }
                base = allItems;
            }


            // An empty or null prefix returns a copy of the whole list.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<String> list;
                synchronized (lock) {
                    list = new ArrayList<String>(base);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Matching ignores case by lowercasing both sides with the default locale.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<String> values;
                synchronized (lock) {
                    values = new ArrayList<String>(base);
                }

                final int count = values.size();
                final ArrayList<String> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    final String value = values.get(i);
                    final String valueText = value.toLowerCase();

                    // An entry matches if the whole string, or any space-separated word in it,
                    // starts with the prefix. For example, "living room tv" with prefix "ro" fails
                    // as a whole but matches on "room".
                    if (valueText.startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        final String[] words = valueText.split(" ");
                        final int wordCount = words.length;

                        for (String word : words) {
                            if (word.startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread and replaces items with the filtered copy. An empty result
            // invalidates the list instead of notifying a change.
            items = (List<String>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
