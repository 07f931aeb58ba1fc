package com.aldelin.volunteer.hexi.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

/**
 * Plays one local sound file at a time through a single shared MediaPlayer.
 */
public class SoundPlayer {

    public interface OnFailListener {
        void onFail();
    }

    private static MediaPlayer mediaPlayer;

    /**
     * Stops whatever is playing, then plays the file. onDone hears the end of playback; onFail
     * hears a file that cannot be played, or an error while playing, after which the player is
     * released.
     */
    public static void playSound(Context context, String localPath,
                                 MediaPlayer.OnCompletionListener onDone, final OnFailListener onFail) {
        release();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnCompletionListener(onDone);
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                if (onFail != null) {
                    onFail.onFail();
                }
                return true;
            }
        });
        try {
            player.setDataSource(context, Uri.fromFile(new File(localPath)));
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            release();
            if (onFail != null) {
                onFail.onFail();
            }
        }
    }

    /**
     * Stops and frees the player; nothing happens when none is playing.
     */
    public static void release() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // not started or already stopped
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Playback position in milliseconds, 0 without a player.
     */
    public static int getCurrentPosition() {
        if (mediaPlayer == null) {
            return 0;
        }
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Length of the file being played in milliseconds, 0 without a player.
     */
    public static int getDuration() {
        if (mediaPlayer == null) {
            return 0;
        }
        try {
            return mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }
}
