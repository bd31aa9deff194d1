package com.elnotra.Shareipl;

/**
 * What a share sends: title, text, the link it points to, a picture address and the app icon
 * used when the picture can't be had.
 */
public class ShareContent {

    private String title;
    private String content;
    private String url;
    private String imageUrl;
    private int iconRes;

    public ShareContent(String title, String content, String url, String imageUrl, int iconRes) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIconRes() {
        return iconRes;
    }
}
