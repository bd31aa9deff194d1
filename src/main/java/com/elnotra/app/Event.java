package com.elnotra.app;

import org.greenrobot.eventbus.EventBus;

/**
 * The event the app posts on the EventBus. id is the event number shared by the posting and the
 * handling side (callers use plain numbers such as 50001 or 32124); object and object2 carry
 * what that event needs. getCode() and getType() read the id, getData() the object, getExtra()
 * and getExtraData() the second object.
 */
public class Event {

    private int id;
    private Object object;
    private Object object2;

    public Event() {
    }

    public Event(int id) {
        this.id = id;
    }

    public Event(int id, Object object) {
        this.id = id;
        this.object = object;
    }

    public Event(int id, Object object, Object object2) {
        this.id = id;
        this.object = object;
        this.object2 = object2;
    }

    /**
     * Posts this event to the default EventBus.
     */
    public void send() {
        EventBus.getDefault().post(this);
    }

    public void post() {
        send();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCode() {
        return id;
    }

    public int getType() {
        return id;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getData() {
        return object;
    }

    public void setData(Object data) {
        this.object = data;
    }

    public Object getObject2() {
        return object2;
    }

    public Object getExtra() {
        return object2;
    }

    public Object getExtraData() {
        return object2;
    }

    public void setArg(Object arg) {
        this.object2 = arg;
    }
}
