package com.elnotra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.speech.SpeechRecognizer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtetro.icontrol.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Unit conversion from the display density, this app's package info, asset text, and the extras
 * of page intents.
 */
public class DensityUtil {

    private static final String TAG = "DensityUtil";

    private static final String MALL_BROWSER_CLASS = "com.ixtetro.mall.view.MallBrowserActivity";

    private static final String FREE_ORDER_URL = "https://h5.shop.example/h5/FreeOrder/orderfree.html";

    /**
     * dp to pixels, rounded to the nearest pixel. For example 12 dp at density 2.0 gives 24.
     */
    public static int dp2px(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(float dp, Context context) {
        return dp2px(dp, context);
    }

    /**
     * This app's own package info; null only if the package manager cannot find it.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "getPackageInfo......" + e);
            return null;
        }
    }

    /**
     * Whole text of a file under assets/, read as UTF-8; null when it cannot be read.
     */
    public static String readAssetFile(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            Logger.e(TAG, "readAssetFile......" + path + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Voice input works when the phone offers a speech recognition service.
     */
    public static boolean isVoiceSupported(Context context) {
        return SpeechRecognizer.isRecognitionAvailable(context);
    }

    /**
     * Opens the free order page in the mall browser.
     */
    public static void openFreeCutPage(Activity activity) {
        // Named by class name so this util does not depend on the browser screen.
        Intent intent = new Intent();
        intent.setClassName(activity, MALL_BROWSER_CLASS);
        intent.putExtra("intent_param_url", FREE_ORDER_URL);
        activity.startActivity(intent);
    }

    /**
     * Puts each member of the JSON object paramJson on the intent as an extra of the same name:
     * strings, booleans, ints, longs and doubles keep their type, anything else goes in as its
     * JSON text. A null, empty or unparsable text adds nothing. Returns the same intent.
     */
    public static Intent putPageParams(Intent intent, String paramJson) {
        if (paramJson == null || paramJson.trim().length() == 0) {
            return intent;
        }
        JSONObject params;
        try {
            params = JSON.parseObject(paramJson);
        } catch (Exception e) {
            Logger.e(TAG, "putPageParams......not a JSON object: " + paramJson);
            return intent;
        }
        if (params == null) {
            return intent;
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                intent.putExtra(entry.getKey(), (String) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(entry.getKey(), (Long) value);
            } else if (value instanceof Number) {
                intent.putExtra(entry.getKey(), ((Number) value).doubleValue());
            } else if (value != null) {
                intent.putExtra(entry.getKey(), JSON.toJSONString(value));
            }
        }
        return intent;
    }
}
