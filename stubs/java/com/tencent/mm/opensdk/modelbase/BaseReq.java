/*
 * Stand-in for the request base class of WeChat's open SDK (payment is a host service here).
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
