package com.elnotra.util;

import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;

/**
 * Scene steps of the remote test screens, on top of RemoteManager.
 */
public class SceneHelper {

    private static SceneHelper instance;

    private SceneHelper() {
    }

    public synchronized static SceneHelper getInstance() {
        if (instance == null) {
            instance = new SceneHelper();
        }
        return instance;
    }

    public Scene getCurrentScene() {
        return RemoteManager.getInstance().getCurrentScene();
    }

    /**
     * Keeps the remote for the scene the user is about to make.
     */
    public void setPendingRemote(Remote remote) {
        RemoteManager.getInstance().setPendingRemote(remote);
    }

    /**
     * True for an air conditioner whose working state is not set up yet.
     */
    public boolean shouldSyncState(Remote remote) {
        return RemoteManager.getInstance().isSpecialRemote(remote);
    }

    /**
     * Binds the remote to the scene and sets up its working state.
     */
    public void syncState(Scene scene, Remote remote) {
        RemoteManager.getInstance().addRemoteToScene(scene, remote);
    }
}
