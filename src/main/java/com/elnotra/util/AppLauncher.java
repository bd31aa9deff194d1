package com.elnotra.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixtetro.bluetooth.entity.BluetoothAppInfo;
import com.ixtetro.client.bean.Advertisement;

import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.util.Logger;

import java.io.File;
import java.util.List;
import java.util.Comparator;
import java.util.Collections;
import java.util.ArrayList;
import java.security.MessageDigest;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts other apps and links, answers questions about installed apps, permissions and Wi-Fi,
 * checks typed input, and makes and reads QR codes and pictures for upload.
 */
public class AppLauncher {

    private static final String TAG = "AppLauncher";

    private static final String JD_PACKAGE = "com.jingdong.app.mall";

    /** Request code of the Bluetooth and notification permission requests. */
    private static final int REQUEST_BLUETOOTH_PERMISSION = 3101;
    private static final int REQUEST_NOTIFY_PERMISSION = 3102;

    private static final int NAME_MAX_LENGTH = 20;
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 16;
    private static final int TAG_SMALL_TEXT_LENGTH = 8;

    /** Longest side of a picture prepared for upload. */
    private static final int UPLOAD_PICTURE_SIDE = 1280;

    /**
     * Result of decodeQrCodeFromFile, called on a background thread.
     */
    public interface QrCodeCallback {

        void onDecoded(Bitmap src, String content);

        void onFailed();
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Length in display units: characters outside ASCII count 2, others 1. "ab中" gives 4.
     */
    public static int getStringLength(String text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    public static int textLength(String text) {
        return getStringLength(text);
    }

    /**
     * Tags longer than 8 units are drawn in the small text size.
     */
    public static boolean needsSmallText(String tag) {
        return getStringLength(tag) > TAG_SMALL_TEXT_LENGTH;
    }

    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X ", b & 0xff));
        }
        return sb.toString().trim();
    }

    public static int dp2px(int dp, Context context) {
        return DensityUtil.dp2px(dp, context);
    }

    public static boolean isUrl(String text) {
        return text != null && Patterns.WEB_URL.matcher(text).matches();
    }

    /**
     * A scanned code is valid when it has any non-blank text.
     */
    public static boolean isValidCode(String code) {
        return code != null && code.trim().length() > 0;
    }

    /**
     * Eleven digits starting with 1, as mobile numbers in mainland China are written.
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * A name must not be empty and must not be longer than 20 units; otherwise a toast says why
     * and false is returned.
     */
    public static boolean checkNameInput(Activity activity, EditText nameEdit) {
        String name = nameEdit.getText().toString().trim();
        if (name.length() == 0) {
            Toast.makeText(activity, R.string.util_name_input_empty, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (getStringLength(name) > NAME_MAX_LENGTH) {
            Toast.makeText(activity, R.string.util_name_input_too_long, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static boolean isNickNameValid(Activity activity, EditText nameEdit) {
        return checkNameInput(activity, nameEdit);
    }

    /**
     * A password must be 6 to 16 characters without spaces; otherwise a toast says so and false
     * is returned.
     */
    public static boolean checkPasswordInput(Activity activity, EditText passwordEdit) {
        String password = passwordEdit.getText().toString();
        if (password.length() < PASSWORD_MIN_LENGTH || password.length() > PASSWORD_MAX_LENGTH
                || password.contains(" ")) {
            Toast.makeText(activity, R.string.util_password_input_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static boolean isPasswordValid(Activity activity, EditText passwordEdit) {
        return checkPasswordInput(activity, passwordEdit);
    }

    public static PackageInfo getPackageInfo(Context context) {
        return getPackageInfo(context, context.getPackageName());
    }

    /**
     * Null when the package is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return packageName != null && getPackageInfo(context, packageName) != null;
    }

    /**
     * Starts the app's launcher activity. Throws ActivityNotFoundException when the package has
     * none.
     */
    public static void launchPackage(Activity activity, String packageName) {
        Intent intent = packageName == null ? null : activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            throw new ActivityNotFoundException("no launcher activity in " + packageName);
        }
        activity.startActivity(intent);
    }

    /**
     * Like launchPackage, but an app that cannot be started is only logged.
     */
    public static void openApp(Activity activity, String packageName) {
        try {
            launchPackage(activity, packageName);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "openApp......" + e.getMessage());
        }
    }

    public static void launchApp(Activity activity, String packageName) {
        openApp(activity, packageName);
    }

    /**
     * The product page of a jd.com link in the JD app, or null when the link names no product
     * ("item.jd.com/12345.html" gives product 12345).
     */
    public static Uri getJdDeepLink(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = Pattern.compile("jd\\.com/(?:product/)?(\\d+)\\.html").matcher(url);
        if (!matcher.find()) {
            return null;
        }
        String params = "{\"category\":\"jump\",\"des\":\"productDetail\",\"skuId\":\"" + matcher.group(1) + "\"}";
        return Uri.parse("openapp.jdmobile://virtual?params=" + Uri.encode(params));
    }

    /**
     * Opens the discount page of the goods' ad, telling it which order type (1 or 3) the goods
     * are sold under. Nothing opens while the ad or its link is missing.
     */
    public static void openDiscountShare(Activity activity, int orderType, Advertisement ad) {
        if (ad == null || TextUtils.isEmpty(ad.getAd_link())) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, "com.ixtetro.icontrol.AdActivity");
        intent.putExtra("intent_param_url", ad.getAd_link());
        intent.putExtra("intent_param_ad_data", JSON.toJSONString(ad));
        intent.putExtra("orger_type", orderType);
        activity.startActivity(intent);
    }

    /**
     * Opens a JD product link in the JD app. False when the app is missing or the link names no
     * product; the caller then opens it some other way.
     */
    public static boolean openLink(Activity activity, String url) {
        Uri uri = getJdDeepLink(url);
        if (uri == null || !isAppInstalled(activity, JD_PACKAGE)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Same as DensityUtil.putPageParams: each member of the JSON object becomes an extra.
     */
    public static Intent withPageParams(Intent intent, String paramJson) {
        return DensityUtil.putPageParams(intent, paramJson);
    }

    /**
     * True when Wi-Fi is switched on.
     */
    @SuppressWarnings("deprecation")
    public static boolean isWifiActive(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * True when the active network is a connected Wi-Fi network.
     */
    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * The notification controls need the app's notifications to be allowed.
     */
    public static boolean hasNotifyPermission(Activity activity) {
        return areNotificationsEnabled(activity);
    }

    public static boolean hasNotificationAccess(Activity activity) {
        return areNotificationsEnabled(activity);
    }

    /**
     * From Android 13 on the notification permission is asked for; before that the app's
     * notification settings are opened.
     */
    public static void requestNotifyPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 33) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_NOTIFY_PERMISSION);
            return;
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "requestNotifyPermission......" + e);
        }
    }

    public static void requestNotificationAccess(Activity activity) {
        requestNotifyPermission(activity);
    }

    /**
     * From Android 12 on, connecting to and scanning for Bluetooth devices are runtime
     * permissions; before that they are granted at install.
     */
    public static boolean hasBluetoothPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < 31) {
            return true;
        }
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestBluetoothPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 31) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN},
                    REQUEST_BLUETOOTH_PERMISSION);
        }
    }

    /**
     * Login is required to go on, so closing the login prompt leaves the screen.
     */
    public static void handleForceLoginClose(Activity activity) {
        activity.finish();
    }

    /**
     * Called as these screens are created. Their callers show no work for it beyond noting the
     * screen, so it only logs.
     */
    public static void prepareActivity(Activity activity) {
        Logger.d(TAG, "prepareActivity......" + activity.getClass().getSimpleName());
    }

    public static void prepareLaunch(Activity activity) {
        Logger.d(TAG, "prepareLaunch......" + activity.getClass().getSimpleName());
    }

    public static void registerActivity(Activity activity) {
        Logger.d(TAG, "registerActivity......" + activity.getClass().getSimpleName());
    }

    /**
     * The file path behind a "file://" or "content://" URI; null when it has none.
     */
    public static String getFilePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = IControlApplication.getAppContext().getContentResolver()
                        .query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                Logger.e(TAG, "getFilePath......" + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
        return uri.getPath();
    }

    /**
     * Makes the picture at path ready for upload: a JPEG copy, at most 1280 pixels on its
     * longest side, in the app's cache directory, named by the MD5 of the path. Returns the
     * copy's path, or the original path if the copy cannot be made.
     */
    public static String prepareImage(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = BitmapUtil.getScaledBitmap(path, UPLOAD_PICTURE_SIDE, UPLOAD_PICTURE_SIDE);
        if (bitmap == null) {
            return path;
        }
        File out = new File(IControlApplication.getAppContext().getCacheDir(), md5(path) + ".jpg");
        if (!BitmapUtil.saveBitmap(bitmap, out.getAbsolutePath(), Bitmap.CompressFormat.JPEG)) {
            return path;
        }
        return out.getAbsolutePath();
    }

    public static String buildPictureUrl(String path) {
        return prepareImage(path);
    }

    /**
     * A black-on-white QR code of text, width x height pixels; null if it cannot be encoded.
     */
    public static Bitmap createQRCode(String text, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            Logger.e(TAG, "createQRCode......" + e);
            return null;
        }
    }

    public static Bitmap createQrCode(String text, int width, int height) {
        return createQRCode(text, width, height);
    }

    /**
     * Reads a QR code from the picture file on a background thread and reports to callback there.
     */
    public static void decodeQrCodeFromFile(final String path, final QrCodeCallback callback) {
        AppExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapUtil.getScaledBitmap(path, 1024, 1024);
                if (bitmap == null) {
                    callback.onFailed();
                    return;
                }
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                int[] pixels = new int[w * h];
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
                hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
                try {
                    Result result = new QRCodeReader().decode(
                            new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
                    callback.onDecoded(bitmap, result.getText());
                } catch (Exception e) {
                    Logger.w(TAG, "decodeQrCodeFromFile......no code in " + path + ": " + e);
                    callback.onFailed();
                }
            }
        });
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }

    /**
     * The launchable apps installed on the phone, this one left out, sorted by name.
     */
    public static List<BluetoothAppInfo> getInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<BluetoothAppInfo> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String pkg = info.activityInfo.packageName;
            if (pkg.equals(context.getPackageName())) {
                continue;
            }
            try {
                BluetoothAppInfo app = new BluetoothAppInfo();
                app.setPackage(true);
                app.setPackageInfo(pm.getPackageInfo(pkg, 0));
                if (!apps.contains(app)) {
                    apps.add(app);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e(TAG, "getInstalledApps......gone " + pkg);
            }
        }
        return toAppInfoList(context, apps);
    }

    /**
     * The activities that open content of the type (a MIME type such as "audio/*").
     */
    public static List<ResolveInfo> getAppsForType(Context context, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file:///sdcard/sample"), type);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * The apps sorted by their names on the phone.
     */
    public static List<BluetoothAppInfo> toAppInfoList(Context context, List<BluetoothAppInfo> apps) {
        final PackageManager pm = context.getPackageManager();
        List<BluetoothAppInfo> list = new ArrayList<>(apps);
        Collections.sort(list, new Comparator<BluetoothAppInfo>() {
            @Override
            public int compare(BluetoothAppInfo a, BluetoothAppInfo b) {
                return labelOf(pm, a).compareToIgnoreCase(labelOf(pm, b));
            }
        });
        return list;
    }

    /**
     * One entry per app among the activities, in their order.
     */
    public static List<BluetoothAppInfo> toTypedAppInfoList(Context context, List<ResolveInfo> infos) {
        List<BluetoothAppInfo> list = new ArrayList<>();
        for (ResolveInfo info : infos) {
            BluetoothAppInfo app = new BluetoothAppInfo();
            app.setPackage(false);
            app.setResolveInfo(info);
            if (!list.contains(app)) {
                list.add(app);
            }
        }
        return list;
    }

    private static String labelOf(PackageManager pm, BluetoothAppInfo app) {
        if (app.getPackageInfo() != null && app.getPackageInfo().applicationInfo != null) {
            return String.valueOf(app.getPackageInfo().applicationInfo.loadLabel(pm));
        }
        return String.valueOf(app.getPackageName());
    }

    /**
     * Opens the ad stored for the kind (its app page or link); nothing when none is stored.
     */
    public static void launchAdvertisement(Context context, int kind, Advertisement ad) {
        Logger.d(TAG, "launchAdvertisement......kind = " + kind);
        AdClickHandler.handleClick(context, ad);
    }
}
