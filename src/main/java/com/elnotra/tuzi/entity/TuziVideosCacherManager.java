package com.elnotra.tuzi.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;

/**
 * What the video pages keep on the phone: the video source chosen, the episode lists of finished
 * videos (they no longer change), the episode watched last of each video, and per TV box the
 * episode last played on it.
 */
public class TuziVideosCacherManager {

    private static final String PREFS_NAME = "tuzi_videos";
    private static final String SOURCE_KEY = "video_source";
    private static final String TVS_PREFIX = "tvs_";
    private static final String LAST_TV_PREFIX = "last_tv_";
    private static final String TV_CONTROL_PREFIX = "tv_control_";

    private TuziVideosCacherManager() {
    }

    private static SharedPreferences prefs() {
        return IControlApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void cacheVideoSource(VideoSource source) {
        prefs().edit().putInt(SOURCE_KEY, source.getValue()).apply();
    }

    /**
     * The value of the source chosen last; Tuzi's when none was chosen.
     */
    public static int getCachedSourceValue() {
        return prefs().getInt(SOURCE_KEY, VideoSource.TUZI.getValue());
    }

    public static void cacheVideoTvs(String vid, TuziVideoTvsBean tvs) {
        if (vid == null || tvs == null) {
            return;
        }
        prefs().edit().putString(TVS_PREFIX + vid, JSON.toJSONString(tvs)).apply();
    }

    /**
     * The episode list kept for the video, or null.
     */
    public static TuziVideoTvsBean getCachedVideoTvs(String vid) {
        String json = prefs().getString(TVS_PREFIX + vid, null);
        return json == null ? null : JSON.parseObject(json, TuziVideoTvsBean.class);
    }

    public static void saveLastTvNum(String vid, String num) {
        prefs().edit().putString(LAST_TV_PREFIX + vid, num).apply();
    }

    /**
     * The number of the episode of the video watched last, or null.
     */
    public static String getCachedTvs(String vid) {
        return prefs().getString(LAST_TV_PREFIX + vid, null);
    }

    public static void saveTvControlCacher(String deviceId, TuziVideoTvControlCacher cacher) {
        prefs().edit().putString(TV_CONTROL_PREFIX + deviceId, JSON.toJSONString(cacher)).apply();
    }
}
