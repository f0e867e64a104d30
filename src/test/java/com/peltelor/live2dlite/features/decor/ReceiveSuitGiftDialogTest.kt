/*
 * Tests the suit gift flow. A friend unlocks a suit with coins, and the store callback reports
 * whether the result was lucky. A lucky unlock leaves a gift that another user opens through
 * MainActivity.receiveSuitGift. The first receiver sees the suit and has it unlocked on the
 * server. A later receiver gets a toast and no confirm button.
 */
package com.peltelor.live2dlite.features.decor

import android.view.View
import android.widget.TextView
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.general.MainActivity
import com.peltelor.live2dlite.loginNewUser
import com.peltelor.live2dlite.model.stores.GoodsStore
import com.peltelor.presentation.components.L
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ReceiveSuitGiftDialogTest : AppTestBase() {

    /** A friend's gift link, as the home screen opens it. */
    private fun openGift(fromUid: String): ReceiveSuitGiftDialog {
        // The dialog shown before the call is remembered, so the wait ends only on a new
        // ReceiveSuitGiftDialog, not on one left by an earlier openGift in the same test.
        val before = ShadowDialog.getLatestDialog()
        Robolectric.buildActivity(MainActivity::class.java).setup().get().receiveSuitGift(fromUid, "m202")
        waitFor { ShadowDialog.getLatestDialog().let { it is ReceiveSuitGiftDialog && it !== before } }
        return ShadowDialog.getLatestDialog() as ReceiveSuitGiftDialog
    }

    @Test
    fun aGiftLinkOpensTheSuitsGiftWhichIsReceivedOnce() {
        // a friend's coin unlock of a lucky suit leaves a gift to pass on
        val friend = server.loginNewUser()
        // 300 coins are added so the coin unlock below can be paid. The lucky flag is read from
        // the callback's result map under "lucky".
        server.addCoins(friend, 300)
        var lucky: Any? = null
        GoodsStore.create().unLockSuitAlbum("m202", 1, "霓裳仙子") { lucky = it["lucky"] }
        waitFor { lucky != null }
        assertEquals(true, lucky)

        server.loginNewUser()
        val gift = openGift(friend)
        assertEquals("霓裳仙子", gift.findViewById<TextView>(R.id.suit_name)!!.text.toString())
        // Waiting for the confirm button first means the title is read after the dialog has
        // updated from the receive call.
        waitFor { gift.findViewById<View>(R.id.btn_confirm)!!.visibility == View.VISIBLE }
        assertEquals("恭喜你已免费获得套装", gift.findViewById<TextView>(R.id.title)!!.text.toString())
        // Ownership is confirmed on the server: m202 must be unlocked for the receiver, not only
        // shown as received.
        val owned = runBlocking { L.getApiClientComponent().goodsApi.getSuitSetPage(L.getUid(), 1, 20).await() }.resultContent!!.userMap
        assertEquals(1, owned["m202"]!!.isUnlocked)

        // the gift is gone for the next one
        server.loginNewUser()
        // openGift is called again with the same friend. Because it compares identity with the
        // previous dialog, it returns only the newly opened one.
        val late = openGift(friend)
        waitFor { ShadowToast.getTextOfLatestToast() == "礼物不存在或已被领取" }
        assertEquals(View.GONE, late.findViewById<View>(R.id.btn_confirm)!!.visibility)
    }
}
