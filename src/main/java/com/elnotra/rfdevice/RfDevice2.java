package com.elnotra.rfdevice;

/**
 * One command (key) an RF device offers, as listed for choosing a scene action.
 */
public class RfDevice2 {

    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
