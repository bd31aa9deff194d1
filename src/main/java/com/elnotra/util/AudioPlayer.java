/*
 * A single lazily created instance owns at most one MediaPlayer, and every method locks on that
 * instance. playAsset stops the current player before it builds a new one. The completion listener
 * releases a finished player and clears the field only if that player is still the current one.
 */
package com.elnotra.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one voice prompt at a time from the app's assets.
 */
public class AudioPlayer {

    private static AudioPlayer instance;

    private MediaPlayer player;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    private AudioPlayer() {
    }

    public synchronized boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Plays the asset file, stopping what was playing. Throws when the file cannot be opened.
     */
    public synchronized void playAsset(Context context, String fileName) throws IOException {
        // The old player is stopped and released first; overwriting the field without this would
        // leave it playing and unreleased.
        stop();
        AssetFileDescriptor fd = context.getAssets().openFd(fileName);
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        } finally {
            // The descriptor is closed even when setDataSource throws, and the exception then
            // reaches the caller.
            fd.close();
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                synchronized (AudioPlayer.this) {
                    // A stop or a newer playAsset may already have replaced this player, so a late
                    // completion must not clear the new one.
                    if (player == mp) {
                        player = null;
                    }
                }
            }
        });
        mediaPlayer.prepare();
        mediaPlayer.start();
        // The field is set only after prepare and start succeed; if either throws, player stays
        // null from the earlier stop.
        player = mediaPlayer;
    }

    public synchronized void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
