/*
 * Stand-in for WeChat's open API (payment is a host service here).
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /**
     * Hands the request to WeChat; false when it could not be sent.
     */
    boolean sendReq(BaseReq req);
}
