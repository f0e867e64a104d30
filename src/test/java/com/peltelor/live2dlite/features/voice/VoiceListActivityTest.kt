/*
 * Drives VoiceListActivity under Robolectric against the test's server. It checks the three seeded
 * voice packs and sample playback with its countdown. It also checks that a recycled row drops the
 * playing state, that the desktop voice switch is persisted, and that a refused list load ends in
 * a toast. Playback timing is predictable because the @Before hook fixes every clip's duration.
 * The tests then advance the main looper's clock by set amounts and read the displayed time.
 */
package com.peltelor.live2dlite.features.voice

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.loginNewUser
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.apistore.ConfigStore
import com.peltelor.presentation.model.response.LTokenBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class VoiceListActivityTest : AppTestBase() {

    /**
     * Runs before each test. MediaInfo(2000, 0) gives every source a 2000 ms duration with no
     * preparation delay, which is why a fresh row shows 00:02.
     */
    @Before
    fun audioPlays() {
        // the samples play through MediaPlayer: every source is a 2 s clip here
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
    }

    /**
     * The adapter is filled asynchronously, so this waits for all three items first. The explicit
     * measure and a 1080x4000 layout then make the RecyclerView bind a view holder for every row.
     * Without them, row() finds no holder and fails on its !!.
     */
    private fun open(): VoiceListActivity {
        val activity = Robolectric.buildActivity(VoiceListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycle_view)
        waitFor { list.adapter?.itemCount == 3 }
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return activity
    }

    /**
     * Throws NullPointerException when position i has no bound holder, so it is only usable after
     * open() or an equivalent layout.
     */
    private fun row(activity: VoiceListActivity, i: Int) =
        activity.findViewById<RecyclerView>(R.id.recycle_view).findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun listShowsTheSeedPacksWithTheirType() {
        // the voice types come with the home screen
        ConfigStore.create().loadVoiceTypeList()
        // The voice types are loaded before the activity opens, so the rows can show their type
        // name; the third row's type is checked below.
        waitFor { ConfigStore.create().voiceTypeList.size == 3 }
        val activity = open()
        val first = row(activity, 0)
        assertEquals("元气少女", first.findViewById<TextView>(R.id.tv_voice_name).text.toString())
        assertEquals("今天也要元气满满哦！", first.findViewById<TextView>(R.id.tv_voice_text).text.toString())
        assertEquals("书生清谈", row(activity, 1).findViewById<TextView>(R.id.tv_voice_name).text.toString())
        assertEquals("御姐音", row(activity, 2).findViewById<TextView>(R.id.tv_type_name).text.toString())
    }

    @Test
    fun aSamplePlaysAndItsTimeCountsDown() {
        val activity = open()
        val first = row(activity, 0)
        val time = first.findViewById<TextView>(R.id.tv_voice_total_time)
        assertEquals("00:02", time.text.toString())
        // A click starts the sample and marks the control as activated.
        first.findViewById<ImageView>(R.id.iv_play_control).performClick()
        assertTrue(first.findViewById<ImageView>(R.id.iv_play_control).isActivated)
        // Advancing the looper 1100 ms moves the clip past one second, so the countdown drops from
        // 00:02 to 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals("00:01", time.text.toString())
    }

    @Test
    fun aSamplePlayedToItsEndPlaysAgainFromItsStart() {
        val activity = open()
        val first = row(activity, 0)
        val control = first.findViewById<ImageView>(R.id.iv_play_control)
        control.performClick()
        // the 2 s clip plays to its end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        // 2500 ms is longer than the 2000 ms clip, so completion has been reached and the control
        // is no longer activated.
        assertFalse(control.isActivated)
        control.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // Had the second click resumed at the end rather than the start, there would be no second
        // left to count down to 00:01.
        assertEquals("00:01", first.findViewById<TextView>(R.id.tv_voice_total_time).text.toString())
    }

    @Test
    fun aRowReusedForAnotherPackNoLongerShowsThePlayingOne() {
        // Built without open(), so the list is resized below to fit a single row.
        val activity = Robolectric.buildActivity(VoiceListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycle_view)
        waitFor { list.adapter?.itemCount == 3 }
        val playing = list.findViewHolderForAdapterPosition(0)!!
        playing.itemView.findViewById<ImageView>(R.id.iv_play_control).performClick()
        // Runs the pending main-looper work so playback has really started before the row is
        // scrolled away.
        shadowOf(Looper.getMainLooper()).idle()
        // one row high and with no view cache: a row scrolled away is reused at once, as in a long list
        list.setItemViewCacheSize(0)
        list.measure(0, 0)
        // A 1 px tall frame shows one row at a time, and scrolling 4000 px moves past the other
        // two rows.
        list.layout(0, 0, 1080, 1)
        list.scrollBy(0, 4000)
        // The same holder object now sits at position 2, which proves position 0's holder was
        // rebound to the third pack.
        assertSame(playing, list.findViewHolderForAdapterPosition(2))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertFalse(playing.itemView.findViewById<ImageView>(R.id.iv_play_control).isActivated)
        // After a tick of the first pack's countdown, the rebound row must still show its own idle
        // 00:02 and an inactive control.
        assertEquals("00:02", playing.itemView.findViewById<TextView>(R.id.tv_voice_total_time).text.toString())
    }

    @Test
    fun desktopVoiceSwitchIsKept() {
        val activity = open()
        val switch = activity.findViewById<SwitchCompat>(R.id.bg_voice_switch)
        val before = switch.isChecked
        switch.performClick()
        // One click flips the stored desktop-voice value and raises the update flag.
        assertEquals(!before, L.getPreferenceComponent().isVoiceSwitchOnDesktop())
        assertTrue(L.getPreferenceComponent().isVoiceSwitchOnDesktopUpdate())
        switch.performClick()
        // A second click restores the original value, and the update flag reads false again.
        assertFalse(L.getPreferenceComponent().isVoiceSwitchOnDesktopUpdate())
    }

    @Test
    fun aFailedLoadToastsLoadFail() {
        // a login whose token has expired: the server refuses the list
        server.loginNewUser()
        // Overwrites the logged-in user's saved token, so the list request is refused.
        ConfigStore.create().saveToken(LTokenBean(0, "expired"))
        Robolectric.buildActivity(VoiceListActivity::class.java).setup().get()
        // The toast is posted asynchronously, so the test polls until one exists before comparing
        // its text.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("加载失败，请稍后重试", ShadowToast.getTextOfLatestToast())
    }
}
