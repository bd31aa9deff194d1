/*
 * Builds a two-pane picker in code: two ListViews side by side, both backed by the inner
 * ListAdapter, which reads the shared remotes and keys lists and highlights the row that is
 * selectedRemote or selectedKey. Tapping a remote runs selectRemote, which refills keys, resets
 * selectedKey to the first key and redraws both panes. Tapping a key only moves selectedKey.
 * Callers read the result with getSelectedKey.
 */
package com.elnotra.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one key for a macro key: the remotes of the scene on the left, the keys of the picked
 * remote that can be sent (IR codes or an air-conditioner protocol) on the right. The first key of
 * the first remote is picked to start with.
 */
public class DialogViewMacroKey extends LinearLayout {

    /**
     * A copy of the scene's remotes with null entries dropped, so a position in the left pane maps
     * straight onto this list.
     */
    private final List<Remote> remotes = new ArrayList<Remote>();
    private final List<RemoteKey> keys = new ArrayList<RemoteKey>();
    private Remote selectedRemote;
    private RemoteKey selectedKey;

    private final ListAdapter remoteAdapter;
    private final ListAdapter keyAdapter;

    public DialogViewMacroKey(Context context, Scene scene) {
        super(context);
        setOrientation(HORIZONTAL);
        // A null scene or null remote list leaves both panes empty and selectedKey null.
        if (scene != null && scene.getRemotes() != null) {
            for (Remote remote : scene.getRemotes()) {
                if (remote != null) {
                    remotes.add(remote);
                }
            }
        }
        // Converts 280dp to pixels for the screen density, truncated to an int. At density 2.0 the
        // panes are 560 px tall.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics());

        ListView remoteList = new ListView(context);
        remoteAdapter = new ListAdapter(true);
        remoteList.setAdapter(remoteAdapter);
        remoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectRemote(remotes.get(position));
            }
        });
        // Width 0 with weight 1, the same for both panes, splits the row's width equally between
        // them.
        addView(remoteList, new LayoutParams(0, height, 1));

        ListView keyList = new ListView(context);
        keyAdapter = new ListAdapter(false);
        keyList.setAdapter(keyAdapter);
        keyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // keys.get(position) is the same object the adapter drew at that row, so after the
                // redraw the highlight lands on the tapped row.
                selectedKey = keys.get(position);
                keyAdapter.notifyDataSetChanged();
            }
        });
        addView(keyList, new LayoutParams(0, height, 1));

        // Picks the first remote up front, so a key is chosen before any tap. This is skipped when
        // there are no remotes.
        if (!remotes.isEmpty()) {
            selectRemote(remotes.get(0));
        }
    }

    /**
     * The picked key; null when the scene has no key to pick.
     */
    public RemoteKey getSelectedKey() {
        return selectedKey;
    }

    private void selectRemote(Remote remote) {
        selectedRemote = remote;
        // keys is emptied before refilling because the key pane reads this list directly.
        // Otherwise the previous remote's keys would stay listed.
        keys.clear();
        if (remote.getKeys() != null) {
            for (RemoteKey key : remote.getKeys()) {
                // A key is kept only if it can be sent: either its protocol is above 0 or its
                // infrared list is non-empty. A key with protocol 0 and a null or empty infrared
                // list is dropped.
                if (key != null && (key.getProtocol() > 0 || (key.getInfrareds() != null && !key.getInfrareds().isEmpty()))) {
                    keys.add(key);
                }
            }
        }
        // The key choice is reset rather than kept, so it always belongs to selectedRemote. It is
        // null when that remote has no sendable key.
        selectedKey = keys.isEmpty() ? null : keys.get(0);
        // Both panes are redrawn: the left one to move the highlight, the right one because its
        // contents changed.
        remoteAdapter.notifyDataSetChanged();
        keyAdapter.notifyDataSetChanged();
    }

    private class ListAdapter extends BaseAdapter {

        /**
         * True backs the remote pane and false the key pane. Every method switches on this flag to
         * read remotes or keys.
         */
        private final boolean remoteList;

        ListAdapter(boolean remoteList) {
            this.remoteList = remoteList;
        }

        @Override
        public int getCount() {
            return remoteList ? remotes.size() : keys.size();
        }

        @Override
        public Object getItem(int position) {
            return remoteList ? remotes.get(position) : keys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it is a TextView; otherwise a plain TextView is
            // made in code.
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            text.setPadding(padding, padding, padding, padding);
            boolean selected;
            if (remoteList) {
                Remote remote = remotes.get(position);
                text.setText(RemoteNameUtil.getRemoteName(remote));
                // Compared by reference, so only the exact picked object is highlighted, not an
                // equal one.
                selected = remote == selectedRemote;
            } else {
                RemoteKey key = keys.get(position);
                // A null, empty or whitespace-only name falls back to the generic name for the
                // key's type.
                text.setText(key.getName() != null && key.getName().trim().length() > 0
                        ? key.getName().trim() : RemoteNameUtil.getKeyName(key.getType()));
                selected = key == selectedKey;
            }
            // The background is set on every bind, so a recycled row loses a highlight it showed
            // for another item.
            text.setBackgroundColor(selected ? Color.rgb(0xDD, 0xEE, 0xFB) : Color.TRANSPARENT);
            return text;
        }
    }
}
