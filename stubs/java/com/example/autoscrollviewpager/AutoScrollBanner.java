/*
 * Stand-in for the banner image loader of the app's autoscrollviewpager module (source not part
 * of the first commit). A banner made with create() fetches the images added to it ahead of
 * time; load() hands back an image on the main thread, from memory when it was fetched before
 * (null when it can't be fetched or decoded).
 */
package com.example.autoscrollviewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AutoScrollBanner {

    public interface BitmapLoadCallback {
        void onLoaded(Bitmap bitmap, String url);
    }

    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private AutoScrollBanner() {
    }

    public static AutoScrollBanner create(Context context) {
        return new AutoScrollBanner();
    }

    public static AutoScrollBanner with(Context context) {
        return new AutoScrollBanner();
    }

    /** Adds an image to the banner: it is fetched now, so a later load() finds it in memory. */
    public void addImage(final String url) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                fetch(url);
            }
        });
    }

    public void load(final String url, final BitmapLoadCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(bitmap, url);
                    }
                });
            }
        });
    }

    private static Bitmap fetch(String url) {
        if (url == null) {
            return null;
        }
        Bitmap bitmap = CACHE.get(url);
        if (bitmap == null) {
            byte[] data = download(url);
            if (data != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            if (bitmap != null) {
                CACHE.put(url, bitmap);
            }
        }
        return bitmap;
    }

    /** The body of a GET on url, or null when the request fails. */
    static byte[] download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
