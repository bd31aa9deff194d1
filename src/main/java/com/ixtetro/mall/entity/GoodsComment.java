/*
 * Plain data holder for one goods comment: author name, text, an int rank, a tag, picture URLs and
 * a time, each behind a getter and setter.
 */
package com.ixtetro.mall.entity;

import java.util.Date;
import java.util.List;

/**
 * User comment on goods, with up to three pictures.
 */
public class GoodsComment {

    private String user_name;
    private String comment;
    /**
     * A plain int with no range check; any value given to the setter is kept.
     */
    private int rank;
    private String tag;
    /**
     * setPics stores whatever list it is given, null or longer ones included, so the three-picture
     * limit has to hold in the data that fills it.
     */
    private List<String> pics;
    private Date time;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
