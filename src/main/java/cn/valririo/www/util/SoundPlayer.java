package cn.valririo.www.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays a short sound shipped in the assets (e.g. "audio/verification_success.mp3"); the player
 * is released when it finishes. A missing file or audio failure is silent.
 */
public final class SoundPlayer {

    private SoundPlayer() {
    }

    public static void play(Context context, String assetPath) {
        final MediaPlayer player = new MediaPlayer();
        try (AssetFileDescriptor fd = context.getAssets().openFd(assetPath)) {
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            player.release();
        }
    }

    public static void playSound(Context context, String assetPath) {
        play(context, assetPath);
    }
}
