package com.ixtetro.smartscene.bean;

/**
 * An entry of the smart scene list: the scene it shows.
 */
public class SceneItem {

    private SmartScene scene;

    public SmartScene getScene() {
        return scene;
    }

    public void setScene(SmartScene scene) {
        this.scene = scene;
    }
}
