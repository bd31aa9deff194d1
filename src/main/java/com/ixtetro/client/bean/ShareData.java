package com.ixtetro.client.bean;

/**
 * What an advertisement shares.
 */
public class ShareData {
}
