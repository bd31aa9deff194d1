package com.ixtetro.remote.entity;

/**
 * One entry of a remote list as the server returns it.
 */
public class RemoteEntry {
}
