package com.elnotra.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single-choice list of keys, in two forms.
 * <p>
 * For a standard remote slot it lists the keys of a remote; keys already bound to another slot
 * are marked, and the list picks its own rows, read back with getSelectedKey.
 * <p>
 * For the learning screen it lists the key types a learned signal can be saved as, each item a
 * map with "keytype" (Integer), "keyname" (String) and "exists" (Boolean, the remote already has
 * that key). Air conditioner remotes in key-list mode offer their own keys; a type already
 * learned stays listed there and is marked, elsewhere it is left out. Custom keys are always
 * offered.
 */
public class KeyListAdapter extends BaseAdapter {

    public static final String KEY_TYPE = "keytype";
    public static final String KEY_NAME = "keyname";
    public static final String KEY_EXISTS = "exists";

    private static final int[] AIR_KEY_TYPES = {800, 832, 833, 811, 812, 834, 876};
    private static final int[] CUSTOM_KEY_TYPES = {-100, -99, -98, -97, -96, -95, -94, -93, -92, -91};

    private Context context;
    private List<Object> items = new ArrayList<>();
    private int selectedPosition = -1;

    private List<Long> boundKeyIds;

    private SoftReference<ListView> listViewRef;
    private List<Integer> existKeyTypes;
    private boolean specialMode;

    /**
     * The keys of the remote, for binding one to a standard remote slot.
     */
    public KeyListAdapter(Context context, ListView listView, Remote remote, List<Long> boundKeyIds) {
        this.context = context;
        this.boundKeyIds = boundKeyIds == null ? new ArrayList<Long>() : boundKeyIds;
        if (remote != null && remote.getKeys() != null) {
            for (RemoteKey key : remote.getKeys()) {
                if (key != null) {
                    items.add(key);
                }
            }
        }
        if (listView != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setSelectedPosition(position);
                }
            });
        }
    }

    /**
     * The key types to save a learned signal as; loadData fills the list.
     */
    public KeyListAdapter(Context context, SoftReference<ListView> listViewRef, List<Integer> existKeyTypes, boolean specialMode) {
        this.context = context;
        this.listViewRef = listViewRef;
        this.existKeyTypes = existKeyTypes == null ? new ArrayList<Integer>() : existKeyTypes;
        this.specialMode = specialMode;
    }

    public void loadData() {
        items.clear();
        if (existKeyTypes == null) {
            return;
        }
        if (specialMode) {
            for (int type : AIR_KEY_TYPES) {
                items.add(buildItem(type, RemoteNameUtil.getKeyName(type)));
            }
        }
        for (int i = 0; i < CUSTOM_KEY_TYPES.length; i++) {
            items.add(buildItem(CUSTOM_KEY_TYPES[i], context.getString(R.string.adapter_custom_key, i + 1)));
        }
        if (!specialMode) {
            for (int i = items.size() - 1; i >= 0; i--) {
                Map<String, Object> item = (Map<String, Object>) items.get(i);
                if ((Boolean) item.get(KEY_EXISTS) && !RemoteNameUtil.isCustomKeyType((Integer) item.get(KEY_TYPE))) {
                    items.remove(i);
                }
            }
        }
        notifyDataSetChanged();
    }

    private Map<String, Object> buildItem(int type, String name) {
        Map<String, Object> item = new HashMap<>();
        item.put(KEY_TYPE, type);
        item.put(KEY_NAME, name);
        item.put(KEY_EXISTS, existKeyTypes.contains(type));
        return item;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * The chosen key of the remote; null when none is chosen.
     */
    public RemoteKey getSelectedKey() {
        if (selectedPosition < 0 || selectedPosition >= items.size()) {
            return null;
        }
        Object item = items.get(selectedPosition);
        return item instanceof RemoteKey ? (RemoteKey) item : null;
    }

    public void release() {
        items.clear();
        if (listViewRef != null) {
            listViewRef.clear();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * A RemoteKey for a remote's keys, a map for key types.
     */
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
        KeyItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
            holder = new KeyItemHolder();
            holder.checkView = (CheckedTextView) convertView;
            convertView.setTag(holder);
        } else {
            holder = (KeyItemHolder) convertView.getTag();
        }
        Object item = items.get(position);
        String text;
        boolean marked;
        if (item instanceof RemoteKey) {
            RemoteKey key = (RemoteKey) item;
            text = TextUtils.isEmpty(key.getName()) ? RemoteNameUtil.getKeyName(key.getType()) : key.getName();
            marked = boundKeyIds.contains(key.getId());
        } else {
            Map<String, Object> map = (Map<String, Object>) item;
            text = (String) map.get(KEY_NAME);
            marked = (Boolean) map.get(KEY_EXISTS);
        }
        if (marked) {
            text = text + " (" + context.getString(item instanceof RemoteKey ? R.string.adapter_already_added : R.string.adapter_learned) + ")";
        }
        holder.checkView.setText(text);
        holder.checkView.setChecked(position == selectedPosition);
        return convertView;
    }

    /**
     * The tag of every row.
     */
    public static class KeyItemHolder {
        public CheckedTextView checkView;
    }
}
