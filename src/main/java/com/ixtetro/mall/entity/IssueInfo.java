package com.ixtetro.mall.entity;

/**
 * Free-goods issue details returned through DeviceCallback.IssueInfoResult.
 */
public class IssueInfo {
}
