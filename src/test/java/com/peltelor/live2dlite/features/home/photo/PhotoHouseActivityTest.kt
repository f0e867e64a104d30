package com.peltelor.live2dlite.features.home.photo

import android.graphics.SurfaceTexture
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mivino.hulua.Message.HuluaEngineStub
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.avatar.hulua.Live2dTextureView
import com.peltelor.live2dlite.features.share.ShareImgActivity
import com.peltelor.live2dlite.loginNewUser
import com.peltelor.live2dlite.openFromHome
import com.peltelor.live2dlite.surfaceReady
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.io.File

class PhotoHouseActivityTest : AppTestBase() {

    /** The photo house from the home screen, its avatar built: the pose strip filled. */
    private fun open(): PhotoHouseActivity {
        server.loginNewUser()
        return built(openFromHome(R.id.btn_photo_house, PhotoHouseActivity::class.java))
    }

    private fun built(house: PhotoHouseActivity): PhotoHouseActivity {
        surfaceReady(house.findViewById(R.id.texture))
        val strip = house.findViewById<RecyclerView>(R.id.recycle_view)
        waitFor(30000) { strip.adapter?.itemCount == 3 }
        strip.measure(0, 0)
        strip.layout(0, 0, 1080, 200)
        return house
    }

    /** Shoots, and opens the share page the photo house starts. */
    private fun shoot(house: PhotoHouseActivity): ShareImgActivity {
        // what the system does for a shown TextureView: its SurfaceTexture, from which the shot is read
        house.findViewById<Live2dTextureView>(R.id.texture).setSurfaceTexture(SurfaceTexture(0))
        house.findViewById<View>(R.id.shoot).performClick()
        val intent = nextStarted()
        assertEquals(ShareImgActivity::class.java.name, intent.component!!.className)
        val png = File(intent.getStringExtra(ShareImgActivity.EX_IMG_URL)!!)
        assertTrue(png.name.startsWith("live2d_img_") && png.name.endsWith(".png") && png.length() > 0)

        val share = Robolectric.buildActivity(ShareImgActivity::class.java, intent).setup().get()
        assertFalse(share.isFinishing)
        assertEquals(png.absolutePath, share.path)
        return share
    }

    private fun sentPose() = HuluaEngineStub.sentMessages().filter { it.messageId == 278 }
        .map { it.popInt32(); it.popString().substringAfterLast('/') }

    @Test
    fun theStripChoosesEveryPose() {
        val strip = open().findViewById<RecyclerView>(R.id.recycle_view)
        // "无" first, then the suit's poses; the last one too
        for ((tab, pose) in linkedMapOf(1 to "smile.exp3.json", 2 to "shy.exp3.json", 0 to "reset.exp3.json")) {
            HuluaEngineStub.clearSent()
            strip.findViewHolderForAdapterPosition(tab)!!.itemView.performClick()
            assertEquals(listOf(pose), sentPose())
        }
    }

    @Test
    fun shootingShowsThePngOnTheSharePageAndRetakeShootsAgain() {
        val share = shoot(open())
        // 再拍一张: the shot is deleted and a new photo house builds the same avatar
        share.findViewById<View>(R.id.tv_save).performClick()
        assertFalse(File(share.path).exists())
        assertTrue(share.isFinishing)
        val retake = Robolectric.buildActivity(PhotoHouseActivity::class.java, nextStarted()).setup().get()
        assertFalse(retake.isFinishing)
        shoot(built(retake))
    }
}
