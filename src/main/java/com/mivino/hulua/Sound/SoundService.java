/*
 * Loads audio files into a SoundPool and plays, pauses, stops and unloads them by id. Three maps
 * hold the state: file path to sample id, so each path loads only once; sample id to Sound, for
 * load status and active streams; and stream id to Sound, for what is playing. Loading is
 * asynchronous: loadSound returns an id at once and the listener marks the Sound loaded later, so
 * play requests made before that return 0. release ends the pool, clears all maps and leaves
 * soundPool null.
 */
package com.mivino.hulua.Sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.mivino.hulua.DeviceUtil;
import com.mivino.hulua.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SoundService {
    private static final float DEFAULT_VOLUME = 0.5f;
    private static final float MIN_VOLUME = 0.0f;
    private static final float MAX_VOLUME = 1.0f;

    private static final int LOOP_NONE = 0;
    private static final int LOOP_FOREVER = -1;
    private static final float MIN_RATE = 0.5f;
    private static final float DEFAULT_RATE = 1.0f;
    private static final float MAX_RATE = 2.0f;

    private static final int INVALID_ID = -1;
    private static final int NO_FLAGS = 0;
    private static final int DEFAULT_PRIORITY = 1;
    private static final int DEFAULT_FLAGS = 0;

    /**
     * Stream limit used on most devices; initSoundPool lowers it to 3 for one model.
     */
    private static final int maxStreams = 5;
    private static final int streamType = AudioManager.STREAM_MUSIC;
    private static final int srcQuality = 5;

    private final Context context;
    private SoundPool soundPool;
    //Filepath to soundID
    private final Map<String, Integer> soundIdsByName = new HashMap<>();
    //SoundID to LoadedSample map
    private final Map<Integer, Sound> loadedSounds = new ConcurrentHashMap<>();
    //Stream ID to playing Sound
    private final Map<Integer, Sound> playingSounds = new ConcurrentHashMap<>();

    public SoundService(Context context) {
        this.context = context;
        initSoundPool();
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    private void initSoundPool() {
        // this device model gets fewer simultaneous streams
        if (DeviceUtil.getDeviceModel().contains("GT-I9100")) {
            soundPool = new SoundPool(3, streamType, srcQuality);
        } else {
            soundPool = new SoundPool(maxStreams, streamType, srcQuality);
        }

        soundPool.setOnLoadCompleteListener(new OnLoadCompletedListener());
    }

    /**
     * Per-sample record. loaded becomes true only when the load listener reports result 0, and
     * activeStreams holds the ids of streams started from this sample that have not been stopped.
     */
    private class Sound {
        int soundId = INVALID_ID;
        boolean loaded = false;
        String name;
        Set<Integer> activeStreams = new HashSet<>();

        Sound(String name, int soundId) {
            this.name = name;
            this.soundId = soundId;
        }
    }

    public class OnLoadCompletedListener implements SoundPool.OnLoadCompleteListener {

        @Override
        public void onLoadComplete(SoundPool soundPool, int soundId, int result) {
            // Callbacks for ids missing from loadedSounds, such as samples unloaded before loading
            // finished, are only logged.
            if (loadedSounds.containsKey(soundId)) {
                if (result == 0) {
                    loadedSounds.get(soundId).loaded = true;
                    LogUtil.logInfo("SoundService: SoundId: " + soundId + " load success ...");
                } else {
                    LogUtil.logError("SoundService: SoundId: " + soundId + " load fail !!!");
                }
            } else {
                LogUtil.logWarn("SoundService: SoundId: " + soundId + " is not in Sounds, may be canceled ...");
            }
        }
    }

    public int loadSound(String filePath) {
        // A repeated load of the same path returns the cached id without touching the pool, even
        // if that sample is still loading.
        if (soundIdsByName.containsKey(filePath)) {
            return soundIdsByName.get(filePath);
        }
        int sampleID = loadSoundFile(filePath);
        if (sampleID != INVALID_ID) {
            soundIdsByName.put(filePath, sampleID);
            loadedSounds.put(sampleID, new Sound(filePath, sampleID));
            LogUtil.logError("SoundService: loadSound: " + filePath + " soundId: " + sampleID);
        } else {
            LogUtil.logError("SoundService: loadSound: " + filePath + " load fail !!!");
        }
        return sampleID;
    }

    public void unloadSound(int soundID) {
        if (!loadedSounds.containsKey(soundID)) {
            return;
        }
        Sound sound = loadedSounds.get(soundID);
        // Forgets every stream started from this sample, so pauseAll and resumeAll no longer touch
        // those streams.
        for (int streamID : sound.activeStreams) {
            playingSounds.remove(streamID);
        }
        soundPool.unload(soundID);
        // Removing the path lets a later loadSound of the same file load it again.
        soundIdsByName.remove(sound.name);
        loadedSounds.remove(soundID);
    }

    public int playSound(int sampleID) {
        return playSoundWithOptions(
                sampleID,
                DEFAULT_VOLUME,
                DEFAULT_VOLUME,
                DEFAULT_PRIORITY,
                false,
                DEFAULT_RATE);
    }

    public int playSoundWithOptions(int sampleID,
                                    float leftVolume, float rightVolume, int priority, boolean loop, float rate) {
        if (!loadedSounds.containsKey(sampleID)) {
            LogUtil.logError("SoundService: playSound: " + sampleID + " does not exist !!!");
            // 0 signals failure to the caller, the same value SoundPool returns for a play that
            // fails.
            return 0;
        }
        Sound sound = loadedSounds.get(sampleID);
        if (!sound.loaded) {
            LogUtil.logWarn("SoundService: playSound: " + sampleID + " is not ready yet ...");
            return 0;
        }
        return startPlayback(sound, leftVolume, rightVolume, priority, loop, rate);
    }

    public int startPlayback(
            Sound sound, float leftVolume, float rightVolume, int priority, boolean loop, float rate) {
        // Volumes are clamped to 0..1 and rate to 0.5..2, so a rate of 3.0 plays at 2.0, double
        // speed. A negative priority becomes 0, and loop true repeats until the stream is stopped.
        int streamID = soundPool.play(
                sound.soundId,
                clamp(leftVolume, MIN_VOLUME, MAX_VOLUME),
                clamp(rightVolume, MIN_VOLUME, MAX_VOLUME),
                priority < 0 ? NO_FLAGS : priority,
                loop ? LOOP_FOREVER : LOOP_NONE,
                clamp(rate, MIN_RATE, MAX_RATE));
        // SoundPool returns 0 when the stream could not start; nothing is recorded in that case.
        if (streamID == 0) {
            LogUtil.logError("SoundService: playSound: " + sound.soundId + " fail !!!");
            return 0;
        }
        // Recording the stream in both places lets stopSound find it by stream id and stopAll find
        // it by sample.
        sound.activeStreams.add(streamID);
        playingSounds.put(streamID, sound);
        return streamID;
    }

    public void stopSound(int streamID) {
        // The pool is told to stop the stream even when this service has no record of it.
        soundPool.stop(streamID);
        Sound sound = playingSounds.get(streamID);
        if (sound != null) {
            sound.activeStreams.remove(streamID);
        } else {
            LogUtil.logWarn("SoundService: stopSound: " + streamID + " has no correspond Sound !!!");
        }
        playingSounds.remove(streamID);
    }

    public void pauseSound(int streamID) {
        soundPool.pause(streamID);
    }

    public void resumeSound(int streamID) {
        soundPool.resume(streamID);
    }

    public void pauseAll() {
        // Only streams in playingSounds are touched; one-shot streams that have ended stay in the
        // map until stopSound or stopAll removes them.
        for (int streamID : playingSounds.keySet()) {
            soundPool.pause(streamID);
        }
    }

    public void resumeAll() {
        for (int streamID : playingSounds.keySet()) {
            soundPool.resume(streamID);
        }
    }

    public void stopAll() {
        // Walks each sample's active streams rather than playingSounds, then clears both records.
        for (Sound sound : loadedSounds.values()) {
            for (int streamID : sound.activeStreams) {
                soundPool.stop(streamID);
            }
            sound.activeStreams.clear();
        }
        playingSounds.clear();
    }

    public void setVolume(int streamID, float leftVolume, float rightVolume) {
        soundPool.setVolume(streamID,
                clamp(leftVolume, MIN_VOLUME, MAX_VOLUME),
                clamp(rightVolume, MIN_VOLUME, MAX_VOLUME));
    }

    public void release() {
        // Detaching the listener first keeps late load callbacks from reaching maps that are about
        // to be cleared.
        soundPool.setOnLoadCompleteListener(null);
        soundPool.release();
        soundPool = null;

        soundIdsByName.clear();
        playingSounds.clear();
        loadedSounds.clear();
    }

    private int loadSoundFile(String filePath) {
        // SoundPool.load returns 0 on failure; that result and any thrown exception are both
        // turned into INVALID_ID (-1).
        int sampleID = INVALID_ID;
        try {
            sampleID = soundPool.load(filePath, DEFAULT_PRIORITY);
            if (sampleID == 0) {
                return INVALID_ID;
            } else {
                return sampleID;
            }
        } catch (Exception exception) {
            LogUtil.logError("SoundService: loadSoundImpl: fail: " + exception.getMessage());
            exception.printStackTrace();
            return INVALID_ID;
        }

    }

    /**
     * autoPause and autoResume act on the pool's streams directly, whether or not playingSounds
     * records them.
     */
    public void autoPause() {
        soundPool.autoPause();
    }

    public void autoResume() {
        soundPool.autoResume();
    }

}
