package com.elnotra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.entity.remote.KeyStyle;
import com.ixtetro.icontrol.util.Logger;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes pictures from resources and files, scales them and saves them, and draws key icons.
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    /** Longest side a picture without a requested size is decoded to. */
    private static final int MAX_SIDE = 1024;

    private static final int JPEG_QUALITY = 90;

    public static Bitmap getBitmap(int resId, Context context) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap decodeBitmap(int resId, Context context) {
        return getBitmap(resId, context);
    }

    public static Bitmap decodeResource(int resId, Context context) {
        return getBitmap(resId, context);
    }

    /**
     * isUrl true: the picture is fetched from the URL on the calling thread (not the main one).
     * isUrl false: it is read from the file path. Null when it cannot be loaded.
     */
    public static Bitmap getBitmap(String path, boolean isUrl) {
        if (isUrl) {
            return loadBitmap(path);
        }
        return getScaledBitmap(path, MAX_SIDE, MAX_SIDE);
    }

    /**
     * A picture from a URL, "file://" or "content://" URI or file path, at most 1024 pixels on
     * its longest side; null when it cannot be loaded.
     */
    public static Bitmap loadBitmap(String source) {
        if (source == null) {
            return null;
        }
        return ImageLoader.getInstance(IControlApplication.getAppContext()).loadBitmap(source, MAX_SIDE, MAX_SIDE);
    }

    /**
     * The picture file decoded with the largest power-of-two reduction that keeps it at least
     * width x height; null when the file cannot be decoded.
     */
    public static Bitmap getScaledBitmap(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap to path in the given format; false when it cannot be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || path == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(format, JPEG_QUALITY, out);
        } catch (IOException e) {
            Logger.e(TAG, "saveBitmap......" + path + ": " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The key icon iconResId drawn in the key style's colour: white keys get a white icon, black
     * keys a black one. Null when the resource cannot be drawn.
     */
    public static Bitmap createBitmap(Context context, int iconResId, KeyStyle style, int keyType) {
        Drawable drawable = ContextCompat.getDrawable(context, iconResId);
        if (drawable == null) {
            Logger.w(TAG, "createBitmap......no icon for key type " + keyType);
            return null;
        }
        drawable = drawable.mutate();
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.setColorFilter(style == KeyStyle.black ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_IN);
        drawable.draw(canvas);
        return bitmap;
    }
}
