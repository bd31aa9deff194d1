/*
 * Hands back a plug search's result code and the plugs found.
 */
package com.tiaqiaa.plug;

import com.ixtetro.plug.bean.PlugInfo;

import java.util.List;

public interface PlugListeners {

    interface PlugSearchListener {
        void onSearchResult(int code, List<PlugInfo> plugs);
    }
}
