package com.ixtetro.mall.entity;

/**
 * Banner of the tickets page. Task id -1 opens link_url as it is.
 */
public class BannerInfo {

    private int task_id;
    private String link_url;
    private String img_url;

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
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
