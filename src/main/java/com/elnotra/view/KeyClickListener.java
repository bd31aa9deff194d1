/*
 * A click listener tied to one key of the custom key adapter. It opens a confirmation dialog
 * titled for deletion, with the key's name as the message. Cancel only closes the dialog; OK asks
 * the adapter to remove the key, redraws the adapter and then closes the dialog.
 */
package com.elnotra.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.RemoteKey;

/**
 * Click on a custom key while the key panel is in edit mode: asks whether to delete the key and
 * removes it from the remote when confirmed.
 */
class KeyClickListener implements View.OnClickListener {
    final CustomKeyAdapter adapter;
    final CharSequence keyName;
    final RemoteKey key;

    /**
     * The adapter, name and key are fixed for each listener, so each key's view needs its own
     * instance.
     */
    KeyClickListener(CustomKeyAdapter adapter, CharSequence keyName, RemoteKey key) {
        this.adapter = adapter;
        this.keyName = keyName;
        this.key = key;
    }

    @Override
    public void onClick(View v) {
        // The dialog is built on the clicked view's context, which has to be able to show a
        // dialog, such as an activity.
        new AlertDialog.Builder(v.getContext())
                .setTitle(R.string.confirm_delete)
                .setMessage(keyName)
                .setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The key is removed before the redraw, so the list no longer holds it
                        // when it is drawn again.
                        adapter.removeKey(key);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
