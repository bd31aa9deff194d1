package com.ixtetro.mall;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.app.Event;
import com.elnotra.pay.PayManager;
import com.elnotra.util.UrlNavigator;
import com.elnotra.util.VariableManager;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.task.entity.ReceiptAddress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * The object the mall pages reach as "MallInterface". It holds the screen showing the page
 * (a MallBaseView) and does the work the screen hands back to it. The pages call it on a thread
 * of the WebView; what touches the screen is moved to the main thread.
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
     * Whether a page may reach the bridge: the app's own pages (the hosts UrlNavigator.isIxtetroUrl
     * takes and any host under shop.example) and the payment pages the mall loads in place.
     */
    public static boolean isOwnPage(String url) {
        String host = url == null ? null : Uri.parse(url.trim()).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return UrlNavigator.isIxtetroUrl(url) || host.equals("shop.example") || host.endsWith(".shop.example")
                || host.equals("wx.tenpay.com") || host.equals("www.dhpay.com");
    }

    /**
     * Becoming a VIP needs a signed-in user. Without one, event 8021 carries the value to the
     * screen, which asks the user to sign in and calls this again afterwards.
     */
    @JavascriptInterface
    public void toBeVip(int value) {
        if (!VariableManager.getInstance().isAppReady() || VariableManager.getInstance().getCurrentUser() == null) {
            new Event(8021, value).send();
            return;
        }
        final String url = VIP_URL + "?level=" + value;
        runOnScreen(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl(url);
                }
            }
        });
    }

    private static final String VIP_URL = "https://h5.shop.example/h5/mall/vip.html";

    private void runOnScreen(Runnable runnable) {
        Activity current = activity;
        if (current != null) {
            current.runOnUiThread(runnable);
        }
    }

    /**
     * The signed-in user for the page (id, token, name), or "" when no one is signed in.
     */
    @JavascriptInterface
    public String getUserInfo() {
        UserInfo user = VariableManager.getInstance().getCurrentUser();
        if (user == null) {
            return "";
        }
        JSONObject info = new JSONObject();
        info.put("id", user.getId());
        info.put("token", user.getToken());
        info.put("name", user.getName());
        return info.toJSONString();
    }

    /**
     * Pays the page's order with Alipay; the screen hears 8006 (paid) or 8007 and tells the page.
     */
    @JavascriptInterface
    public void payOrder(final long orderId) {
        this.orderId = orderId;
        runOnScreen(new Runnable() {
            @Override
            public void run() {
                PayManager.getInstance().payByAlipay(orderId);
            }
        });
    }

    @JavascriptInterface
    public void payOrderByWechat(final long orderId) {
        this.orderId = orderId;
        runOnScreen(new Runnable() {
            @Override
            public void run() {
                PayManager.getInstance().payByWechat(orderId);
            }
        });
    }

    /**
     * Asks the screen to check again whether the page's order was paid (event 8031).
     */
    @JavascriptInterface
    public void checkPayment() {
        new Event(8031).send();
    }

    /**
     * Opens the receipt address editor, with the page's address (JSON) when it has one.
     */
    @JavascriptInterface
    public void selectAddress(final String addressJson, final int requestCode) {
        runOnScreen(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    ReceiptAddress address = addressJson == null || addressJson.length() == 0 ? null : JSON.parseObject(addressJson, ReceiptAddress.class);
                    view.onAddressResult(address, requestCode);
                }
            }
        });
    }

    @JavascriptInterface
    public void verifyPhone() {
        runOnScreen(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.doVerifyUser();
                }
            }
        });
    }

    @JavascriptInterface
    public void saveImage(final String url) {
        runOnScreen(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.saveImage(url);
                }
            }
        });
    }

    @JavascriptInterface
    public void saveQrCodeImage(final String url, final int type) {
        runOnScreen(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.saveMentorQrCodeImage2(url, type);
                }
            }
        });
    }

    /**
     * The screen answers with javascript:locationSuccess(longitude, latitude).
     */
    @JavascriptInterface
    public void getLocation() {
        runOnScreen(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.requestLocationPermission();
                }
            }
        });
    }

    @JavascriptInterface
    public void changeTab(final int tab) {
        runOnScreen(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.changeTab(tab);
                }
            }
        });
    }

    /**
     * Downloads the image at url into the public pictures folder and has it scanned so the
     * gallery shows it. Runs on its own thread; the screen has checked the storage permission.
     */
    @JavascriptInterface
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
