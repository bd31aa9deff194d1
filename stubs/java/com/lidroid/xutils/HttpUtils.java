/*
 * Stand-in for xUtils 2's HttpUtils (xUtils 2 is not on Maven Central). Requests run on a worker
 * thread over HttpURLConnection; the callback is called on the main thread with the body as a
 * string. GET answers are reused for the cache expiry time (60 s unless configured), and a
 * request that fails on I/O is tried again up to the retry count.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** url -> {time stored, body} of GET answers */
    private static final Map<String, Object[]> GET_CACHE = new ConcurrentHashMap<>();

    private long cacheExpiry = 60 * 1000;
    private int retryCount = 3;

    public void configCurrentHttpCacheExpiry(long expiryMillis) {
        cacheExpiry = expiryMillis;
    }

    public void configRequestRetryCount(int count) {
        retryCount = count;
    }

    /**
     * send returns nothing here, while xUtils 2's send returns an HttpHandler through which a
     * request can be cancelled; a request queued in this stub always runs to its end.
     */
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        final long expiry = cacheExpiry;
        final int retries = retryCount;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                HttpException error = null;
                Object[] cached = GET_CACHE.get(url);
                if (method == HttpRequest.HttpMethod.GET && cached != null
                        && System.currentTimeMillis() - (Long) cached[0] < expiry) {
                    body = (String) cached[1];
                } else {
                    for (int attempt = 0; ; attempt++) {
                        try {
                            body = execute(method, url, params);
                            error = null;
                            break;
                        } catch (HttpException e) {
                            error = e;
                            break;
                        } catch (IOException e) {
                            error = new HttpException(e.toString());
                            if (attempt >= retries) {
                                break;
                            }
                        }
                    }
                    if (error == null && method == HttpRequest.HttpMethod.GET) {
                        GET_CACHE.put(url, new Object[]{System.currentTimeMillis(), body});
                    }
                }
                final String result = body;
                final HttpException failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        if (failure != null) {
                            callBack.onFailure(failure, failure.getMessage());
                        } else {
                            // Only onSuccess and onFailure are ever called; xUtils 2's
                            // RequestCallBack also gets onStart and onLoading progress calls,
                            // which this stub never makes.
                            callBack.onSuccess(new ResponseInfo<T>((T) result));
                        }
                    }
                });
            }
        });
    }

    private static String execute(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws IOException, HttpException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method.name());
            // A request body is written only when file parameters are present, and it holds only
            // those files; xUtils 2's RequestParams can also carry string body parameters, query
            // strings and headers, which this stub neither has nor sends.
            if (params != null && !params.getFileParams().isEmpty()) {
                writeMultipart(connection, params);
            }
            int code = connection.getResponseCode();
            if (code >= 300) {
                throw new HttpException(code + " " + connection.getResponseMessage());
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void writeMultipart(HttpURLConnection connection, RequestParams params) throws IOException {
        String boundary = "----xutils" + System.nanoTime();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            for (Map.Entry<String, File> part : params.getFileParams().entrySet()) {
                File file = part.getValue();
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                try (InputStream in = new FileInputStream(file)) {
                    out.write(readAll(in));
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
