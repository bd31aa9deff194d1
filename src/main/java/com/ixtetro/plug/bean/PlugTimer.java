package com.ixtetro.plug.bean;

/**
 * A timer task stored on a plug. timerType 1 is a delay task, 0 a scheduled one repeated as type
 * says (on the weekdays of the wkm mask for Week). at is in seconds since 1970. The action carries
 * what to send: id 1202 with PlugActionInfo values, 1208 with PlugActionDesc values.
 */
public class PlugTimer {

    /**
     * How a scheduled task repeats.
     */
    public enum TimerType {
        Once,
        Day,
        Week
    }

    /**
     * What a timer does: the action id and its value list.
     */
    public static class Action {
        private int id;
        private Object value;

        public Action() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }

    private int id_seq;
    private int timerType;
    private TimerType type;
    private long at;
    private byte wkm;
    private Action action;

    public PlugTimer() {
    }

    public int getId_seq() {
        return id_seq;
    }

    public void setId_seq(int id_seq) {
        this.id_seq = id_seq;
    }

    public int getTimerType() {
        return timerType;
    }

    public void setTimerType(int timerType) {
        this.timerType = timerType;
    }

    public TimerType getType() {
        return type;
    }

    public void setType(TimerType type) {
        this.type = type;
    }

    public long getAt() {
        return at;
    }

    public void setAt(long at) {
        this.at = at;
    }

    public byte getWkm() {
        return wkm;
    }

    public void setWkm(byte wkm) {
        this.wkm = wkm;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
