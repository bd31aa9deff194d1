/*
 * Holds one guide page's settings in plain mutable fields, which WelcomeRepository fills through
 * the setters each time getPages builds the pages.
 */
package com.elnotra.welcome;

/**
 * One page of the first-run guide: type 0 shows images (cycled every imageInterval ms when there
 * are several) with a title and a description whose highlight is coloured, type 1 a web page.
 */
public class WelcomePage {

    private int type;
    /**
     * Drawable resource ids; WelcomeRepository always gives a one-element array and never sets
     * imageInterval, so it stays 0 for its pages.
     */
    private int[] images;
    private int imageInterval;
    /**
     * title, descRes, highlightRes and buttonText hold string resource ids; the second guide page
     * gets 0 for highlightRes.
     */
    private int title;
    private int descRes;
    private int highlightRes;
    private int buttonText;
    /**
     * None of the repository's pages set a url, since all of them are type 0.
     */
    private String url;
    private String statName;
    /**
     * False only for the first page, which can't be swiped back from.
     */
    private boolean canMoveLeft;
    /**
     * Starts false on each new page, and getPages builds new pages on every call, so the flag
     * never carries over between calls.
     */
    private boolean reported;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int[] getImages() {
        return images;
    }

    public void setImages(int[] images) {
        this.images = images;
    }

    public int getImageInterval() {
        return imageInterval;
    }

    public void setImageInterval(int imageInterval) {
        this.imageInterval = imageInterval;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public int getDescRes() {
        return descRes;
    }

    public void setDescRes(int descRes) {
        this.descRes = descRes;
    }

    public int getHighlightRes() {
        return highlightRes;
    }

    public void setHighlightRes(int highlightRes) {
        this.highlightRes = highlightRes;
    }

    public int getButtonText() {
        return buttonText;
    }

    public void setButtonText(int buttonText) {
        this.buttonText = buttonText;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStatName() {
        return statName;
    }

    public void setStatName(String statName) {
        this.statName = statName;
    }

    public boolean canMoveLeft() {
        return canMoveLeft;
    }

    public void setCanMoveLeft(boolean canMoveLeft) {
        this.canMoveLeft = canMoveLeft;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }
}
