package com.elnotra.app;

import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Glide's loader for the lists whose pictures take Glide transformations (rounded corners ...):
 * with(view).load(url).apply(options).into(imageView). Plain pictures go through
 * com.elnotra.util.ImageLoader.
 */
public class ImageLoader {

    public static RequestManager with(View view) {
        return Glide.with(view);
    }
}
