package com.elnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtetro.icontrol.R;
import com.ixtetro.tv.entity.TvChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The channels that can be added, grouped by letter. Each group in the map starts with its letter
 * as a Character, which shows as a header row, followed by its TvChannel rows. Groups are listed
 * in letter order; empty groups still show their header.
 */
public class LetterIndexAdapter extends BaseAdapter {

    private static final int TYPE_LETTER = 0;
    private static final int TYPE_CHANNEL = 1;

    private Context context;
    private List<Object> rows = new ArrayList<>();

    public LetterIndexAdapter(Map<Character, List<Object>> letterIndex, Context context) {
        this.context = context;
        if (letterIndex != null) {
            List<Character> letters = new ArrayList<>(letterIndex.keySet());
            Collections.sort(letters);
            for (Character letter : letters) {
                List<Object> group = letterIndex.get(letter);
                if (group != null) {
                    rows.addAll(group);
                }
            }
        }
    }

    /**
     * The header row of the letter, or the top row when the letter has no group.
     */
    public int getPositionForLetter(char letter) {
        for (int i = 0; i < rows.size(); i++) {
            Object row = rows.get(i);
            if (row instanceof Character && (Character) row == letter) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The letter of the group the first visible row belongs to; 0 when no row is visible.
     */
    public char getVisibleLetter(int firstVisibleItem, int visibleItemCount) {
        if (visibleItemCount <= 0 || rows.isEmpty()) {
            return 0;
        }
        for (int i = Math.min(firstVisibleItem, rows.size() - 1); i >= 0; i--) {
            Object row = rows.get(i);
            if (row instanceof Character) {
                return (Character) row;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    /**
     * A Character for a header row, a TvChannel for a channel row.
     */
    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof Character ? TYPE_LETTER : TYPE_CHANNEL;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_CHANNEL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = (TextView) convertView;
        if (text == null) {
            text = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            if (getItemViewType(position) == TYPE_LETTER) {
                text.setBackgroundResource(R.color.color_f3f4f6);
            }
        }
        Object row = rows.get(position);
        if (row instanceof Character) {
            text.setText(String.valueOf(row));
        } else if (row instanceof TvChannel) {
            text.setText(((TvChannel) row).getName());
        }
        return text;
    }
}
