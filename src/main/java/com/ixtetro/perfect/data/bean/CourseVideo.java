package com.ixtetro.perfect.data.bean;

/**
 * Course video of the template page: its page and its picture.
 */
public class CourseVideo {

    private String url;
    private int resId;

    public CourseVideo(String url, int resId) {
        this.url = url;
        this.resId = resId;
    }

    public String getUrl() {
        return url;
    }

    public int getResId() {
        return resId;
    }
}
