package com.elnotra.widget;

/**
 * Glide transformation that rounds an image's corners (radius and margin in pixels); the work is
 * glide-transformations' RoundedCornersTransformation.
 */
public class RoundedCornersTransformation extends jp.wasabeef.glide.transformations.RoundedCornersTransformation {

    public RoundedCornersTransformation(int radius, int margin) {
        super(radius, margin);
    }
}
