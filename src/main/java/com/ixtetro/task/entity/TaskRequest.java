/*
 * Holds a reward request as three plain values: the user's id, the id of the task to reward and a
 * free-text brief, all filled in through setters.
 */
package com.ixtetro.task.entity;

/**
 * Request to reward a task.
 */
public class TaskRequest {

    /**
     * The user id is a long, while the task id is an int.
     */
    private long user_id;
    private int task_id;
    private String brief;

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }
}
