/*
 * Forwards a loaded comment page to the fragment's main-looper handler as a CommentsLoadedTask, so
 * the list and views are updated on the main thread.
 */
package com.ixtetro.icontrol;

import app.callback.DeviceCallback;
import com.ixtetro.mall.entity.GoodsComment;

import java.util.List;

class CommentsCallback implements DeviceCallback.CommentListCallback {
    final GoodsRemarkFragment fragment;
    /**
     * True to replace the fragment's list rather than append to it.
     */
    final boolean refresh;

    CommentsCallback(GoodsRemarkFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public void onCommentsLoaded(int retCode, List<GoodsComment> comments, int totalCount) {
        fragment.mainHandler.post(new CommentsLoadedTask(this, retCode, comments, totalCount));
    }
}
