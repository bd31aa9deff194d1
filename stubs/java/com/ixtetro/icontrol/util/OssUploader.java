/*
 * Stand-in for the app's Aliyun OSS uploader (cloud file upload is a host service).
 * Nothing leaves the device: the file is copied into the app's files under "oss/<object key>"
 * on a worker thread, and the callback gets the object key back, or a failure when the file
 * can't be read. Like the SDK, the callback runs on the worker thread.
 */
package com.ixtetro.icontrol.util;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OssUploader {

    private static OssUploader instance;

    private final File storeDir;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private OssUploader(Context context) {
        storeDir = new File(context.getFilesDir(), "oss");
    }

    public static synchronized OssUploader getInstance(Context context) {
        if (instance == null) {
            instance = new OssUploader(context.getApplicationContext());
        }
        return instance;
    }

    public void upload(final String objectKey, final String filePath, final SaveCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File source = new File(filePath);
                if (!source.isFile()) {
                    callback.onFailure(objectKey, new OSSException("no such file: " + filePath));
                    return;
                }
                File target = new File(storeDir, objectKey);
                target.getParentFile().mkdirs();
                int total = (int) source.length();
                int done = 0;
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        callback.onProgress(objectKey, done, total);
                    }
                } catch (Exception e) {
                    callback.onFailure(objectKey, new OSSException(e.toString()));
                    return;
                }
                callback.onSuccess(objectKey);
            }
        });
    }
}
