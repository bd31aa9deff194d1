/*
 * A data bean for one ticket task: the task id, an optional upload sub-task, optional share
 * content, an app-download value and the picked picture paths, each held and returned exactly as
 * set. The nested SubTask and Share beans follow the same pattern, so a task carries whichever
 * parts are present and leaves the rest null.
 */
package com.ixtetro.freegoods.model;

import java.util.List;

/**
 * Task that earns free-goods tickets: share it, download an app, or upload pictures.
 * picturePaths holds the pictures picked for the upload.
 */
public class FreeGoodsTicket {

    private long id;
    private SubTask subTask;
    private Share share;
    /**
     * Kept as a plain string; nothing here checks or parses it.
     */
    private String app_download;
    /**
     * The getter returns the same list reference that was set, so changes made through
     * getPicturePaths show up in this task.
     */
    private List<String> picturePaths;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public SubTask getSubTask() {
        return subTask;
    }

    public void setSubTask(SubTask subTask) {
        this.subTask = subTask;
    }

    public Share getShare() {
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    public String getApp_download() {
        return app_download;
    }

    public void setApp_download(String app_download) {
        this.app_download = app_download;
    }

    public List<String> getPicturePaths() {
        return picturePaths;
    }

    public void setPicturePaths(List<String> picturePaths) {
        this.picturePaths = picturePaths;
    }

    /**
     * What the upload task asks for: need_pic pictures, and a name when need_name is not 0.
     */
    public static class SubTask {

        /**
         * A picture count with no lower or upper bound enforced here, so a caller comparing
         * picturePaths against it must handle 0 or negative values.
         */
        private int need_pic;
        private int need_name;
        private String desc;
        private String upload_text;

        public int getNeed_pic() {
            return need_pic;
        }

        public void setNeed_pic(int need_pic) {
            this.need_pic = need_pic;
        }

        public int getNeed_name() {
            return need_name;
        }

        public void setNeed_name(int need_name) {
            this.need_name = need_name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getUpload_text() {
            return upload_text;
        }

        public void setUpload_text(String upload_text) {
            this.upload_text = upload_text;
        }
    }

    /**
     * Content shared by a share task.
     */
    public static class Share {

        private String title;
        private String content;
        /**
         * Link and image are plain strings; nothing here checks that they are URLs.
         */
        private String link_url;
        private String img_url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getLink_url() {
            return link_url;
        }

        public void setLink_url(String link_url) {
            this.link_url = link_url;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }
    }
}
