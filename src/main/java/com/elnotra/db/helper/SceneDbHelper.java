package com.elnotra.db.helper;

import com.elnotra.db.DbManager;
import com.ixtetro.remote.entity.RemoteGroup;
import com.ixtetro.remote.entity.Scene;

/**
 * Scene (room) storage for the scene screens, on top of DbManager.
 */
public class SceneDbHelper {

    /**
     * Stores the scene and binds it to the remotes it already holds.
     */
    public void saveScene(Scene scene) {
        DbManager dbManager = DbManager.getInstance();
        dbManager.saveScene(scene);
        if (scene != null && scene.getRemotes() != null) {
            for (int i = 0; i < scene.getRemotes().size(); i++) {
                dbManager.addRemoteToScene(scene, scene.getRemotes().get(i));
            }
        }
    }

    /**
     * Deletes the scene and its bindings; its remotes stay stored.
     */
    public void deleteScene(RemoteGroup scene) {
        DbManager.getInstance().deleteScene(scene);
    }

    public void renameScene(RemoteGroup scene, String name) {
        DbManager.getInstance().renameScene(scene, name);
    }
}
