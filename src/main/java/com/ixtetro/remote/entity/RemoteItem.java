package com.ixtetro.remote.entity;

/**
 * One remote of a device's remote list.
 */
public class RemoteItem {
}
