package com.elnotra.view.remotelayout;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.RemoteNameUtil;
import com.ixtetro.icontrol.R;
import com.ixtetro.remote.entity.RemoteKey;

/**
 * How a key looks on a remote layout: its icon and its label.
 * <p>
 * Custom keys (types -100 to -90, 815 and 816) are drawn as a plain coloured shape; a custom key
 * without a name shows only that shape. Every other key shows its name, or the name of its type
 * when it has none.
 */
public class RemoteLayoutUtil {

    /** Type of the key that powers the TV bound to a set-top box remote. */
    public static final int KEY_TYPE_TV_POWER = 1800;

    /**
     * The icon of the key: the custom-key shape for custom keys, the plain key icon otherwise.
     */
    public static int getKeyIcon(RemoteKey key) {
        if (key != null && RemoteNameUtil.isCustomKeyType(key.getType())) {
            return R.drawable.img_key_custom_shape;
        }
        return RemoteNameUtil.getRemoteIcon(key == null ? 0 : key.getType());
    }

    /**
     * A custom key without a name is shown by its shape alone.
     */
    static boolean isShapeKey(RemoteKey key) {
        return key != null && RemoteNameUtil.isCustomKeyType(key.getType())
                && (key.getName() == null || key.getName().trim().length() == 0);
    }

    /**
     * The text shown on the key: its own name, else the name of its type.
     */
    static String getKeyLabel(RemoteKey key) {
        if (key == null) {
            return "";
        }
        if (key.getName() != null && key.getName().trim().length() > 0) {
            return key.getName().trim();
        }
        if (key.getType() == KEY_TYPE_TV_POWER) {
            return IControlApplication.getAppContext().getString(R.string.remote_layout_key_tv_power);
        }
        return RemoteNameUtil.getKeyName(key.getType());
    }

    /**
     * A key with something to send: IR codes, or a protocol (air conditioners build their code
     * from the state).
     */
    static boolean hasSignal(RemoteKey key) {
        return key != null && (key.getProtocol() > 0 || (key.getInfrareds() != null && !key.getInfrareds().isEmpty()));
    }
}
