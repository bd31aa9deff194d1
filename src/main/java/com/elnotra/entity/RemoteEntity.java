package com.elnotra.entity;

/**
 * A remote as the free goods list shows it.
 */
public class RemoteEntity {
}
