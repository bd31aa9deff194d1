package com.elnotra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures into ImageViews. A source is an http(s) URL, a "file://" URL, a "content://"
 * URI or a plain file path. Pictures are read and decoded on background threads and set on the
 * main thread; decoded pictures are kept in a memory cache by source. A view that was handed a
 * newer source in the meantime (recycled list rows) keeps the newer picture. An empty source, or
 * one that fails to load, shows the placeholder if one was given.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    /** The longest side a picture is decoded to when the caller gives no size. */
    private static final int MAX_SIDE = 1024;

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 20000;

    private static ImageLoader instance;

    private final Context context;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
        // An eighth of the heap, counted in kilobytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public static ImageLoader with(Context context) {
        return getInstance(context);
    }

    public static ImageLoader with(View view) {
        return getInstance(view.getContext());
    }

    public static ImageLoader with(Fragment fragment) {
        return getInstance(fragment.requireContext());
    }

    public void display(ImageView view, String source) {
        show(view, source, 0);
    }

    public void displayImage(ImageView view, String source) {
        show(view, source, 0);
    }

    public void displayImage(ImageView view, String source, int placeholderId) {
        show(view, source, placeholderId);
    }

    public void loadImage(ImageView view, String source) {
        show(view, source, 0);
    }

    public void loadImage(ImageView view, String source, int placeholderId) {
        show(view, source, placeholderId);
    }

    public void load(ImageView view, String source) {
        show(view, source, 0);
    }

    public void loadWithPlaceholder(ImageView view, String source, int placeholderId) {
        show(view, source, placeholderId);
    }

    public void loadImageWithPlaceholder(Context context, ImageView view, String source, int placeholderId) {
        show(view, source, placeholderId);
    }

    /**
     * A request for one source; give it a placeholder and then a view with into().
     */
    public ImageRequest load(String source) {
        return new ImageRequest(source);
    }

    /**
     * Loads and decodes the picture on the calling thread, scaled down to fit width x height;
     * null when it cannot be loaded. Must not be called on the main thread for URLs.
     */
    public Bitmap loadBitmap(String source, int width, int height) {
        try {
            return decode(readBytes(source), width, height);
        } catch (IOException e) {
            Logger.e(TAG, "loadBitmap......" + source + ": " + e);
            return null;
        }
    }

    private void show(final ImageView view, final String source, final int placeholderId) {
        if (view == null) {
            return;
        }
        view.setTag(R.id.image_loader_source, source);
        if (source == null || source.length() == 0) {
            setPlaceholder(view, placeholderId);
            return;
        }
        Bitmap cached = cache.get(source);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        setPlaceholder(view, placeholderId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = loadBitmap(source, MAX_SIDE, MAX_SIDE);
                if (bitmap != null) {
                    cache.put(source, bitmap);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer request for this view wins.
                        if (!source.equals(view.getTag(R.id.image_loader_source))) {
                            return;
                        }
                        if (result != null) {
                            view.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    private void setPlaceholder(ImageView view, int placeholderId) {
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        }
    }

    private byte[] readBytes(String source) throws IOException {
        InputStream in;
        HttpURLConnection connection = null;
        if (source.startsWith("http://") || source.startsWith("https://")) {
            connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                int code = connection.getResponseCode();
                connection.disconnect();
                throw new IOException("HTTP " + code);
            }
            in = connection.getInputStream();
        } else if (source.startsWith("file://") || source.startsWith("content://")) {
            in = context.getContentResolver().openInputStream(Uri.parse(source));
        } else {
            in = new FileInputStream(source);
        }
        if (in == null) {
            throw new IOException("no stream for " + source);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Decodes with the largest power-of-two reduction that still leaves the picture at least
     * width x height.
     */
    private static Bitmap decode(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public class ImageRequest {

        private final String source;
        private int placeholderId;

        ImageRequest(String source) {
            this.source = source;
        }

        public ImageRequest placeholder(int placeholderId) {
            this.placeholderId = placeholderId;
            return this;
        }

        public void into(ImageView view) {
            show(view, source, placeholderId);
        }
    }
}
