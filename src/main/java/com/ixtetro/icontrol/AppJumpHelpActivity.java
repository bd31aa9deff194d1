/*
 * Opens a product link passed in the intent extras, preferring an installed app over the browser.
 * onResume tries, in order: taobaoUrl through openTaobao, tianmaoUrl through openTmall and then
 * openTaobao, and jdUrl through openJd. The first attempt that reports success finishes the
 * activity. Otherwise the first non-empty URL goes to any ACTION_VIEW handler, and the activity
 * finishes whether or not that handler starts.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elnotra.util.AppLauncher;

public class AppJumpHelpActivity extends BaseActivity {

    private static final String TIANMAO_URL_KEY = "tianmao_url";

    private static final String TAOBAO_URL_KEY = "taobao_url";

    private static final String JD_URL_KEY = "jd_url";

    private String tianmaoUrl = null;

    private String taobaoUrl = null;

    private String jdUrl = null;

    /**
     * Uses the same order as onResume; returns null when all three URLs are null or empty.
     */
    private String getAvailableUrl() {
        if (taobaoUrl != null && taobaoUrl.length() > 0) {
            return taobaoUrl;
        }

        if (tianmaoUrl != null && tianmaoUrl.length() > 0) {
            return tianmaoUrl;
        }

        if (jdUrl != null && jdUrl.length() > 0) {
            return jdUrl;
        }

        return null;
    }

    /**
     * Utility method to open a real product in the "com.tmall.wireless" app.
     */
    private boolean openTmall(String url) {
        if (!AppLauncher.isAppInstalled(this, "com.tmall.wireless")) {
            return false;
        }

        try {

            String productId = "";

            // Only a whole '&'-separated segment that begins with "id=" counts, and it keeps that
            // prefix. For "...?a=1&id=42&b=2" the result is "id=42"; an id placed right after '?'
            // is not found, and the method returns false.
            String[] tmp = url.split("&");
            for (String str : tmp) {
                if (str.startsWith("id=")) {
                    productId = str;
                    break;
                }
            }

            if (productId.equals("")) return false;


            String myUri = "tmall://tmallclient/?{\"action\":\"item:" + productId + "\"}";
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(myUri));
            startActivity(i);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_jump_help);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets the next onResume read its extras instead of those from the
        // first launch.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras nothing is opened, and the activity stays open.
        if (bundle != null) {
            tianmaoUrl = bundle.getString(TIANMAO_URL_KEY);
            taobaoUrl = bundle.getString(TAOBAO_URL_KEY);
            jdUrl = bundle.getString(JD_URL_KEY);
            if (taobaoUrl != null && taobaoUrl.length() > 0) {
                if (openTaobao(taobaoUrl)) {
                    finish();
                    return;
                }
            }
            if (tianmaoUrl != null && tianmaoUrl.length() > 0) {
                if (openTmall(tianmaoUrl)) {
                    finish();
                    return;
                }
                if (openTaobao(tianmaoUrl)) {
                    finish();
                    return;
                }
            }
            if (jdUrl != null && jdUrl.length() > 0) {
                if (openJd(jdUrl)) {
                    finish();
                    return;
                }
            }

            String availableUrl = getAvailableUrl();
            if (availableUrl == null) {
                finish();
                return;
            }
            Intent openInBrowserWindow = new Intent();
            openInBrowserWindow.setAction(Intent.ACTION_VIEW);
            openInBrowserWindow.setData(Uri.parse(availableUrl));
            try {
                startActivity(openInBrowserWindow);
            } catch (Exception e) {
            }
            finish();
        }
    }

    boolean openJd(String url) {
        if (!AppLauncher.isAppInstalled(this, "com.jingdong.app.mall")) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        String[] strURI = url.split(".html");
        if (strURI.length == 1) {
            strURI = strURI[0].split("/");

            if (strURI.length == 0) return false;

            String params = strURI[strURI.length - 1];
            if (params != null && !params.equals("")) {
                intent.setData(Uri.parse(String
                        .format(
                                "openApp.jdMobile://virtual?params={\"category\":\"jump\",\"des\":\"productDetail\",\"skuId\":\"%s\",\"sourceType\":\"JSHOP_SOURCE_TYPE\",\"sourceValue\":\"JSHOP_SOURCE_VALUE\"}",
                                params)));
                intent.setClassName("com.jingdong.app.mall", "com.jingdong.app.mall.open.InterfaceActivity");
                try {
                    startActivity(intent);
                } catch (Exception e) {
                }
                // True is returned once the intent is built, even if starting it threw, so
                // onResume finishes in that case too.
                return true;
            }
        }
        return false;
    }

    boolean openTaobao(String url) {
        if (!AppLauncher.isAppInstalled(this, "com.taobao.taobao")) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setClassName("com.taobao.taobao", "com.taobao.browser.BrowserActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
        // An installed app alone is enough for true; FLAG_ACTIVITY_NEW_TASK starts the target in
        // its own task.
        return true;
    }

}
