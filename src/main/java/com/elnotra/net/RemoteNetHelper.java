/*
 * Keeps a private copy of the query and a next-page counter, both guarded by the instance lock.
 * search copies the given PageInfo through a JSON round trip, so later changes by the caller do
 * not reach it, and starts nextPage at its page. loadLocalRemotes rewinds nextPage to that page;
 * loadPage sends a copy set to nextPage, and a successful non-empty result advances nextPage by
 * one.
 */
package com.elnotra.net;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.ixtetro.client.impl.RemoteClient;
import com.ixtetro.remote.entity.PageInfo;
import com.ixtetro.remote.entity.Remote;

import java.util.List;

import app.callback.RemoteCallback;

/**
 * Pages through the remote library for one search: search sets the query, loadLocalRemotes
 * gives the query's first page and every loadCloudRemotes the page after the last one given.
 * Results come on the main thread.
 */
public class RemoteNetHelper {

    public interface RemoteListCallback {
        void onResult(List<Remote> remotes);
    }

    private PageInfo pageInfo;
    private int nextPage;

    public RemoteNetHelper() {
    }

    public synchronized void search(PageInfo pageInfo) {
        this.pageInfo = pageInfo == null ? new PageInfo() : JSON.parseObject(JSON.toJSONString(pageInfo), PageInfo.class);
        this.nextPage = this.pageInfo.getPage();
    }

    public void loadLocalRemotes(RemoteListCallback callback) {
        synchronized (this) {
            if (pageInfo == null) {
                search(null);
            }
            nextPage = pageInfo.getPage();
        }
        loadPage(callback);
    }

    public void loadCloudRemotes(RemoteListCallback callback) {
        if (pageInfo == null) {
            search(null);
        }
        loadPage(callback);
    }

    private void loadPage(final RemoteListCallback callback) {
        final PageInfo page;
        synchronized (this) {
            page = JSON.parseObject(JSON.toJSONString(pageInfo), PageInfo.class);
            page.setPage(nextPage);
        }
        new RemoteClient(IControlApplication.getAppContext()).searchRemotes(page, new RemoteCallback.SearchCallback() {
            @Override
            public void onResult(int code, List<Remote> remotes) {
                if (code == 0 && remotes != null && !remotes.isEmpty()) {
                    synchronized (RemoteNetHelper.this) {
                        // Advances only if no rewind moved nextPage meanwhile; e.g. a load of page
                        // 2 that returns after a rewind to 0 leaves nextPage at 0.
                        if (nextPage == page.getPage()) {
                            nextPage++;
                        }
                    }
                }
                // A failed code gives null, while success with an empty list passes it on without
                // advancing.
                callback.onResult(code == 0 ? remotes : null);
            }
        });
    }
}
