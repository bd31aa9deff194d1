package com.ixtetro.remote.entity;

/**
 * The filter of a remote list query.
 */
public class RemoteInfo {
}
