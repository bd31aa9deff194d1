/*
 * Builds the list of type codes once, in the constructor. The machine type is taken from the
 * target remote, else from the source machine type, else 0; it picks a fixed array of types, and
 * then one custom type not yet used on the target remote is appended. The copied key's type is
 * preselected when it appears in that list. Each row shows its type's name, with the copied key's
 * name added after a custom type. The caller reads the result through getSelectedKeyType and
 * getSelectedKeyName after rows are chosen with setSelectedPosition.
 */
package com.elnotra.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The key types a copied key can take on the target remote: the keys of the remote's machine
 * type, then one custom key carrying the copied key's name. The copied key's own type starts
 * chosen when the target's machine type has it, otherwise the first row.
 */
public class KeyTypeAdapter extends BaseAdapter {

    private static final int[] TV_KEYS = {800, 801, 804, 806, 807, 808, 809, 810, 817, 818, 819, 820, 821, 822, 1010};
    private static final int[] AIR_KEYS = {800, 832, 833, 834, 811, 812, 876};
    private static final int[] FAN_KEYS = {800, 838, 836, 837, 876};
    private static final int[] PROJECTOR_KEYS = {800, 813, 814, 809, 810, 817, 818, 819, 820, 821, 822};
    private static final int[] BOX_KEYS = {800, 804, 806, 807, 808, 809, 810, 817, 818, 819, 820, 821, 822, 828, 829, 1010};
    private static final int[] PLAYER_KEYS = {800, 826, 827, 824, 825, 817, 818, 819, 820, 821, 822, 839};
    private static final int[] CAMERA_KEYS = {852, 813, 814};
    private static final int[] OTHER_KEYS = {800, 817, 818, 819, 820, 821, 822, 809, 810, 900, 876};

    /**
     * Custom types are tried in this order, so -99 is preferred and -100 comes last; the first
     * entry is also the fallback when all are in use.
     */
    private static final int[] CUSTOM_TYPES = {-99, -98, -97, -96, -95, -94, -93, -92, -91, -100};

    private Context context;
    private SoftReference<ListView> listViewRef;
    private Remote remote;
    private RemoteKey key;
    private List<Integer> keyTypes = new ArrayList<>();
    /**
     * Row 0 always exists, because every machine array is non-empty and a custom type is always
     * appended, so the default selection never points past the list.
     */
    private int selectedPosition = 0;

    public KeyTypeAdapter(Context context, SoftReference<ListView> listViewRef, Integer srcMachineType, Remote remote, RemoteKey key) {
        this.context = context;
        this.listViewRef = listViewRef;
        this.remote = remote;
        this.key = key;
        // The target remote's type wins over srcMachineType; with neither, 0 reaches the default
        // branch and the list uses OTHER_KEYS.
        int machineType = remote != null ? remote.getType() : (srcMachineType == null ? 0 : srcMachineType);
        for (int type : getKeyTypes(machineType)) {
            keyTypes.add(type);
        }
        keyTypes.add(findFreeCustomType());
        // Example: a copied key of type 834 on a target of machine type 2 finds 834 at index 3 of
        // AIR_KEYS, so row 3 starts checked; a custom key of type -97 is usually not in the list
        // and row 0 stays chosen.
        if (key != null && keyTypes.contains(key.getType())) {
            selectedPosition = keyTypes.indexOf(key.getType());
        }
    }

    private static int[] getKeyTypes(int machineType) {
        switch (machineType) {
            case 1:
                return TV_KEYS;
            case 2:
                return AIR_KEYS;
            case 3:
                return FAN_KEYS;
            case 4:
                return PROJECTOR_KEYS;
            case 5:
            // Machine types 5 and 10 share one list; any unlisted value gets OTHER_KEYS.
            case 10:
                return BOX_KEYS;
            case 6:
                return PLAYER_KEYS;
            case 7:
                return CAMERA_KEYS;
            default:
                return OTHER_KEYS;
        }
    }

    /**
     * The first custom type the target remote does not use yet.
     */
    private int findFreeCustomType() {
        // Each candidate is checked against every key of the remote. Example: a remote holding -99
        // and -98 yields -97; a null remote or key list yields -99 at once.
        for (int type : CUSTOM_TYPES) {
            boolean used = false;
            if (remote != null && remote.getKeys() != null) {
                for (RemoteKey k : remote.getKeys()) {
                    if (k != null && k.getType() == type) {
                        used = true;
                        break;
                    }
                }
            }
            if (!used) {
                return type;
            }
        }
        // Reached only when all ten custom types are in use; the returned -99 is then one the
        // remote already has.
        return CUSTOM_TYPES[0];
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public Integer getSelectedKeyType() {
        // No range check: the position given to setSelectedPosition must lie between 0 and
        // getCount() - 1.
        return keyTypes.get(selectedPosition);
    }

    /**
     * The copied key's name, or its type's name when it has none.
     */
    public String getSelectedKeyName() {
        if (key == null) {
            return RemoteNameUtil.getKeyName(getSelectedKeyType());
        }
        // The copied key's own name is returned even when a different type is selected.
        return TextUtils.isEmpty(key.getName()) ? RemoteNameUtil.getKeyName(key.getType()) : key.getName();
    }

    @Override
    public int getCount() {
        return keyTypes.size();
    }

    @Override
    public Integer getItem(int position) {
        return keyTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of simple_list_item_single_choice is a CheckedTextView, so a recycled row is
        // cast to it and re-filled.
        CheckedTextView text = (CheckedTextView) convertView;
        if (text == null) {
            text = (CheckedTextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        int type = keyTypes.get(position);
        String name = RemoteNameUtil.getKeyName(type);
        if (RemoteNameUtil.isCustomKeyType(type)) {
            // Only the custom row carries the copied key's name; with no key, or a key without a
            // name, nothing is appended after the space.
            name = name + " " + copiedKeyName();
        }
        text.setText(name);
        text.setChecked(position == selectedPosition);
        return text;
    }

    private String copiedKeyName() {
        if (key == null || TextUtils.isEmpty(key.getName())) {
            return "";
        }
        return key.getName();
    }
}
