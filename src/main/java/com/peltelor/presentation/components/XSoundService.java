/*
 * Manages short sound effects through a single SoundPool, mapping file paths to pool sound IDs and
 * tracking which streams each sound has started. init must run before loading or playing, because
 * it releases any previous pool and builds a new one with a load-complete listener. Loading is
 * asynchronous: loadSound returns an ID at once, but the sound becomes playable only after the
 * listener marks it ready. pause and resume switch that ready flag for every sound alongside the
 * pool's own auto pause and resume.
 */
package com.peltelor.presentation.components;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.mivino.hulua.DeviceUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class XSoundService {

    public static final String TAG = "XSoundService";

    private static final float DEFAULT_VOLUME = 0.5f;

    private static final float MIN_VOLUME = 0.0f;
    private static final float MAX_VOLUME = 1.0f;

    private static final int INVALID_ID = -1;

    private static final float MIN_RATE = 0.5f;
    private static final float DEFAULT_RATE = 1.0f;
    private static final float MAX_RATE = 2.0f;

    private static final int INVALID_STREAM = -1;

    private static final int LOOP_NONE = 0;
    private static final int LOAD_PRIORITY = 1;

    private static final int NO_LOOP = 0;

    private static final int NO_PRIORITY = 0;

    /**
     * Pool stream limit: 3 when the device model contains "GT-I9100", 5 otherwise.
     */
    private static final int maxStreams = 5;

    private static final int streamType = AudioManager.STREAM_MUSIC;

    private static final int maxStreamsLowEnd = 3;

    private SoundPool soundPool;

    private final Map<Integer , Sound> soundsById = new ConcurrentHashMap<>();
    /**
     * Holds only successful loads, so a path whose load failed is tried again on the next
     * loadSound.
     */
    private final Map<String , Integer> soundIdsByPath = new HashMap<>();
    /**
     * Streams are added here by startPlayback and removed only by stopSound, stopAll, unloadSound
     * or release; a stream that ends on its own keeps its entry.
     */
    private final Map<Integer , Sound> playingById = new ConcurrentHashMap<>();
    private static float clamp(float value , float min , float max) {
        return Math.max(min , Math.min(value , max));
    }
    private int lastPlayedId = INVALID_ID;

    /**
     * Simple class to encapsulate {@link SoundPool} streams
     */
    private class Sound {
        boolean ready = false;
        /**
         * loaded becomes true once the pool reports success and stays true. ready also drops to
         * false during pause, and resume restores it from loaded.
         */
        boolean loaded = false;
        int soundId = INVALID_ID;
        /**
         * Holds every stream this sound has started that has not since been stopped through this
         * service.
         */
        Set<Integer> streamIds = new HashSet<>();
        String path;

        Sound(String path , int soundId) {
            this.path = path;
            this.soundId = soundId;
        }
    }

    public void init() {
        // Releasing first drops all previously loaded sounds, so after a second init every path
        // must be loaded again.
        release();

        if (DeviceUtil.getDeviceModel().contains("GT-I9100")) {
            soundPool = new SoundPool(maxStreamsLowEnd , streamType , 5);
        } else {
            soundPool = new SoundPool(maxStreams , streamType , 5);
        }

        soundPool.setOnLoadCompleteListener(new OnLoadCompletedListener());
    }

    public int loadSound(String path) {
        // A path already loaded returns its existing ID without reloading, even if the pool has
        // not finished loading it.
        if (soundIdsByPath.containsKey(path)) {
            if (soundIdsByPath.get(path) == null) {
                return INVALID_ID;
            }
            return soundIdsByPath.get(path);
        }

        int soundId = loadSoundImpl(path);

        if (soundId != INVALID_ID) {
            soundIdsByPath.put(path , soundId);
            soundsById.put(soundId , new Sound(path , soundId));
            Log.e(TAG , "loadSound: " + path + " soundId: " + soundId);
        }
        else {
            Log.e(TAG , "loadSound: " + path + " load fail !!!");
        }

        return soundId;
    }

    private int loadSoundImpl(String path) {
        int result;

        try {
            result = soundPool.load(path , LOAD_PRIORITY);
        } catch (Exception e) {
            Log.e(TAG , "loadSoundImpl: fail: " + e.getMessage());
            e.printStackTrace();
            result = INVALID_ID;
        }

        // A load result of 0 counts as failure, so every failure reports -1, including a call
        // before init, where the null pool throws and lands in the catch.
        return result == 0 ? INVALID_ID : result;
    }

    public void unloadSound(int soundId) {
        if (!soundsById.containsKey(soundId)) {
            return;
        }

        Sound sound = soundsById.get(soundId);
        // Stream mappings are dropped before unloading, so pauseAll and resumeAll no longer reach
        // this sound's streams.
        for (int streamId : sound.streamIds) {
            playingById.remove(streamId);
        }
        soundPool.unload(soundId);
        soundIdsByPath.remove(sound.path);
        soundsById.remove(soundId);
    }

    /**
     * Returns -1 when the path was never loaded; 0 when the sound is missing, not ready yet, or
     * refused by the pool; otherwise the new stream ID for stopSound, pauseSound or resumeSound.
     * Plays once at volume 0.5 on both channels, with priority 1 and normal rate.
     */
    public int playSound(String path) {
        if (!soundIdsByPath.containsKey(path)) {
            Log.w(TAG , "this file has not loaded");
            return INVALID_ID;
        }
        return playLoaded(soundIdsByPath.get(path) , DEFAULT_VOLUME , DEFAULT_VOLUME , LOAD_PRIORITY , false , DEFAULT_RATE);
    }

    private int playLoaded(int soundId , float leftVolume , float rightVolume , int priority , boolean loop ,
                           float rate) {
        if (!soundsById.containsKey(soundId)) {
            Log.e(TAG , "playSound: " + soundId + " does not exist !!!");
            return 0;
        }

        Sound sound = soundsById.get(soundId);
        // Playback is refused until onLoadComplete has succeeded, and again between pause and
        // resume.
        if (!sound.ready) {
            Log.w(TAG , "playSound: " + soundId + " is not ready yet ...");
            return 0;
        }

        lastPlayedId = soundId;
        return startPlayback(sound , leftVolume , rightVolume , priority , loop , rate);
    }

    private int startPlayback(Sound sound , float leftVolume , float rightVolume , int priority , boolean loop,
                              float rate) {
        // Play using android soundPool
        int loopMode = loop ? -1 : NO_LOOP;

        // Values are clamped before use: a volume of 1.5 plays at 1.0, a rate of 3.0 at 2.0, a
        // rate of 0.2 at 0.5, and a negative priority becomes 0.
        int streamId = soundPool.play(sound.soundId , clamp(leftVolume , MIN_VOLUME , MAX_VOLUME) ,
                clamp(rightVolume , MIN_VOLUME , MAX_VOLUME) , priority < 0 ? NO_PRIORITY : priority ,
                loopMode , clamp(rate , MIN_RATE , MAX_RATE));

        if (streamId == 0) {
            // A streamId of 0 means play failed
            Log.e(TAG , "playSound: " + sound.soundId + " fail !!!");
            return 0;
        }

        // Recording the stream in both places lets stopSound find its Sound and lets pauseAll and
        // stopAll reach the stream.
        sound.streamIds.add(streamId);
        playingById.put(streamId , sound);
        return streamId;
    }

    public void stopSound(int streamId) {
        soundPool.stop(streamId);

        // A stream unknown here is still stopped in the pool; only the bookkeeping is skipped.
        Sound sound = playingById.get(streamId);
        if (sound != null) sound.streamIds.remove(streamId);
        else Log.w(TAG , "stopSound: " + streamId + " has no correspond Sound !!!");

        playingById.remove(streamId);
    }

    public void pauseSound(int streamId) {
        soundPool.pause(streamId);
    }

    public void resumeSound(int streamId) {
        soundPool.resume(streamId);
    }

    public void pauseAll() {
        for (int streamId : playingById.keySet()) {
            soundPool.pause(streamId);
        }
    }

    public void resumeAll() {
        for (int streamId : playingById.keySet()) {
            soundPool.resume(streamId);
        }
    }

    public void stopAll() {
        // Walks streams through soundsById rather than playingById, then clears both records.
        for (Sound sound : soundsById.values()) {
            for (int streamId : sound.streamIds) {
                soundPool.stop(streamId);
            }
            sound.streamIds.clear();
        }
        playingById.clear();
    }

    public void pause() {
        if (soundPool == null) return;

        // autoPause halts every active stream in the pool, and marking sounds not ready also
        // blocks new playback until resume.
        soundPool.autoPause();

        for (Sound sound : soundsById.values()) {
            sound.ready = false;
        }
    }

    public void resume() {
        if (soundPool == null) return;

        soundPool.autoResume();

        for (Sound sound : soundsById.values()) {
            // A sound whose load never succeeded stays not ready.
            sound.ready = sound.loaded;
        }
    }

    public void release() {
        if (soundPool != null) {
            // The listener is detached before release, so no callback reaches maps that are about
            // to be cleared.
            soundPool.setOnLoadCompleteListener(null);
            soundPool.release();
            soundPool = null;
        }

        soundIdsByPath.clear();
        playingById.clear();
        soundsById.clear();
    }

    public class OnLoadCompletedListener implements SoundPool.OnLoadCompleteListener {
        @Override
        public void onLoadComplete(SoundPool pool , int sampleId , int status) {
            // A callback for an ID no longer in soundsById, such as one unloaded before loading
            // finished, only logs. A status of 0 means the load succeeded.
            if (soundsById.containsKey(sampleId)) {
                if (status == 0) {
                    soundsById.get(sampleId).ready = true;
                    soundsById.get(sampleId).loaded = true;
                    Log.d(TAG , "SoundId: " + sampleId + " load success ...");
                } else {
                    Log.e(TAG , "SoundId: " + sampleId + " load fail !!!");
                }
            } else
                Log.w(TAG , "SoundId: " + sampleId + " is not in Sounds, may be canceled ...");
        }
    }
}
