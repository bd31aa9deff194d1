package com.elnotra.standardremote;

/**
 * Whether a stored standard remote is switched on, by remote name.
 */
public class StandardStatus {

    private String name;
    private boolean status;

    public StandardStatus() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
