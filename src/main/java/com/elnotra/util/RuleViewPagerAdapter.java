package com.elnotra.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.entity.remote.KeyStyle;

/**
 * Draws key icons off the main thread: the icon of a key type in the colour of a key style. The
 * result goes back to the caller on the main thread.
 */
public class RuleViewPagerAdapter {

    /**
     * Gets the drawn icon, or null when none could be drawn, with the key type it was asked for.
     */
    public interface IconLoadCallback {
        void onIconLoaded(Bitmap bitmap, int key);
    }

    private static RuleViewPagerAdapter instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RuleViewPagerAdapter() {
    }

    public static synchronized RuleViewPagerAdapter getInstance() {
        if (instance == null) {
            instance = new RuleViewPagerAdapter();
        }
        return instance;
    }

    /**
     * The view is only what the icon is meant for; the callback decides what to show in it.
     */
    public void loadKeyIcon(ImageView view, final int keyType, final KeyStyle style, final IconLoadCallback callback) {
        AppExecutors.getInstance().executor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapUtil.createBitmap(IControlApplication.getAppContext(),
                        RemoteNameUtil.getRemoteIcon(keyType), style, keyType);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onIconLoaded(bitmap, keyType);
                        }
                    }
                });
            }
        });
    }
}
