package com.ixtetro.mall;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebView;

import com.elnotra.app.Event;
import com.elnotra.util.VariableManager;
import com.ixtetro.task.entity.ReceiptAddress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The object the mall pages reach as "MallInterface". It holds the screen showing the page
 * (a MallBaseView) and does the work the screen hands back to it.
 */
public class MallInterface {
    private static final String TAG = "MallInterface";

    /**
     * Request code of the QR scan started for a page; the result goes back to the page through
     * showScanResult.
     */
    public static final int REQUESTCODE_QRCODE_SCAN = 1201;

    private Activity activity;
    private MallBaseView view;
    private WebView webView;
    /**
     * The order the page is paying; 0 while there is none.
     */
    private long orderId;

    public MallInterface(Activity activity, MallBaseView view, WebView webView) {
        this.activity = activity;
        this.view = view;
        this.webView = webView;
    }

    public long getOrderId() {
        return orderId;
    }

    /**
     * Becoming a VIP needs a signed-in user. Without one, event 8021 carries the value to the
     * screen, which asks the user to sign in and calls this again afterwards.
     */
    public void toBeVip(int value) {
        if (!VariableManager.getInstance().isAppReady() || VariableManager.getInstance().getCurrentUser() == null) {
            new Event(8021, value).send();
        }
    }

    /**
     * Downloads the image at url into the public pictures folder and has it scanned so the
     * gallery shows it. Runs on its own thread; the screen has checked the storage permission.
     */
    public void saveImgToLocalJava(final String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File file = new File(dir, "mall_" + System.currentTimeMillis() + ".jpg");
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    Activity current = activity;
                    if (current != null) {
                        MediaScannerConnection.scanFile(current.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "save image failed: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Drops the screen, so a page still running cannot reach it after it is gone.
     */
    public void onDestroy() {
        activity = null;
        view = null;
        webView = null;
    }

    /**
     * The screen showing a mall page.
     */
    public interface MallBaseView {
        void changeTab(int tab);

        void saveImage(String url);

        void saveMentorQrCodeImage2(String url, int type);

        void requestLocationPermission();

        void onAddressResult(ReceiptAddress address, int requestCode);

        /**
         * Asks the user to verify the phone. Some screens know it as verifyPhone, which this
         * hands over to, so either may be overridden.
         */
        default void doVerifyUser() {
            verifyPhone();
        }

        default void verifyPhone() {
        }
    }
}
