/*
 * Plays one audio file at a time through a single MediaPlayer and reports the end of playback
 * through completionSubject. play resets the player, sets the source and looping, and prepares
 * asynchronously, starting playback once prepared. After release the player field is null: the
 * query methods return 0 or false, the control methods do nothing, and the next play creates a new
 * player.
 */
package com.peltelor.presentation.feature.avtools;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.peltelor.presentation.components.EventSubject;

import java.io.IOException;

public class XAudioPlayer {

    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Emits 1 each time the completion listener fires.
     */
    public EventSubject<Integer> completionSubject = new EventSubject<>();

    public void play(String filePath, boolean loop) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setLooping(loop);
            // Starts through the field rather than the callback argument; both refer to the same
            // player unless release ran during preparation.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    XAudioPlayer.this.mediaPlayer.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false means MediaPlayer also calls the completion listener after
                    // an error, so errors also emit on completionSubject.
                    return false;
                }
            });
            mediaPlayer.prepareAsync();
            // MediaPlayer does not call this listener while looping is on, so looped playback
            // never emits.
            mediaPlayer.setOnCompletionListener(mp -> onPlaybackCompleted(mp));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onPlaybackCompleted(MediaPlayer mp) {
        completionSubject.onNext(1);
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    public void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void release() {
        // Stop comes before release, and the field is cleared so that later calls become no-ops
        // until play creates a new player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setVolume(Float volume) {
        if (mediaPlayer != null) {
            // The same value is applied to the left and right channels; passing null fails when it
            // is unboxed.
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void seekTo(int seekTime) {
        if (mediaPlayer != null) {
            Log.i("mediaplayer_seek",  "seekTime = " + seekTime);
            // Position is in milliseconds, the same unit as getCurrentPosition and getDuration.
            mediaPlayer.seekTo(seekTime);
        }
    }

    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }
}
