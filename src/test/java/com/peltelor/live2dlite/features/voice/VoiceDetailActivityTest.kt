/*
 * Tests the voice-pack detail screen against the test server. A pack is downloaded and unpacked
 * and its lines play while the row shows a status animation. A pack picked from the home screen's
 * voice list is applied and saved both locally and on the server. A download the server answers
 * with 404 leaves no unpacked folder. open waits for the apply button to show, taken as the sign
 * the pack has loaded, then measures and lays out the list by hand so rows can be looked up by
 * position.
 */
package com.peltelor.live2dlite.features.voice

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.avatar.DownResManager
import com.peltelor.live2dlite.avatar.UserAvatarConfigMananger
import com.peltelor.live2dlite.loginNewUser
import com.peltelor.live2dlite.openFromHome
import com.peltelor.presentation.components.L
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

class VoiceDetailActivityTest : AppTestBase() {

    @Before
    fun audioPlays() {
        // Each MediaPlayer gets a 500 ms source, so a line plays and then completes once the
        // looper moves past that.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
    }

    private fun open(intent: Intent): VoiceDetailActivity {
        val activity = Robolectric.buildActivity(VoiceDetailActivity::class.java, intent).setup().get()
        // The apply button shows only after the pack has loaded; waiting up to 20 s leaves time
        // for the download.
        waitFor(20000) { activity.findViewById<View>(R.id.tv_change_voice).visibility == View.VISIBLE }
        val list = activity.findViewById<RecyclerView>(R.id.recycle_view)
        // Without a measure and layout, RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null. A 1080×2000 frame binds the rows the test
        // uses.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 2000)
        return activity
    }

    @Test
    fun packIsDownloadedAndItsLinesPlay() {
        val activity = open(Intent(RuntimeEnvironment.getApplication(), VoiceDetailActivity::class.java)
            .putExtra("packetId", "s202").putExtra("voiceName", "书生清谈"))
        val pack = activity.mSoundBean!!
        // The completed folder is keyed by the pack's id and md5; it must hold SoundConfig.json
        // after the download.
        val dir = DownResManager.inst().getSoundCompleteDir(pack.id!!, pack.md5!!)
        assertTrue(File(dir, "SoundConfig.json").isFile)

        val list = activity.findViewById<RecyclerView>(R.id.recycle_view)
        // Position 1 is the row whose name and description the checks below expect.
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("闲谈", row.findViewById<TextView>(R.id.tv_voice_name).text.toString())
        row.performClick()
        assertEquals("且听我细细道来。", activity.findViewById<TextView>(R.id.tv_desc).text.toString())
        val status = { list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_voice_status) }
        // The status icon's background turns into an AnimationDrawable while the line plays.
        waitFor { status().background is AnimationDrawable }
        // the 0.5 s line ends: the player's completion marks the row played
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // 600 ms passes the 500 ms duration, so completion has run and the row must show the
        // static ic_voice_icon_1 again.
        waitFor { shadowOf(status().background).createdFromResId == R.drawable.ic_voice_icon_1 }
    }

    @Test
    fun applyingAPackFromTheHomeScreenSavesItAndTheHomeScreenTakesIt() {
        server.loginNewUser()
        val packs = openFromHome(R.id.btn_pick_voice, VoiceListActivity::class.java)
            .findViewById<RecyclerView>(R.id.recycle_view)
        // The seed has three packs; the 4000 px tall layout binds all three, and position 2 is the
        // third.
        waitFor { packs.adapter?.itemCount == 3 }
        packs.measure(0, 0)
        packs.layout(0, 0, 1080, 4000)
        packs.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The list started the detail screen, and its intent is read from the application's
        // started activities.
        val activity = open(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertEquals("温柔御姐", activity.findViewById<TextView>(R.id.tv_username).text.toString())

        activity.findViewById<View>(R.id.tv_change_voice).performClick()
        // Applying completes asynchronously; the local avatar config must end up holding pack
        // s203.
        waitFor { UserAvatarConfigMananger.inst().userAvatarConfig?.soundPacket?.id == "s203" }
        assertEquals("声音设置成功～", ShadowToast.getTextOfLatestToast())
        // The screen only reads as finishing after the main looper advances 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(activity.isFinishing)
        // Reading the avatar config back from the server shows the choice was stored there as
        // well, not only locally.
        val config = runBlocking { L.getApiClientComponent().syncResApi.getAvatarConfig().await() }
        assertEquals("s203", config.resultContent!!.soundPacket!!.id)
    }

    @Test
    fun aPackTheServerDoesNotHaveIsNotKeptAsDownloaded() {
        val packs = DownResManager.inst()
        var answered = false
        // the server answers 404 with a short page
        packs.downSoundPacket("s299", server.baseUrl() + "/res/sound/s299.zip", "0") { _, _ -> answered = true }
        waitFor { answered }
        // No completed folder may exist, so the 404 page was not kept as a downloaded pack.
        assertFalse(File(packs.getSoundCompleteDir("s299", "0")).exists())
    }
}
