/*
 * Holds one list entry, built by one of two constructors: from a server FreeBlock, taking the
 * block's id, or from an explicit id, name and three drawable ids; both keep an action for the
 * entry.
 */
package com.ixtetro.freeblocks;

import com.ixtetro.mall.entity.FreeBlock;

/**
 * Entry of the free-products list: a server block, or a built-in entry with bundled drawables.
 */
public class FreeBlockItem {

    private int id;
    private String name;
    private int iconId;
    private int bannerId;
    private int iconId2;
    private FreeBlock freeBlock;
    private FreeBlockAction listener;

    /**
     * Reads freeBlock.getId() at once, so a null block fails here; name and the three drawable ids
     * stay at null or 0.
     */
    public FreeBlockItem(FreeBlock freeBlock, FreeBlockAction listener) {
        this.id = freeBlock.getId();
        this.freeBlock = freeBlock;
        this.listener = listener;
    }

    public FreeBlockItem(int id, String name, int iconId, int bannerId, int iconId2, FreeBlockAction listener) {
        this.id = id;
        this.name = name;
        this.iconId = iconId;
        this.bannerId = bannerId;
        this.iconId2 = iconId2;
        this.listener = listener;
    }

    public int getId() {
        return id;
    }

    public int getIconId() {
        return iconId;
    }

    public int getBannerId() {
        return bannerId;
    }

    /**
     * Null for the built-in entries.
     */
    public FreeBlock getFreeBlock() {
        return freeBlock;
    }

    public FreeBlockAction getListener() {
        return listener;
    }
}
