package com.ixtetro.task.entity;

/**
 * Completed task and the gold it earns.
 */
public class TaskItem {

    private int id;
    private int gold;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }
}
