/*
 * Holds a Youku search suggestion answer: a status, a total and the list of suggested words, with
 * each word in its own nested bean.
 */
package com.elnotra.video.youku.entity;

import java.util.List;

/**
 * A Youku search suggestion answer; status is "success" when it worked.
 */
public class YouKuSearchSuggestListBean {

    /**
     * One suggested search word.
     */
    public static class YoukuSearchSuggestBean {
        /**
         * The only field of a suggestion; it stays null until set.
         */
        private String keyword;

        public YoukuSearchSuggestBean() {
        }

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }
    }

    private String status;
    /**
     * Zero until setTotal is called.
     */
    private int total;
    /**
     * Null until set. getResults returns the very list that was stored, so changes to it show
     * through.
     */
    private List<YoukuSearchSuggestBean> results;

    public YouKuSearchSuggestListBean() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<YoukuSearchSuggestBean> getResults() {
        return results;
    }

    public void setResults(List<YoukuSearchSuggestBean> results) {
        this.results = results;
    }
}
