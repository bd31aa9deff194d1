/*
 * Holds one answer as its own id, an irhelp_id and a remote_id, together with a full Remote object
 * and the user_name of the sender. Each setter stores its value as given, so nothing here keeps
 * remote_id in step with the Remote object.
 */
package model;

import com.ixtetro.remote.entity.Remote;

/**
 * Remote a user sent in answer to a help request.
 */
public class RemoteTestItem {

    private long id;
    private long irhelp_id;
    private long remote_id;
    private Remote remote;
    private String user_name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIrhelp_id() {
        return irhelp_id;
    }

    public void setIrhelp_id(long irhelp_id) {
        this.irhelp_id = irhelp_id;
    }

    public long getRemote_id() {
        return remote_id;
    }

    public void setRemote_id(long remote_id) {
        this.remote_id = remote_id;
    }

    public Remote getRemote() {
        return remote;
    }

    public void setRemote(Remote remote) {
        this.remote = remote;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
