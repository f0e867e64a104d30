package com.peltelor.live2dlite.features.voice

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.avatar.DownResManager
import com.peltelor.live2dlite.loginNewUser
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.response.LSoundDetailBean
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
    }

    private fun open(packetId: String, name: String): VoiceDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), VoiceDetailActivity::class.java)
            .putExtra("packetId", packetId).putExtra("voiceName", name)
        val activity = Robolectric.buildActivity(VoiceDetailActivity::class.java, intent).setup().get()
        waitFor(20000) { activity.findViewById<View>(R.id.tv_change_voice).visibility == View.VISIBLE }
        val list = activity.findViewById<RecyclerView>(R.id.recycle_view)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 2000)
        return activity
    }

    @Test
    fun packIsDownloadedAndItsLinesPlay() {
        val activity = open("s202", "书生清谈")
        val pack = activity.mSoundBean!!
        val dir = DownResManager.inst().getSoundCompleteDir(pack.id!!, pack.md5!!)
        assertTrue(File(dir, "SoundConfig.json").isFile)

        val list = activity.findViewById<RecyclerView>(R.id.recycle_view)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("闲谈", row.findViewById<TextView>(R.id.tv_voice_name).text.toString())
        row.performClick()
        assertEquals("且听我细细道来。", activity.findViewById<TextView>(R.id.tv_desc).text.toString())
        waitFor { list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.rlt_root).isSelected }
    }

    @Test
    fun applyingThePackSavesItAndPostsItToTheHomeScreen() {
        server.loginNewUser()
        var posted: Any? = null
        L.getEventComponent().getEventSubject("key_switch_deco_sound").addObserver { posted = it }
        val activity = open("s203", "温柔御姐")

        activity.findViewById<View>(R.id.tv_change_voice).performClick()
        waitFor { posted != null }
        assertEquals("s203", (posted as LSoundDetailBean).id)
        assertEquals("声音设置成功～", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(activity.isFinishing)
        val config = runBlocking { L.getApiClientComponent().syncResApi.getAvatarConfig().await() }
        assertEquals("s203", config.resultContent!!.soundPacket!!.id)
    }
}
