package com.ixtetro.remote.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A room of the user: a picture, its remotes and their ids (also kept as JSON text for the
 * database).
 */
public class Scene extends RemoteGroup {

    private String img;
    private List<String> remote_ids;
    private String remote_ids_json;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public List<String> getRemote_ids() {
        return remote_ids;
    }

    public void setRemote_ids(List<String> remote_ids) {
        this.remote_ids = remote_ids;
    }

    public String getRemote_ids_json() {
        return remote_ids_json;
    }

    public void setRemote_ids_json(String remote_ids_json) {
        this.remote_ids_json = remote_ids_json;
    }

    /**
     * The same room: its number, name, picture and remotes (by id, in order) are the same, as the
     * cloud keeps a room.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Scene)) {
            return false;
        }
        Scene other = (Scene) o;
        return getNo() == other.getNo() && Objects.equals(getName(), other.getName()) && Objects.equals(img, other.img)
                && remoteIds().equals(other.remoteIds());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getNo(), getName(), img, remoteIds());
    }

    private List<String> remoteIds() {
        List<String> ids = new ArrayList<String>();
        if (getRemotes() != null) {
            for (Remote remote : getRemotes()) {
                ids.add(remote == null ? null : remote.getId());
            }
        }
        return ids;
    }
}
