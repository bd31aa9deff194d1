package com.elnotra.voice.util;

import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;

/**
 * Voice control of the remotes.
 */
public class VoiceUtil {

    /**
     * What a spoken command picked: the room and the remote in it.
     */
    public static class VoiceResult {
        private Scene scene;
        private Remote remote;

        public VoiceResult(Scene scene, Remote remote) {
            this.scene = scene;
            this.remote = remote;
        }

        public Scene getScene() {
            return scene;
        }

        public Remote getRemote() {
            return remote;
        }
    }
}
