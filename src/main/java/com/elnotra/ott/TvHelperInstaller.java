/*
 * Talks over HTTP to a TV at a given IP, to check for a helper app and to push a server APK
 * bundled in the app's assets. Both public calls send an asynchronous xUtils request and then
 * block the calling thread on a one-count latch until a callback records its result in a
 * one-element array, which is returned. pushServerApk chains two requests: a GET probe and, only
 * if the probe succeeds, a multipart upload of the APK. Before the upload, the APK is copied out
 * of the assets into the app's external files directory.
 */
package com.elnotra.ott;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class TvHelperInstaller {
    /**
     * Each call reports its own result; these are only written by the setters and the resets. They
     * are static, so every call shares them.
     */
    private static boolean helperInstalled;
    private static boolean uploaded;
    private static boolean installOk;

    static void setHelperInstalled(boolean installed) {
        helperInstalled = installed;
    }

    static void setInstallOk(boolean ok) {
        installOk = ok;
    }

    /**
     * Package-level entry to the private copy routine; see copyStreamToFile for how failures are
     * handled.
     */
    static void writeStream(InputStream input, File out) {
        copyStreamToFile(input, out);
    }

    public static boolean pushServerApk(final String ip) {
        // The latch is counted down by a probe failure, by a missing APK file, or by either upload
        // callback, and any of these releases the await below.
        final CountDownLatch latch = new CountDownLatch(1);
        final HttpUtils httpUtils = new HttpUtils();
        // A one-element array lets the anonymous callbacks write a result that the enclosing
        // method can read after the wait.
        final boolean[] ok = new boolean[1];
        try {
            installOk = false;
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://" + ip + ":" + OttDevice.portOf(7890), new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String msg) {
                    ok[0] = false;

                    latch.countDown();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String serverPath = IControlApplication.getAppContext().getExternalFilesDir(null).getAbsolutePath()
                            + "/Server.apk";

                    RequestParams rp = new RequestParams();
                    File serverFile = new File(serverPath);
                    // Any earlier copy is deleted first, so the exists check below reflects only
                    // this call's copy.
                    if (serverFile.exists()) {
                        serverFile.delete();
                    }
                    serverFile = new File(serverPath);

                    try {
                        InputStream in = IControlApplication.getAppContext().getAssets().open("Server.apk");
                        writeStream(in, serverFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // copyStreamToFile deletes a partly written file, and a failed asset open
                    // leaves no file, so existence here means the copy completed.
                    if (serverFile.exists()) {
                        // The APK goes up as the form field "file1" to the /upload path on the
                        // same port as the probe.
                        rp.addBodyParameter("file1", serverFile);

                        httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
                                "http://" + ip + ":" + OttDevice.portOf(7890) + "/upload", rp, new RequestCallBack<String>() {
                                    @Override
                                    public void onFailure(HttpException exception, String msg) {
                                        ok[0] = false;
                                        latch.countDown();
                                    }

                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        ok[0] = true;
                                        latch.countDown();
                                    }
                                });
                    } else {
                        ok[0] = false;
                        latch.countDown();
                    }

                }

            });

            latch.await();
            return ok[0];

        } catch (Exception e) {
            // An exception while sending or waiting, such as an interruption, makes the call
            // return false.
            latch.countDown();
            installOk = false;
            return false;
        }
    }

    public static boolean isTvHelperInstalled(String ip) {
        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] found = new boolean[1];
        try {
            helperInstalled = false;

            // Asks the TV's listing endpoint for its installed apps; the callbacks below decide
            // the result.
            newHttpUtils().send(HttpRequest.HttpMethod.GET, "http://" + ip + ":" + OttDevice.portOf(12104) + "/?action=list&r=1467360553205",
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException exception, String msg) {
                            // 返回错误时认为客户端已安装
                            found[0] = true;

                            latch.countDown();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {

                                List<RemoteAppInfo> appInfos = JSON.parseArray(responseInfo.result,
                                        RemoteAppInfo.class);
                                // The helper counts as found when any entry's package equals the
                                // helper's package name. A parse error or a null package is caught
                                // and leaves the result false.
                                for (RemoteAppInfo remoteAppInfo : appInfos) {
                                    if (remoteAppInfo.getPkg().equals("com.ixtetro.icontrolTvHelper")) {
                                        found[0] = true;
                                    }
                                }

                            } catch (Exception e) {
                            }

                            latch.countDown();
                        }

                    });

            latch.await();
            return found[0];

        } catch (Exception e) {
            latch.countDown();
            helperInstalled = false;
            return false;
        }
    }

    private static HttpUtils newHttpUtils() {
        // Caching is disabled with expiry 0 so each check reaches the TV, and failed requests are
        // retried up to 3 times. pushServerApk uses a plain HttpUtils without these settings.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configRequestRetryCount(3);
        return httpUtils;
    }

    private static void copyStreamToFile(InputStream input, File out) {
        OutputStream os = null;
        boolean copied = false;
        try {
            os = new FileOutputStream(out);
            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1.
            while ((bytesRead = input.read(buffer, 0, 1024)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            os.close();
            // Clearing the reference after a successful close keeps the finally block from closing
            // the stream again.
            os = null;
            copied = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            // The input stream is closed in every case, so callers hand over ownership of it.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            // On any failure the partial file is removed, which callers detect through
            // File.exists.
            if (!copied) {
                out.delete();
            }
        }
    }
}
