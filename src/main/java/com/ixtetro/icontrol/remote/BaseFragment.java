package com.ixtetro.icontrol.remote;

import android.view.View;

/**
 * What the remote tab's host fragment offers to the pages it shows.
 */
public class BaseFragment {

    /**
     * A host fragment that shows remote pages: it builds its views (and rebuilds them when
     * refreshed) and turns its menu on once a page is visible.
     */
    public interface RemoteStateCallback {

        void initViews(View view);

        void setMenuEnabledIfNeeded();
    }
}
