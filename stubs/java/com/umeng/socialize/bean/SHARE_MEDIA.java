/*
 * Stand-in for Umeng's share platform list (share and social login are host services here).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    FACEBOOK,
    QQ,
    WEIXIN
}
