package com.elnotra.tuzi.entity;

/**
 * Where videos are listed from. SEARCH is the search entry of the source menu, not a site. The
 * value is what is cached as the chosen source and stored in each video item.
 */
public enum VideoSource {
    TUZI(0),
    YOUKU(1),
    SEARCH(2);

    private final int value;

    VideoSource(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for a value no source has.
     */
    public static VideoSource getByValue(int value) {
        for (VideoSource source : values()) {
            if (source.value == value) {
                return source;
            }
        }
        return null;
    }
}
