package com.elnotra.tuzi.impl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnotra.tuzi.entity.VideoSource;
import com.ixtetro.client.impl.BaseClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Video lists, search and search suggestions from the app's server. The calls block and are made
 * from worker threads; each returns the server's text in the chosen source's own format (Tuzi or
 * Youku), which TuziVideoConverter parses. A failed request throws IOException.
 */
public class TuziVideoApi {

    /** The video fields a search can look in. */
    public enum SearchField {
        VideoName
    }

    public TuziVideoApi() {
    }

    /**
     * The name the source gives the searched field.
     */
    public static String getFieldParam(VideoSource source, SearchField field) {
        if (field == SearchField.VideoName) {
            return source == VideoSource.YOUKU ? "showname" : "name";
        }
        return null;
    }

    /**
     * One page (from 1) of the videos whose field holds the keyword.
     */
    public String searchVideos(VideoSource source, String keyword, String field, int page, int pageSize, Context context) throws IOException {
        return request(context, "video/searchVideos", source, "keyword", keyword, "field", field, "page", page, "page_size", pageSize);
    }

    /**
     * One page (from 1) of the videos of a category and tag; an empty category or tag takes all.
     */
    public String loadVideoList(VideoSource source, String category, int page, int pageSize, String tag, Context context) throws IOException {
        return request(context, "video/loadVideoList", source, "category", category, "tag", tag, "page", page, "page_size", pageSize);
    }

    public String fetchVideoList(VideoSource source, String category, int page, int pageSize, String tag, Context context) throws IOException {
        return loadVideoList(source, category, page, pageSize, tag, context);
    }

    /**
     * Video names that hold the keyword, for the search box.
     */
    public String loadSuggestions(VideoSource source, String keyword, int page, int pageSize, Context context) throws IOException {
        return request(context, "video/loadSuggestions", source, "keyword", keyword, "page", page, "page_size", pageSize);
    }

    /**
     * Posts the source's value and the name/value pairs to route and returns the answer's data as
     * text.
     */
    static String request(Context context, String route, VideoSource source, Object... pairs) throws IOException {
        JSONObject body = new JSONObject();
        body.put("source", source == null ? VideoSource.TUZI.getValue() : source.getValue());
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            body.put(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(BaseClient.getServerUrl(context) + route).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream os = conn.getOutputStream();
        os.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        os.close();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        conn.disconnect();
        JSONObject reply = JSON.parseObject(new String(bos.toByteArray(), StandardCharsets.UTF_8));
        if (reply == null || reply.getIntValue("code") != 0) {
            throw new IOException(reply == null ? "empty answer from " + route : reply.getString("msg"));
        }
        return reply.getString("data");
    }
}
