package com.telsaria.kidsvocabulary.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one sound at a time: starting a sound releases the one before it.
 */
public class MediaPlayerUtil {

    private static MediaPlayer mediaPlayer;

    //播放assets中的音频
    public static void playAssetSound(Context context, String assetPath, boolean loop, MediaPlayer.OnCompletionListener listener) {
        try (AssetFileDescriptor afd = context.getAssets().openFd(assetPath)) {
            newPlayer(listener).setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            start(loop);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //播放本地文件，如用户的录音
    public static void playSound(String path, MediaPlayer.OnCompletionListener listener) {
        try {
            newPlayer(listener).setDataSource(path);
            start(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static MediaPlayer newPlayer(MediaPlayer.OnCompletionListener listener) {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(listener);
        return mediaPlayer;
    }

    private static void start(boolean loop) throws IOException {
        mediaPlayer.setLooping(loop);
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    public static boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public static void stop() {
        if (isPlaying()) {
            mediaPlayer.stop();
        }
    }

    public static void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
