/*
 * Picks the remote for a scene: first by the app's displayed remote type, then by falling back to
 * the scene's first remote or its first base remote.
 */
package com.ixtetro.icontrol.baseremote;

import com.elnotra.app.IControlApplication;
import com.elnotra.util.RemoteManager;
import com.ixtetro.remote.entity.RemoteBase;
import com.ixtetro.remote.entity.Scene;

import java.util.List;

public class RemoteResolver {

    public static RemoteBase resolve(Scene scene) {
        RemoteBase remote = null;
        // Type 1 uses BaseRemoteHelper and types 0 and 3 use RemoteManager; any other type goes
        // straight to the fallback.
        if (IControlApplication.peekInstance().getDisplayedRemoteType() == 1) {
            remote = BaseRemoteHelper.getSceneRemote(scene);
        } else if (IControlApplication.peekInstance().getDisplayedRemoteType() == 0) {
            remote = RemoteManager.getInstance().findRemote(scene);
        } else if (IControlApplication.peekInstance().getDisplayedRemoteType() == 3) {
            remote = RemoteManager.getInstance().findRemote(scene);
        }

        if (remote != null) {
            return remote;
        }

        if (scene != null) {
            List<BaseRemote> baseRemotes = BaseRemoteHelper.getBaseRemotes(scene);
            // Scene remotes win over base remotes, and both lists are checked for null and empty;
            // a null scene with no earlier match gives null.
            if (scene.getRemotes() != null && scene.getRemotes().size() > 0) {
                return scene.getRemotes().get(0);
            } else if (baseRemotes != null && baseRemotes.size() > 0) {
                return baseRemotes.get(0);
            }
        }
        return null;
    }
}
