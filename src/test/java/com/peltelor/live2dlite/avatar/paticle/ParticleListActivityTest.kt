/*
 * Tests the particle list screen, reached from the home screen with a newly logged-in user. It
 * covers the three seed particles, paging with a footer row, and wearing a bought particle. rows()
 * opens the screen, waits for at least three adapter items and lays the list out, so the first
 * three rows have view holders. The last test buys on the server through the store's unlock
 * request before opening the list. It then checks that the choice reaches the app's avatar config,
 * the engine and the server.
 */
package com.peltelor.live2dlite.avatar.paticle

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivino.hulua.Message.HuluaEngineStub
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.avatar.UserAvatarConfigMananger
import com.peltelor.live2dlite.loginNewUser
import com.peltelor.live2dlite.model.stores.GoodsStore
import com.peltelor.live2dlite.model.stores.goodsStoreUnLockParticleRequest
import com.peltelor.live2dlite.openFromHome
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.apistore.ConfigStore
import com.peltelor.presentation.model.response.LTokenBean
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ParticleListActivityTest : AppTestBase() {

    private fun rows(): List<View> {
        val activity = openFromHome(R.id.btn_pick_particle, ParticleListActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.recycle_view)
        waitFor { (list.adapter?.itemCount ?: 0) >= 3 }
        // Without measure and layout the list binds no view holders, and the !! below would throw.
        // A height of 4000 pixels leaves room for all three rows.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return (0..2).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listShowsTheSeedParticlesWithTheWornOneMarked() {
        server.loginNewUser()
        val rows = rows()
        assertEquals(listOf("星光", "樱花", "雷电"), rows.map { it.text(R.id.particle_title) })
        // Row 0 is the particle the user wears, so it shows the current marker and hides its pick
        // button. Row 1 is not owned and shows the pick button with its viewing text.
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.tv_cur_particle).visibility)
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.tv_pick_particle).visibility)
        assertEquals("查看", rows[1].text(R.id.tv_pick_particle))
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.tv_cur_particle).visibility)
    }

    @Test
    fun aRefusedLaterPageShowsLoadFailedInTheFooter() {
        server.loginNewUser()
        // the store keeps the last list it got, which the screen shows until its own first page replaces it
        GoodsStore.create().particleList.clear()
        val activity = openFromHome(R.id.btn_pick_particle, ParticleListActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.recycle_view)
        waitFor { (list.adapter?.itemCount ?: 0) >= 3 }
        list.measure(0, 0)
        // A height of 1 pixel keeps the footer out of layout. Only the scroll below brings the
        // list's end into view and so asks for the next page.
        list.layout(0, 0, 1080, 1)
        // the login expires: the server refuses the next page
        val token = L.getPreferenceComponent().refreshToken
        // A token the server refuses replaces the saved one. The real refresh token is kept so it
        // can be put back later.
        ConfigStore.create().saveToken(LTokenBean(0, "expired"))
        list.scrollBy(0, 4000)
        // After the scroll, the footer is the last adapter position. Its state text changes once
        // the refused request returns.
        val footer = list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView
        waitFor(10000) { footer.findViewById<TextView>(R.id.state_text).text.toString() == "加载失败" }

        // logged in again, the next scroll to the bottom asks for page 2 again (the seed has one page: no more)
        ConfigStore.create().saveToken(LTokenBean(0, token))
        // Scrolling away and back to the end asks again for the page that failed.
        list.scrollBy(0, -4000)
        list.scrollBy(0, 4000)
        val loading = GoodsStore.create().particleLoadingData
        // Page is still 2: the failed request did not advance it, and the retried page 2 comes
        // back with no more items.
        waitFor(10000) { loading.value!!.isNoMore() }
        assertEquals(2, loading.value!!.page)
    }

    @Test
    fun useOfABoughtParticleSavesItAndTheHomeScreenWearsIt() {
        val uid = server.loginNewUser()
        server.addCoins(uid, 80)
        // Unlocks p302 directly through the store's request, paid from the 80 added coins. The
        // list therefore opens with that row already owned, and its pick button shows the use
        // text.
        runBlocking { goodsStoreUnLockParticleRequest("p302", 1) }
        val sakura = rows()[1]
        assertEquals("使用", sakura.text(R.id.tv_pick_particle))

        // Cleared so the check below only sees messages sent after the tap.
        HuluaEngineStub.clearSent()
        sakura.findViewById<View>(R.id.tv_pick_particle).performClick()
        // Waits on the saved config. The current particle id, the engine message and the server's
        // copy are then checked against it.
        waitFor(20000) { UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.id == "p302" }
        assertEquals("p302", UserAvatarConfigMananger.inst().curAvatarParticleId)
        assertTrue(HuluaEngineStub.sentMessages().any { it.messageId == 289 })
        val config = runBlocking { L.getApiClientComponent().syncResApi.getAvatarConfig().await() }
        assertEquals("p302", config.resultContent!!.particle!!.id)
    }
}
