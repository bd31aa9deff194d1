package com.ixtetro.mall.entity;

/**
 * Search keyword returned through DeviceCallback.KeywordListResult.
 */
public class Keyword {
}
