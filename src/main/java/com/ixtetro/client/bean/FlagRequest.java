package com.ixtetro.client.bean;

/**
 * Asks the server for a flag.
 */
public class FlagRequest {
}
