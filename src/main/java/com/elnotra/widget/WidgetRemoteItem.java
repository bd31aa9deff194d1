/*
 * Serializable value holder for one widget entry: a display name, a remote id and the layout
 * resource chosen for it. WidgetRemotes builds these entries and looks them up by remote id.
 */
package com.elnotra.widget;

import java.io.Serializable;

public class WidgetRemoteItem implements Serializable {

    /**
     * Layout resource id. buildRemoteItems stores 0 here for type-8 remotes, meaning no layout.
     */
    private int layoutRes;

    private String remoteId;

    private String displayName;

    /**
     * The first argument becomes displayName; the values are stored exactly as given.
     */
    public WidgetRemoteItem(String nameRemote, String remoteId, int layoutRes) {
        this.displayName = nameRemote;
        this.remoteId = remoteId;
        this.layoutRes = layoutRes;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
