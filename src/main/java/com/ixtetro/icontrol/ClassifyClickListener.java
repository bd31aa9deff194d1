/*
 * Handles a tap on a category cell: it stores that category as the fragment's selection, closes
 * the classify popup, and then asks the store tab's activity to filter by the same category.
 */
package com.ixtetro.icontrol;

import android.view.View;

import com.elnotra.SingleClickListener;
import com.elnotra.ott.AppItem;
import com.elnotra.ott.AppStoreActivity;

class ClassifyClickListener extends SingleClickListener {
    final ClassifyAdapter adapter;
    final int position;

    ClassifyClickListener(ClassifyAdapter adapter, int i) {
        this.adapter = adapter;
        this.position = i;
    }

    @Override
    public void onClick2(View v) {
        // This is stored first so that the adapter highlights this cell the next time the popup
        // draws.
        this.adapter.fragment.selectedClassify = (AppItem.Category) this.adapter.classifies.get(this.position);
        WifiManageFragment.getClassifyPopup(this.adapter.fragment).dismiss();
        ((AppStoreActivity) this.adapter.fragment.localActivityManager.getActivity("store")).filterByCategory((AppItem.Category) this.adapter.classifies.get(this.position));
    }
}
