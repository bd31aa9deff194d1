/*
 * Builds its key list once in the constructor, keeping only keys that carry infrared data; the
 * list is never changed afterwards. Each row is a centred TextView inflated from the platform's
 * simple_list_item_1. A tap sends the key through the IrSender singleton, choosing the
 * air-conditioner path by remote type, and then posts a message to the optional handler.
 */
package com.ixtetro.perfect.irhelp.test;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnotra.util.IrSender;
import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys of a remote under test as buttons. Tapping one sends it (air conditioner keys with
 * the remote's air state) and posts 2091 to the handler, which shows the sending wave.
 */
public class TestKeyAdapter extends RecyclerView.Adapter<TestKeyAdapter.KeyViewHolder> {

    /**
     * The message what value posted after every send, and the remote type that selects sendAirKey.
     */
    private static final int MSG_KEY_SENT = 2091;
    private static final int TYPE_AIR_CONDITIONER = 2;

    private Remote remote;
    private Handler handler;
    private List<RemoteKey> keys = new ArrayList<>();

    public TestKeyAdapter(Remote remote, Handler handler) {
        this.remote = remote;
        this.handler = handler;
        // A null remote or null key list gives no rows; null keys and keys with a null or empty
        // infrared list are skipped, so every button has something to send.
        if (remote != null && remote.getKeys() != null) {
            for (RemoteKey key : remote.getKeys()) {
                if (key != null && key.getInfrareds() != null && !key.getInfrareds().isEmpty()) {
                    keys.add(key);
                }
            }
        }
    }

    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView button = (TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        button.setBackgroundResource(R.drawable.selector_key_rec_white);
        button.setGravity(android.view.Gravity.CENTER);
        return new KeyViewHolder(button);
    }

    @Override
    public void onBindViewHolder(KeyViewHolder holder, int position) {
        final RemoteKey key = keys.get(position);
        // The key's own name is used when it is non-empty; otherwise a name is derived from the
        // key type.
        holder.name.setText(TextUtils.isEmpty(key.getName()) ? RemoteNameUtil.getKeyName(key.getType()) : key.getName());
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remote cannot be null here, because a null remote leaves the key list empty and
                // no row is ever bound.
                if (remote.getType() == TYPE_AIR_CONDITIONER) {
                    IrSender.getInstance().sendAirKey(remote, key);
                } else {
                    IrSender.getInstance().send(remote, key);
                }
                // The message is posted after the send call returns, without any send result; with
                // no handler only the send happens.
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_KEY_SENT);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    static class KeyViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        KeyViewHolder(View itemView) {
            super(itemView);
            // The inflated root is itself the TextView, so the holder keeps it directly.
            name = (TextView) itemView;
        }
    }
}
