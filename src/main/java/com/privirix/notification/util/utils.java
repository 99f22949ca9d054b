/*
 * Plays an asset sound once on its own MediaPlayer, which frees itself when playback completes or
 * when setup fails.
 */
package com.privirix.notification.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

public class utils {
    /** Plays a sound from the app's assets once, e.g. "Glass.mp3". */
    public static void playAssetsRingtone(Context context, String asset) {
        MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor fd = context.getAssets().openFd(asset);
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The player has taken what it needs from the descriptor once setDataSource returns,
            // so it can be closed here.
            fd.close();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e("utils", "cannot play " + asset, e);
            // On a failed setup the completion listener never fires, so the player is released
            // here.
            player.release();
        }
    }
}
