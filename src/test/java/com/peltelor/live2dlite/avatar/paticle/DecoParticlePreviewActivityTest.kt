/*
 * Tests the particle preview screen that opens from the home screen's particle list. Each test
 * logs in a new user on the StubServer, taps a row and builds the preview from the intent that tap
 * starts. The preview helper then readies the texture surface and waits until the engine has been
 * sent the previewed particle, so every test starts with the avatar already wearing it. Engine
 * traffic is read through HuluaEngineStub, and balances are checked both on the server and on
 * screen.
 */
package com.peltelor.live2dlite.avatar.paticle

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.message.presentation.view.dialog.DefaultAlertDialog
import com.mivino.hulua.Message.HuluaEngineStub
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.avatar.UserAvatarConfigMananger
import com.peltelor.live2dlite.features.gold.GoldRechargeActivity
import com.peltelor.live2dlite.loginNewUser
import com.peltelor.live2dlite.openFromHome
import com.peltelor.live2dlite.surfaceReady
import com.peltelor.presentation.components.L
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

class DecoParticlePreviewActivityTest : AppTestBase() {

    /** The particle list from the home screen, a tap on the card of row, the preview it opens with the avatar built. */
    private fun preview(row: Int, particleId: String): ActivityController<DecoParticlePreviewActivity> {
        val list = openFromHome(R.id.btn_pick_particle, ParticleListActivity::class.java)
            .findViewById<RecyclerView>(R.id.recycle_view)
        // Later steps tap position 1 or 2, so waiting for at least three items makes sure both
        // rows exist.
        waitFor { (list.adapter?.itemCount ?: 0) >= 3 }
        // The RecyclerView binds no view holders until it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition returns null and the !! throws. A 1080 by 4000 pixel
        // area leaves room for the first rows.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val intent = nextStarted(20000)
        // The record is cleared after the list and home screen have run, so sentParticle only
        // matches what the preview itself sends.
        HuluaEngineStub.clearSent()
        val controller = Robolectric.buildActivity(DecoParticlePreviewActivity::class.java, intent).setup()
        surfaceReady(controller.get().findViewById(R.id.texture))
        // The surface is ready only because of the call above. The wait ends once a message naming
        // the previewed particle reaches the engine.
        waitFor(30000) { sentParticle(particleId) }
        return controller
    }

    /**
     * Matches engine messages with id 289 whose string, read after two int32 values are skipped,
     * contains /id/. For example, a path with /p302/ matches id p302.
     */
    private fun sentParticle(id: String) = HuluaEngineStub.sentMessages().filter { it.messageId == 289 }
        .any { it.popInt32(); it.popInt32(); it.popString().contains("/$id/") }

    @Test
    fun unlockingSpendsCoinsAndTheSwitchedParticleGoesHome() {
        val uid = server.loginNewUser()
        server.addCoins(uid, 100)
        val preview = preview(1, "p302").get()
        // Waits until the app's balance matches the server's 100 coins, so the buy is judged
        // against the new balance.
        waitFor { L.getUserInfoComponent().userStatus == 100 }
        assertEquals("樱花", preview.findViewById<TextView>(R.id.particle_title).text.toString())

        preview.findViewById<View>(R.id.btn_buy).performClick()
        val confirm = preview.findViewById<TextView>(R.id.btn_confirm)
        // The confirm button only turns visible once the unlock has gone through, so this wait
        // marks the end of the purchase.
        waitFor { confirm.visibility == View.VISIBLE }
        // 100 added and 20 left means the unlock of p302 took 80 coins.
        assertEquals(20, server.coins(uid))
        assertEquals("20", preview.findViewById<TextView>(R.id.tv_gold_num).text.toString())
        assertEquals("更换效果", confirm.text.toString())

        confirm.performClick()
        // Confirming switches the worn particle in the app's singleton config. The server's avatar
        // config is then read back to check that it was saved there as well.
        waitFor(20000) { UserAvatarConfigMananger.inst().curAvatarParticleId == "p302" }
        val config = runBlocking { L.getApiClientComponent().syncResApi.getAvatarConfig().await() }
        assertEquals("p302", config.resultContent!!.particle!!.id)
    }

    @Test
    fun shortOfCoinsOffersTheCoinStore() {
        // No coins are added, so the buy tap cannot be paid. The dialog is read at once, without a
        // wait.
        server.loginNewUser()
        val preview = preview(2, "p303").get()
        preview.findViewById<View>(R.id.btn_buy).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DefaultAlertDialog
        assertEquals("你的元气币不足", dialog.title)
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        // Runs the main looper once so the confirm action is handled before the started activity
        // is read.
        waitFor { true }
        assertEquals(GoldRechargeActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun leavingThePreviewPutsTheWornParticleBack() {
        server.loginNewUser()
        val preview = preview(2, "p303")
        // Cleared after the preview has sent p303, so the check below only sees what stopping the
        // screen sends.
        HuluaEngineStub.clearSent()
        preview.pause().stop()
        // p301 is the particle that row 0 of the list marks as worn for a new user.
        assertTrue(sentParticle("p301"))
    }
}
