/*
 * Tests buying suits on the suit preview screen against the StubServer. userWith logs in a new
 * user, adds coins on the server and loads them into the app, so screen and server start from the
 * same balance. preview builds the screen from the suit bean the server lists for that id. Each
 * purchase is checked on screen, in the server's balance and through owns, which reads the unlock
 * flag from the same suit page.
 */
package com.peltelor.live2dlite.features.decor

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.message.presentation.view.dialog.DefaultAlertDialog
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.loginNewUser
import com.peltelor.live2dlite.model.stores.HomeStore
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.response.LUserAvatarModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class DecoSuitPreviewActivityTest : AppTestBase() {

    /** A user with coins on the server and, as the home screen loads it, in the app. */
    private fun userWith(coins: Int): String {
        val uid = server.loginNewUser()
        server.addCoins(uid, coins)
        HomeStore.create().loadVirtualCoin()
        // The wait expects the app's balance to equal coins, so a new user starts with none.
        waitFor { L.getUserInfoComponent().userStatus == coins }
        return uid
    }

    /**
     * Looks the suit up in the first page of 20. first() throws if the id is not on that page.
     */
    private fun suit(id: String): LUserAvatarModel =
        runBlocking { L.getApiClientComponent().goodsApi.getSuitSetPage(L.getUid(), 1, 20).await() }
            .resultContent!!.list!!.first { it.id == id }

    private fun owns(id: String) =
        runBlocking { L.getApiClientComponent().goodsApi.getSuitSetPage(L.getUid(), 1, 20).await() }
            .resultContent!!.userMap[id]!!.isUnlocked == 1

    private fun preview(id: String) = Robolectric.buildActivity(DecoSuitPreviewActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), DecoSuitPreviewActivity::class.java).putExtra("ext_suit_bean", suit(id))
    ).setup().get()

    private fun text(page: DecoSuitPreviewActivity, id: Int) = page.findViewById<TextView>(id).text.toString()

    @Test
    fun enoughCoinsUnlockTheSuitAndLowerTheBalance() {
        val uid = userWith(100)
        val page = preview("m102")
        assertEquals("100", text(page, R.id.tv_gold_num))
        page.findViewById<View>(R.id.btn_buy).performClick()
        waitFor { page.findViewById<View>(R.id.btn_confirm).visibility == View.VISIBLE }
        assertEquals("更换形象", text(page, R.id.btn_confirm))
        // 100 minus 40 left means m102 costs 60.
        assertEquals(40, server.coins(uid))
        assertEquals("40", text(page, R.id.tv_gold_num))
        assertTrue(owns("m102"))
    }

    @Test
    fun tooFewCoinsSaySoAndUnlockNothing() {
        val uid = userWith(100)
        val page = preview("m201")
        page.findViewById<View>(R.id.btn_buy).performClick()
        // Read without a wait: with 100 coins in the app, the shortfall for m201 is found on the
        // tap itself.
        val short = ShadowDialog.getLatestDialog() as DefaultAlertDialog
        assertEquals("你的元气币不足", short.title)

        // the server has the last word when the app's balance is behind
        server.addCoins(uid, -60)
        val other = preview("m102")
        other.findViewById<View>(R.id.btn_buy).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "元气币不足，还差20个" }
        assertEquals(40, server.coins(uid))
        // Neither suit is unlocked, and the balance stays at 40.
        assertTrue(!owns("m102") && !owns("m201"))
    }

    @Test
    fun aVideoWithoutItsRewardUnlocksNothing() {
        userWith(0)
        val page = preview("m302")
        // With no coins, the m302 button offers the video unlock. No reward arrives, so the click
        // ends in the failure toast and the button keeps its text.
        assertEquals("观看视频解锁", text(page, R.id.btn_confirm))
        page.findViewById<View>(R.id.btn_confirm).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "解锁装扮失败" }
        assertEquals("观看视频解锁", text(page, R.id.btn_confirm))
        assertTrue(!owns("m302"))
    }

    @Test
    fun aLuckySuitOffersItsGiftToShare() {
        userWith(300)
        val page = preview("m202")
        page.findViewById<View>(R.id.btn_buy).performClick()
        // 300 coins pay for m202, and the gift dialog it opens carries the suit's name.
        waitFor { ShadowDialog.getLatestDialog() is LuckyGiftDialog }
        assertEquals("霓裳仙子", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.suit_name).text.toString())
    }

    @Test
    fun aOneStarSuitPreviewsWithoutAStar() {
        userWith(0)
        val page = preview("m101")
        assertEquals("夏日校服", text(page, R.id.suit_title))
        // A one-star suit leaves the star image without a drawable.
        assertEquals(null, page.findViewById<android.widget.ImageView>(R.id.star_level).drawable)
    }
}
