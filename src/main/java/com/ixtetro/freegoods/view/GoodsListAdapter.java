/*
 * A thin subclass of BaseListAdapter that hands its context and entity list straight to the
 * superclass and adds three public state codes, valued 0, 1 and 2.
 */
package com.ixtetro.freegoods.view;

import android.content.Context;

import com.elnotra.entity.RemoteEntity;
import com.elnotra.view.BaseListAdapter;

import java.util.List;

public class GoodsListAdapter extends BaseListAdapter {
    public static final int STATE_NONE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_DONE = 2;

    public GoodsListAdapter(Context context, List<RemoteEntity> remoteEntities) {
        super(context, remoteEntities);
    }
}
