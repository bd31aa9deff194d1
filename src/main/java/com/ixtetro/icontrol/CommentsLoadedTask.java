/*
 * Applies one comment-page result to a GoodsRemarkFragment on the main thread. On success it
 * replaces or extends the fragment's list, refreshes the adapter and the header count. On failure
 * it steps the page counter back and shows a toast. Both paths end the list's loading indicators.
 */
package com.ixtetro.icontrol;

import android.widget.TextView;
import android.widget.Toast;

import com.elnotra.app.IControlApplication;

import java.util.List;

class CommentsLoadedTask implements Runnable {
    final CommentsCallback callback;
    private final int totalCount;
    private final int retCode;
    private final List comments;

    CommentsLoadedTask(CommentsCallback callback, int retCode, List comments, int totalCount) {
        this.callback = callback;
        this.retCode = retCode;
        this.comments = comments;
        this.totalCount = totalCount;
    }

    @Override
    public void run() {
        // Skips all work once the fragment has lost its activity, because the views and getString
        // below need it.
        if (callback.fragment.getActivity() == null || callback.fragment.isDetached()) {
            return;
        }
        if (retCode == 0) {
            // A first load or a refresh replaces the list, so a null page on refresh leaves the
            // adapter with zero rows; otherwise a non-null page is appended.
            if (callback.fragment.comments == null || callback.refresh) {
                callback.fragment.comments = comments;
            } else {
                if (comments != null) {
                    callback.fragment.comments.addAll(comments);
                }
            }
            if (callback.fragment.mListviewHistory.getAdapter() == null) {
                callback.fragment.mListviewHistory.setAdapter(callback.fragment.commentAdapter);
            } else {
                callback.fragment.commentAdapter.notifyDataSetChanged();
            }
            TextView countView = callback.fragment.remarkCountView;
            if (countView != null) {
                countView.setText(callback.fragment.getString(R.string.goods_comments, totalCount));
            }
            callback.fragment.completeListLoad();

        } else {
            // roll back to the previous page so the failed page is requested again
            callback.fragment.page = callback.fragment.page == 0 ? 0 : callback.fragment.page - 1;
            Toast.makeText(IControlApplication.getAppContext(), R.string.get_something_failed, Toast.LENGTH_SHORT).show();
            callback.fragment.completeListLoad();
        }
    }
}
