/*
 * Robolectric tests for GoldRechargeActivity against the test base's server. They cover the
 * package list and balance, an order that stays unpaid until the server marks it paid, a cancelled
 * payment, a one-time coupon, the one-time new user gift, and showing the loading dialog again. A
 * payment result enters through WXPayEntryActivity, which finishes and starts
 * GoldRechargeActivity. The tests pass that intent to the running activity with newIntent, which
 * leads to SyncRechargeDialog or a result dialog. secondsUntil advances the main looper clock one
 * second at a time so the sync dialog's polling can run.
 */
package com.peltelor.live2dlite.features.gold

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.loginNewUser
import com.peltelor.live2dlite.wxapi.WXPayEntryActivity
import com.peltelor.live2dlite.wxapi.weChatPayResult
import com.peltelor.presentation.model.apistore.ConfigStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class GoldRechargeActivityTest : AppTestBase() {

    /**
     * Returns only once the three seed tiles are attached, so callers can click a tile by index
     * and pass new intents to the controller.
     */
    private fun open(): ActivityController<GoldRechargeActivity> {
        val store = Robolectric.buildActivity(GoldRechargeActivity::class.java).setup()
        waitFor { store.get().findViewById<RecyclerView>(R.id.recycle_view).childCount == 3 }
        return store
    }

    /**
     * Collects every TextView's text depth first in child order. For a tile this gives amount,
     * bonus, price.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Lets the clock run a second at a time (the sync dialog polls once a second). */
    private fun secondsUntil(condition: () -> Boolean) {
        // At most 30 rounds, about 30 seconds of looper time, before the final assert fails the
        // test.
        repeat(30) {
            if (condition()) return
            // Moving the main looper clock by one second lets the dialog's next poll fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // An always-true waitFor, then 150 ms of real sleep, gives work started by the poll
            // time to finish before the condition is checked again.
            waitFor(2000) { true }
            Thread.sleep(150)
        }
        assertTrue(condition())
    }

    @Test
    fun theStoreListsTheSeedPackagesAndTheBalance() {
        val uid = server.loginNewUser()
        server.addCoins(uid, 50)
        val store = open().get()
        waitFor { store.findViewById<TextView>(R.id.tv_my_gold).text.toString() == "50" }
        val tiles = store.findViewById<RecyclerView>(R.id.recycle_view)
        // The first tile's 60 plus its bonus of 10 is the 70 that a paid first tile credits in the
        // next test.
        assertEquals(listOf("60", "＋额外赠送10", "¥6"), texts(tiles.getChildAt(0)))
        assertEquals(listOf("980", "＋额外赠送200", "¥98"), texts(tiles.getChildAt(2)))
    }

    @Test
    fun aPurchaseStaysUnpaidUntilPaidThenTheResultShowsTheCoins() {
        val uid = server.loginNewUser()
        val controller = open()
        val store = controller.get()
        // Clicking a tile creates an order. orderBean is set once the server answers, which the
        // wait below relies on.
        store.findViewById<RecyclerView>(R.id.recycle_view).getChildAt(0).findViewById<View>(R.id.item_rlt).performClick()
        waitFor { store.orderBean != null }
        val tradeNo = store.orderBean!!.tradeNo!!
        // The same status 1 is seen again after the failed sync below, so it marks an order not
        // yet paid.
        assertEquals(1, server.orderStatus(tradeNo))
        // no WeChat on this device: the payment is not launched
        waitFor { ShadowToast.getTextOfLatestToast() == "支付失败" }

        // WeChat's word that the payment went through: the store asks the server, which has no payment
        val payEntry = Robolectric.buildActivity(WXPayEntryActivity::class.java, weChatPayResult(0, "app data")).setup().get()
        assertTrue(payEntry.isFinishing)
        val back = shadowOf(payEntry).nextStartedActivity
        assertEquals(GoldRechargeActivity::class.java.name, back.component!!.className)
        // newIntent hands the started intent to the store already running, as returning from
        // payment would, and the sync dialog opens from it.
        controller.newIntent(back)
        val sync = ShadowDialog.getLatestDialog() as SyncRechargeDialog
        // The retry and notice views show once polling gives up with the order unpaid. Status 1
        // and a balance of 0 confirm nothing was credited.
        secondsUntil { sync.findViewById<View>(R.id.tv_retry).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, sync.findViewById<View>(R.id.iv_notify).visibility)
        assertEquals(1, server.orderStatus(tradeNo))
        assertEquals(0, server.coins(uid))

        // After markPaid, retry polls again and ends in the result dialog, crediting 60 plus the
        // 10 bonus, which is 70.
        server.markPaid(tradeNo)
        sync.findViewById<View>(R.id.tv_retry).performClick()
        secondsUntil { ShadowDialog.getLatestDialog() is RechargeResultDialog }
        val result = ShadowDialog.getLatestDialog()
        assertEquals("充值成功", result.findViewById<TextView>(R.id.tv_recharege_result).text.toString())
        assertEquals("＋70元气", result.findViewById<TextView>(R.id.tv_gold_num).text.toString())
        waitFor { store.findViewById<TextView>(R.id.tv_my_gold).text.toString() == "70" }
    }

    @Test
    fun aCancelledPaymentOffersToPayAgain() {
        server.loginNewUser()
        val controller = open()
        controller.get().findViewById<RecyclerView>(R.id.recycle_view).getChildAt(1).findViewById<View>(R.id.item_rlt).performClick()
        waitFor { controller.get().orderBean != null }
        // With -2 the result dialog shows the failure and offers to pay again, with no sync dialog
        // in between.
        val payEntry = Robolectric.buildActivity(WXPayEntryActivity::class.java, weChatPayResult(-2, "app data")).setup().get()
        controller.newIntent(shadowOf(payEntry).nextStartedActivity)
        val result = ShadowDialog.getLatestDialog()
        assertEquals("充值失败", result.findViewById<TextView>(R.id.tv_recharege_result).text.toString())
        assertEquals("重新支付", result.findViewById<TextView>(R.id.tv_enter).text.toString())
    }

    @Test
    fun aCouponCodeWorksOnce() {
        val uid = server.loginNewUser()
        val store = open().get()
        // redeem opens the coupon dialog, types the same code, commits, and returns that dialog so
        // the caller can see whether it stayed open.
        fun redeem(): Dialog {
            store.findViewById<View>(R.id.input_coupon).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.edit_code).setText("YQ888")
            dialog.findViewById<View>(R.id.btn_commit).performClick()
            return dialog
        }
        val first = redeem()
        // A valid code closes the dialog and takes the balance from 0 to 88.
        waitFor { !first.isShowing }
        waitFor { store.findViewById<TextView>(R.id.tv_my_gold).text.toString() == "88" }

        val second = redeem()
        waitFor { ShadowToast.getTextOfLatestToast() == "兑换码已被使用" }
        // The reused code leaves the dialog open with the error toast, and the server balance is
        // still 88.
        assertTrue(second.isShowing)
        assertEquals(88, server.coins(uid))
    }

    @Test
    fun theNewUserGiftIsClaimedOnce() {
        val uid = server.loginNewUser()
        // the home screen asks for the gift's state
        var asked = false
        // The callback flag makes this query finish before the store is built.
        ConfigStore.create().queryOfficialGift(2) { asked = true }
        waitFor { asked }
        val store = open().get()
        val entry = store.findViewById<View>(R.id.rlt_new_user_gift)
        waitFor { entry.visibility == View.VISIBLE }
        entry.performClick()
        val gift = ShadowDialog.getLatestDialog() as NewUserGiftDialog
        assertEquals("点击领取", gift.findViewById<TextView>(R.id.btn_get_gift).text.toString())
        gift.findViewById<View>(R.id.btn_get_gift).performClick()
        waitFor { !gift.isShowing }
        // Claiming credits 100 coins on the server, and the entry then hides because the gift is
        // taken.
        assertEquals(100, server.coins(uid))
        waitFor { entry.visibility == View.GONE }
    }

    @Test
    fun theLoadingViewLeftWithBackShowsAgainOnTheNextTap() {
        server.loginNewUser()
        val store = open().get()
        val tile = { store.findViewById<RecyclerView>(R.id.recycle_view).getChildAt(0).findViewById<View>(R.id.item_rlt) }
        tile().performClick()
        // loadDialog is read right after the click without waiting, so the click shows it on the
        // spot.
        val loading = store.loadDialog!!
        // Back closes the loading dialog while the order request is still running.
        loading.onBackPressed()
        // the close animation plays out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Both must hold together: the dialog is closed and the order has come back.
        waitFor { !loading.isShowing && store.orderBean != null }

        tile().performClick()
        // The same dialog object shows again, and its content view mDialogView must be visible, so
        // content hidden by the close animation comes back on the next show.
        assertTrue(loading.isShowing)
        assertEquals(View.VISIBLE, loading.mDialogView.visibility)
    }
}
