package com.ixtetro.tv.entity;

/**
 * A set-top box config as the database stores it for a room.
 */
public class RoomConfig extends ChannelConfig {
}
