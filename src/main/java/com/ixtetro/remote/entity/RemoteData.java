package com.ixtetro.remote.entity;

/**
 * The request body of a code download.
 */
public class RemoteData {
}
