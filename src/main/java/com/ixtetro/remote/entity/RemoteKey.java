/*
 * Carries one key of a remote as a serializable bean: its ids, its type and name, the IR codes it
 * sends and its places on the layout.
 */
package com.ixtetro.remote.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One key of a remote: its type (800 power, 811/812 temperature up/down ...), its name, the IR
 * codes it sends and where it sits on the layout.
 */
public class RemoteKey implements Serializable {

    private long id;
    /**
     * A string, like the id that RemoteBase gives a remote.
     */
    private String remote_id;
    private String remote_src_id;
    private int type;
    private String name;
    private String remarks;
    private int protocol;
    /**
     * May be null or empty; MatchTask reads only the first code's ir_mark when it marks this key,
     * and ignores a key whose list is null or empty.
     */
    private List<InfraredCode> infrareds;
    /**
     * Each entry names its own orientation, so the list can give the key another cell and size for
     * each orientation.
     */
    private List<KeyPosition> positions;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRemote_id() {
        return remote_id;
    }

    public void setRemote_id(String remote_id) {
        this.remote_id = remote_id;
    }

    public String getRemote_src_id() {
        return remote_src_id;
    }

    public void setRemote_src_id(String remote_src_id) {
        this.remote_src_id = remote_src_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public List<InfraredCode> getInfrareds() {
        return infrareds;
    }

    public void setInfrareds(List<InfraredCode> infrareds) {
        // Stores the list itself, so later changes by the caller show here.
        this.infrareds = infrareds;
    }

    public List<KeyPosition> getPositions() {
        return positions;
    }

    public void setPositions(List<KeyPosition> positions) {
        this.positions = positions;
    }
}
