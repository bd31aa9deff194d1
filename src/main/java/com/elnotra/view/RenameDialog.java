/*
 * Asks for a new name in EditDialog's field, made single-line here, and hands a non-empty result
 * to an OnRenameListener.
 */
package com.elnotra.view;

import android.content.Context;
import android.widget.Toast;

import com.ixtetro.icontrol.R;

/**
 * Renames a scene: the field starts with the current name; OK with a non-empty name hands it to
 * the listener.
 */
public class RenameDialog extends EditDialog {

    public interface OnRenameListener {
        void onRename(String name);
    }

    private OnRenameListener onRenameListener;

    public RenameDialog(Context context) {
        super(context);
        setTitle(R.string.public_rename);
        contentEdit.setSingleLine(true);
    }

    public void setName(String name) {
        setContent(name);
    }

    public void setOnRenameListener(OnRenameListener listener) {
        this.onRenameListener = listener;
    }

    @Override
    protected boolean onConfirm(String content) {
        // An empty name shows a toast and returns false without reaching the listener. A non-empty
        // name is passed on, or dropped when no listener is set, and true is returned.
        if (content.length() == 0) {
            Toast.makeText(getContext(), R.string.name_not_null, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (onRenameListener != null) {
            onRenameListener.onRename(content);
        }
        return true;
    }
}
