/*
 * Mirrors a show detail answer in two levels: the outer bean holds the status and one
 * YouKuVideoDetail in results, and that detail holds the show id and its performers, each a
 * Performer with just a name.
 */
package com.elnotra.video.youku.entity;

import java.util.List;

/**
 * A Youku show detail answer; status is "success" when it worked.
 */
public class YouKuVideoDetailBean {

    /**
     * The details of a show.
     */
    public static class YouKuVideoDetail {
        private String showid;
        /**
         * Null until set; the setter keeps the given list itself, so later changes to that list
         * show through here.
         */
        private List<Performer> performer;

        public YouKuVideoDetail() {
        }

        public String getShowid() {
            return showid;
        }

        public void setShowid(String showid) {
            this.showid = showid;
        }

        public List<Performer> getPerformer() {
            return performer;
        }

        public void setPerformer(List<Performer> performer) {
            this.performer = performer;
        }
    }

    /**
     * An actor of a show.
     */
    public static class Performer {
        private String name;

        public Performer() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    private String status;
    /**
     * Stays null until setResults is called, whatever the status holds.
     */
    private YouKuVideoDetail results;

    public YouKuVideoDetailBean() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public YouKuVideoDetail getResults() {
        return results;
    }

    public void setResults(YouKuVideoDetail results) {
        this.results = results;
    }
}
