/*
 * AreaClient.requestShareCode posts this object as the body itself. fastjson names properties
 * after the snake_case getters, so the JSON keys are user_id, user_token and plug_token.
 */
package com.ixtetro.client.bean;

import java.util.List;

/**
 * Asks for a share code of the user's config.
 */
public class ShareConfigRequest {

    private long user_id;
    private String user_token;
    /**
     * If this is left null, the key is dropped from the body, because fastjson skips null fields
     * by default.
     */
    private List<String> plug_token;

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getUser_token() {
        return user_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public List<String> getPlug_token() {
        return plug_token;
    }

    public void setPlug_token(List<String> plug_token) {
        this.plug_token = plug_token;
    }
}
