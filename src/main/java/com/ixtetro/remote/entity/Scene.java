package com.ixtetro.remote.entity;

import java.util.List;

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
}
