/*
 * Checks that the settings switch for background music pauses and resumes the theme track, and
 * that the off choice is stored. The BeforeClass hook runs before any activity is built in this
 * class, so the players created afterwards, including the theme player, are recorded in players.
 * The test finds the theme player by its raw resource id and follows isPlaying across three
 * clicks.
 */
package com.peltelor.live2dlite.features.setting

import android.media.MediaPlayer
import androidx.appcompat.widget.SwitchCompat
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.presentation.components.L
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

class BackgroundMusicTest : AppTestBase() {
    companion object {
        /**
         * Shared by the whole class and filled by the create listener; the test picks the theme
         * player out of it.
         */
        private val players = mutableListOf<MediaPlayer>()

        /** Before the Application builds its music player: audio plays here, and each player is kept in sight. */
        @BeforeClass
        @JvmStatic
        fun audioPlays() {
            // Each player gets a 60 s source, so ShadowMediaPlayer has media info for it and can
            // report it playing.
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
            ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        }
    }

    @Test
    fun theMusicSwitchStopsAndStartsTheThemeMusic() {
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // single fails if the theme track was never created or was created more than once.
        val theme = players.single { shadowOf(it).sourceResId == com.peltelor.presentation.R.raw.app_theme_music }
        val switch = setting.findViewById<SwitchCompat>(R.id.bg_music_switch)
        assertTrue(switch.isChecked)

        // Three clicks go off, on, off, so the stored preference and a freshly built screen must
        // both show off.
        switch.performClick()
        assertFalse(theme.isPlaying)
        switch.performClick()
        assertTrue(theme.isPlaying)
        switch.performClick()
        assertFalse(theme.isPlaying)
        // the choice is kept
        assertFalse(L.getPreferenceComponent().isBgMusicEnabled())
        assertFalse(Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            .findViewById<SwitchCompat>(R.id.bg_music_switch).isChecked)
    }
}
