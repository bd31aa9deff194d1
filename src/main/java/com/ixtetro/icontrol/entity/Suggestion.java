/*
 * Holds one piece of feedback: the sender's user id, its kind, a title, details, a contact, a
 * device string and the app version. SuggestType numbers the kinds 0 to 2.
 */
package com.ixtetro.icontrol.entity;

/**
 * Feedback a user sends.
 */
public class Suggestion {

    private long userId;
    /**
     * Meant to be one of the SuggestType values; the setter accepts any int.
     */
    private int suggestType;
    private String tittle;
    private String details;
    private String contact;
    private String dev;
    /**
     * A version number as an int, not a version name.
     */
    private int app_version;

    /**
     * The kinds of feedback, in the order of the kind spinner.
     */
    public static class SuggestType {

        public static final int IMPROVE_REMOTE = 0;
        public static final int REQUEST_INFRARED = 1;
        public static final int OTHER = 2;

        /**
         * Builds a new array on each call, so a caller may reorder or change it without affecting
         * others; the order is 0, 1, 2.
         */
        public static int[] getTypes() {
            return new int[]{IMPROVE_REMOTE, REQUEST_INFRARED, OTHER};
        }
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getSuggestType() {
        return suggestType;
    }

    public void setSuggestType(int suggestType) {
        this.suggestType = suggestType;
    }

    public String getTittle() {
        return tittle;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public int getApp_version() {
        return app_version;
    }

    public void setApp_version(int app_version) {
        this.app_version = app_version;
    }
}
