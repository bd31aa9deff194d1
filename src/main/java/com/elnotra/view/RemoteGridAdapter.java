/*
 * Shows the sendable keys of a remote as a grid of text buttons and sends a key's infrared signal
 * when its button is tapped. The constructor filters the given keys once into the adapter's own
 * list, and getCount, getItem and getView index that list by position. Each tap goes through
 * IrSender, and the machine type given at construction chooses between the air conditioner call
 * and the plain one.
 */
package com.elnotra.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnotra.util.IrSender;
import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys of a recommended remote as a grid of buttons for trying it out: tapping a key sends
 * it, air conditioner keys with the remote's air state.
 */
public class RemoteGridAdapter extends BaseAdapter {

    /**
     * Machine type value for which a tap calls sendAirKey instead of send.
     */
    private static final int TYPE_AIR_CONDITIONER = 2;

    private Context context;
    private Remote remote;
    private List<RemoteKey> keys = new ArrayList<>();
    private int machineType;

    public RemoteGridAdapter(Context context, Remote remote, List<RemoteKey> keys, int machineType) {
        this.context = context;
        this.remote = remote;
        this.machineType = machineType;
        // Null keys and keys whose infrareds are null or empty are left out, so positions count
        // only keys that can be sent. A null list gives an empty grid.
        if (keys != null) {
            for (RemoteKey key : keys) {
                if (key != null && key.getInfrareds() != null && !key.getInfrareds().isEmpty()) {
                    this.keys.add(key);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public RemoteKey getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView button = (TextView) convertView;
        if (button == null) {
            button = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            // Background and centring are the same for every button, so they are set only when a
            // view is inflated, not when it is reused.
            button.setBackgroundResource(R.drawable.selector_key_rec_white);
            button.setGravity(android.view.Gravity.CENTER);
        }
        final RemoteKey key = keys.get(position);
        // TextUtils.isEmpty covers both null and empty names; such a key is labelled from its type
        // through RemoteNameUtil.
        button.setText(TextUtils.isEmpty(key.getName()) ? RemoteNameUtil.getKeyName(key.getType()) : key.getName());
        // A new listener is set on every bind, so a recycled button sends the key now at its
        // position.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (machineType == TYPE_AIR_CONDITIONER) {
                    IrSender.getInstance().sendAirKey(remote, key);
                } else {
                    IrSender.getInstance().send(remote, key);
                }
            }
        });
        return button;
    }
}
