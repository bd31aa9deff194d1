package com.ixtetro.smartscene.bean;

/**
 * The security state a scene sets: 1 armed, 0 disarmed, 2 custom.
 */
public class SecurityStatus {

    private int type;

    public SecurityStatus() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
