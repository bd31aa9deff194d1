package com.ixtetro.client.bean;

/**
 * The client that talks to the server.
 */
public class ClientInfo {
}
