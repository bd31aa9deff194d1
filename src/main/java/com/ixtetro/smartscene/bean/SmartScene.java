package com.ixtetro.smartscene.bean;

/**
 * A smart scene of the user: id (0 before it is saved), name, what starts it and whether it
 * sends a notice when it runs.
 */
public class SmartScene {

    private int id;
    private String name;
    private SmartSceneCondition condition;
    private boolean notify;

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
}
