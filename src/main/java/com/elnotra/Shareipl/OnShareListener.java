package com.elnotra.Shareipl;

import android.content.Context;

/**
 * Told when a share went through. The share helper calls onShareSuccess, whose default hands
 * the context to onShare, so either may be overridden.
 */
public interface OnShareListener {

    default void onShareSuccess(Context context) {
        onShare(context);
    }

    default void onShare(Context context) {
    }
}
