package com.ixtetro.smartscene.bean;

import java.util.List;

/**
 * A smart scene of the user: id (0 before it is saved), name, what starts it, whether it sends a
 * notice when it runs, its tasks and whether it is pinned to the top of the scene page.
 */
public class SmartScene {

    private int id;
    private String name;
    private SmartSceneCondition condition;
    private boolean notify;
    private List<SmartSceneTask> tasks;
    private boolean top;

    public SmartScene() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SmartSceneCondition getCondition() {
        return condition;
    }

    public void setCondition(SmartSceneCondition condition) {
        this.condition = condition;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public List<SmartSceneTask> getTasks() {
        return tasks;
    }

    public void setTasks(List<SmartSceneTask> tasks) {
        this.tasks = tasks;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }
}
