package com.elnotra.tuzi.impl;

import android.content.Context;

import com.elnotra.tuzi.entity.VideoSource;

import java.io.IOException;

/**
 * The episodes of a video from the app's server, in the chosen source's own format (Tuzi or
 * Youku) for TuziVideoConverter. Blocks; called from a worker thread.
 */
public class TuziVideoClient {

    public TuziVideoClient() {
    }

    /**
     * The video's episodes in order, at most count of them (the video's episode total, as text);
     * a count that is not a number takes them all.
     */
    public String requestVideoTvs(VideoSource source, String vid, String count, Context context) throws IOException {
        return TuziVideoApi.request(context, "video/requestVideoTvs", source, "vid", vid, "page_size", count);
    }
}
