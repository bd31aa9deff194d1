/*
 * Calls onLoadMore when a list laid out by a LinearLayoutManager stops scrolling with its last
 * item fully on screen. onScrolled stores the last completely visible position on every scroll
 * step. onScrollStateChanged reads that stored value once scrolling settles, so the check depends
 * on onScrolled having run before the state change.
 */
package com.elnotra.widget;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {


        /**
         * Position from the latest onScrolled call; it stays 0 until the first scroll event
         * arrives.
         */
        private int lastVisibleItem;


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int itemCount = layoutManager.getItemCount();
            // Skips the check when no child views are laid out, as with an empty list.
            if (layoutManager.getChildCount() > 0){
                // Example: with 20 items the stored position must be 19 or more. With 1 item, the
                // starting value 0 already satisfies 0 >= 0.
                if (newState == RecyclerView.SCROLL_STATE_IDLE&& lastVisibleItem >= itemCount - 1) {
                    onLoadMore();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            //获取最后一个完全显示的itemPosition
            lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
        }



    /**
     * Implemented by the owner to fetch the next page; it runs again on every idle transition
     * while the end stays fully visible.
     */
    public abstract void onLoadMore();
}
