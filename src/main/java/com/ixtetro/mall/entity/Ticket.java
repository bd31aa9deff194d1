/*
 * Two flags of a free-goods ticket, used and overdue; each is false until set, and neither setter
 * touches the other.
 */
package com.ixtetro.mall.entity;

/**
 * Free-goods ticket of the user.
 */
public class Ticket {

    private boolean used;
    private boolean overdue;

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isOverdue() {
        return overdue;
    }

    public void setOverdue(boolean overdue) {
        this.overdue = overdue;
    }
}
