/*
 * Stand-in for the animated-ad loader of the app's autoscrollviewpager module (source not part
 * of the first commit): fetches a GIF and hands it back as a GifDrawable on the main thread, or
 * null when it can't be fetched or decoded.
 */
package com.example.autoscrollviewpager;

import android.content.Context;

import pl.droidsonroids.gif.GifDrawable;

public class AdLoader {

    public interface Callback {
        void onLoaded(GifDrawable drawable, String url);
    }

    private AdLoader() {
    }

    public static AdLoader with(Context context) {
        return new AdLoader();
    }

    public void load(final String url, final Callback callback) {
        AutoScrollBanner.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                GifDrawable drawable = null;
                byte[] data = url == null ? null : AutoScrollBanner.download(url);
                if (data != null) {
                    try {
                        drawable = new GifDrawable(data);
                    } catch (Throwable e) {
                        // not a GIF, or the decoder's native library is missing
                        drawable = null;
                    }
                }
                final GifDrawable result = drawable;
                AutoScrollBanner.MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(result, url);
                    }
                });
            }
        });
    }
}
