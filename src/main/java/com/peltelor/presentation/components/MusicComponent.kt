/*
 * Plays the app's audio on two channels: a looping MediaPlayer for the background theme, and an
 * XSoundService for short effect sounds that are unzipped from a bundled asset. onAttach must run
 * first, because it initializes the sound service, turns on looping and starts the background
 * extraction. Effects go through playSound, which loads a missing sound for later calls. play,
 * pause and stop drive the theme, and pauseAll and resumeAll pause or resume both channels
 * together.
 */
package com.peltelor.presentation.components

import android.content.Context
import android.media.MediaPlayer
import com.peltelor.presentation.PresentationApp
import com.peltelor.presentation.R
import com.peltelor.presentation.utils.CoroutineUtil
import com.peltelor.presentation.utils.FileHelper
import com.peltelor.presentation.utils.ZipUtil
import java.io.File

class MusicComponent : AbsComponent() {
    companion object {
        /**
         * Directory under the sound resource folder; whether it exists decides if loadSoundRes
         * extracts the archive.
         */
        var musicDir: String = FileHelper.getSoundResDir().absolutePath + "/musics"

        /**
         * Built as soon as the companion is first used, so that constructor (and
         * MediaPlayer.create) runs then; inst() returns whatever instance currently holds.
         */
        var instance =
            MusicComponent()

        fun inst(): MusicComponent = instance
    }

    /**
     * MediaPlayer.create returns null when it fails, which is why every use goes through ?. and
     * stop checks for null first.
     */
    private var player: MediaPlayer? =
        MediaPlayer.create(PresentationApp.getInstance().application, R.raw.app_theme_music)
    private var soundService: XSoundService = XSoundService()
    /**
     * Names relative to musicDir that are loaded one by one after extraction; with this single
     * entry the loop loads musicDir/normal_btn_click.mp3.
     */
    var musicFiles: List<String> = listOf(
        "normal_btn_click.mp3"
    )


    /**
     * soundService.init() runs before loadSoundRes so that sounds load into a ready service;
     * loadSoundRes returns at once and does its work on the IO dispatcher.
     */
    override fun onAttach(context: Context?) {
        soundService.init()
        player?.isLooping = true
        loadSoundRes()
        clearState()
    }


    // Unzips the bundled sounds on first run and loads them into the sound service
    private fun loadSoundRes() {
        CoroutineUtil.onExecuteByIO({
            // Unzip and load only when the directory is missing. On later runs nothing is loaded
            // here, and sounds load on demand through playSound.
            if (!FileHelper.exists(musicDir)) {
                val inputStream = PresentationApp.getInstance().application.assets.open("musics.zip")
                val dest: File = FileHelper.getSoundResDir()
                ZipUtil.unzip(
                    inputStream,
                    dest.absolutePath
                )
                var i = 0
                val count: Int = musicFiles.size
                while (i < count) {
                    soundService.loadSound("$musicDir/${musicFiles[i]}")
                    i++
                }
            }
        })
    }

    /**
     * Takes the full path of an effect and does nothing when the isOpenBtnMusic flag is false; on
     * a -1 result this call stays silent and only starts loading.
     */
    fun playSound(path: String) {
        if (!L.getPreferenceComponent().isOpenBtnMusic) {
            return
        }
        val id = soundService.playSound(path)
        // -1: the sound is not loaded yet
        if (id == -1) {
            loadSoundFile(path)
        }
    }

    /**
     * A file already on disk loads on the calling thread; otherwise the whole archive is extracted
     * again on IO and every musicFiles entry is loaded, so path gets loaded only if it is one of
     * them.
     */
    private fun loadSoundFile(path: String) {
        if (FileHelper.exists(path)) {
            soundService.loadSound(path)
        } else {
            CoroutineUtil.onExecuteByIO({
                val inputStream = PresentationApp.getInstance().application.assets.open("musics.zip")
                val dest: File = FileHelper.getSoundResDir()
                ZipUtil.unzip(
                    inputStream,
                    dest.absolutePath
                )
                var i = 0
                val count: Int = musicFiles.size
                while (i < count) {
                    soundService.loadSound("$musicDir/${musicFiles[i]}")
                    i++
                }
            })
        }
    }


    private fun clearState() {

    }

    /**
     * Pausing keeps the playback position, so a later play() continues from there.
     */
    fun pause() {
        if (player?.isPlaying == true) {
            player?.pause()
        }
    }

    private fun pauseSoundService() {
        soundService.pause()
    }

    private fun resumeSoundService() {
        soundService.resume()
    }

    /**
     * Starts only when isBgMusicEnabled is on and the app is not in the background.
     */
    fun play() {
        if (L.getPreferenceComponent().isBgMusicEnabled && !L.getActivityMonitorComponent().isInBackground()) {
            //正在播放不处理
            if (player?.isPlaying == true) {
                return
            }
            player?.start()
        }
    }

    /**
     * Rewinds and pauses instead of calling MediaPlayer.stop(), which would require prepare()
     * before start() could work again; the rewind happens only while playing, and the sound
     * service is paused either way.
     */
    fun stop() {
        if (player == null) {
            return
        }
        if (player?.isPlaying == true) {
            player?.seekTo(0)
            player?.pause()
        }
        pauseSoundService()
    }

    fun pauseAll() {
        pause()
        pauseSoundService()
    }

    /**
     * Goes through play(), so the preference and background checks still decide whether the theme
     * restarts.
     */
    fun resumeAll() {
        play()
        resumeSoundService()
    }


}
