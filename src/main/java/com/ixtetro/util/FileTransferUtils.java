/*
 * Uploads a local file to OSS object storage and reports a URL or a failure through a listener.
 * The object key is built from a directory prefix, a hash of the file's bytes and the file's
 * extension.
 */
package com.ixtetro.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.ixtetro.icontrol.util.OssUploader;
import com.ixtetro.icontrol.util.RuleViewPagerAdapter;
import app.callback.RemoteListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileTransferUtils {
    private static String imgBaseUrl = "https://imgs.example/";
    public static final String ICONTROL_DIR = "icontrol/";
    public static final String SUREMOTE_DIR = "suremote/";
    private static final String TAG = "FileUtils";

    /**
     * Reads the whole file into memory in 4096-byte chunks, then hashes the complete array with
     * NetUtil.sha1Hex. Any exception, such as a missing or unreadable file, returns
     * RuleViewPagerAdapter.getEmptyHash() instead of throwing.
     */
    public static String fileSha1(String filePath) {
        try (InputStream in = new FileInputStream(filePath); ByteArrayOutputStream result = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
            return NetUtil.sha1Hex(result.toByteArray());
        } catch (Exception e) {
            return RuleViewPagerAdapter.getEmptyHash();
        }
    }


    public static void uploadFile(String filePath, String dir, Context context, RemoteListener.NameListener callback) {
        OssUploader ossUploader = OssUploader.getInstance(context);

        try {
            // split takes a regex, so the dot is escaped. The last piece of the file name becomes
            // the extension, and a file name with no dot gets no extension.
            String name = filePath.substring(filePath.lastIndexOf('/') + 1);
            String[] arr = name.split("\\.");
            // Example: "/sdcard/a/photo.v2.jpg" with ICONTROL_DIR gives "icontrol/" + hash +
            // ".jpg". A path without '/' is used whole as the name. ".profile" splits into "" and
            // "profile", so it still gets an extension.
            String fileName = dir + fileSha1(filePath) + (arr.length > 1 ? "." + arr[arr.length - 1] : "");
            ossUploader.upload(fileName, filePath, new SaveCallback() {
                @Override
                public void onSuccess(String objectKey) {
                    // Success reports code 0 with imgBaseUrl plus the object key; failure reports
                    // 1 with a null URL.
                    callback.onUploadResult(0, imgBaseUrl + objectKey);
                }

                @Override
                public void onFailure(String objectKey, OSSException e) {
                    callback.onUploadResult(1, null);
                }

                @Override
                public void onProgress(String objectKey, int byteCount, int totalSize) {

                }
            });
        } catch (Exception e) {
            // Errors thrown while building the key or starting the upload are reported like an
            // upload failure. Read errors never get here because fileSha1 catches them itself.
            Log.e(TAG, "path illegal:" + filePath);
            callback.onUploadResult(1, null);
        }

    }

}
