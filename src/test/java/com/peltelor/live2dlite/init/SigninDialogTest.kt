/*
 * Exercises SigninDialog with the day's OfficialActionBean from the server. A direct sign-in adds
 * 10 coins and cannot be repeated that day. A watched rewarded video adds 20. Signing in from the
 * home screen keeps the unclaimed new-user gift visible on home and in the recharge screen until
 * the gift itself is claimed. openSignin fetches the bean anew on each call, so a second dialog
 * reflects the server's updated state.
 */
package com.peltelor.live2dlite.init

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.StartAppTest.Companion.launchToHome
import com.peltelor.live2dlite.features.gold.GoldRechargeActivity
import com.peltelor.live2dlite.features.gold.NewUserGiftDialog
import com.peltelor.live2dlite.loginNewUser
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.apistore.ConfigStore
import com.peltelor.presentation.model.response.OfficialActionBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class SigninDialogTest : AppTestBase() {

    /** The home screen's sign-in entry: the day's activity from the server, in its dialog. */
    private fun openSignin(): SigninDialog {
        // getOfficialAction answers through a callback, so the bean stays null until the wait sees
        // it.
        var bean: OfficialActionBean? = null
        ConfigStore.create().getOfficialAction { bean = it }
        waitFor { bean != null }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A plain Activity hosts the dialog, so no home screen is needed for the first two tests.
        return SigninDialog(activity, bean!!).also { it.show() }
    }

    @Test
    fun signingInAddsTheDaysCoinsOnce() {
        val uid = server.loginNewUser()
        val dialog = openSignin()
        // The day's reward is shown as 10.
        assertEquals("元气*10", dialog.findViewById<TextView>(R.id.tv_virtural_coin).text.toString())

        dialog.findViewById<View>(R.id.tv_coin_direct).performClick()
        waitFor { dialog.findViewById<View>(R.id.tv_getted_coin).visibility == View.VISIBLE }
        assertEquals(10, server.coins(uid))
        // Waits until the client-side user info reflects the claim, not just the server's record.
        waitFor { L.getUserInfoComponent().userStatus == 10 }

        // the same day the dialog opens as claimed, with nothing left to claim
        val again = openSignin()
        assertEquals(View.GONE, again.findViewById<View>(R.id.tv_coin_direct).visibility)
        assertEquals("今天已签到，明天再来吧", again.findViewById<TextView>(R.id.tv_tip).text.toString())
    }

    @Test
    fun aWatchedVideoClaimsTheRewardTimesAdTimes() {
        val uid = server.loginNewUser()
        // Makes the rewarded video report the reward as granted.
        TTAdSdk.setRewardGranted(true)
        val dialog = openSignin()
        dialog.findViewById<View>(R.id.tv_coin_ad).performClick()
        waitFor { dialog.findViewById<View>(R.id.tv_getted_coin).visibility == View.VISIBLE }
        // 20 is the day's 10 doubled by the ad path.
        assertEquals(20, server.coins(uid))
    }

    @Test
    fun signingInKeepsTheUnclaimedNewUserGift() {
        server.loginNewUser()
        val home = launchToHome()
        val gift = home.get().findViewById<View>(R.id.iv_new_gift)
        // Both the gift icon and the activity entry must be shown before the entry is clicked.
        waitFor { gift.visibility == View.VISIBLE && home.get().findViewById<View>(R.id.iv_prize_active).visibility == View.VISIBLE }
        home.get().findViewById<View>(R.id.btn_active).performClick()
        val signin = ShadowDialog.getLatestDialog() as SigninDialog
        signin.findViewById<View>(R.id.tv_coin_direct).performClick()
        waitFor { signin.findViewById<View>(R.id.tv_getted_coin).visibility == View.VISIBLE }
        signin.dismiss()
        // Builds a fresh GoldRechargeActivity on each call, so it reads the gift state at that
        // moment.
        fun storeEntry() = Robolectric.buildActivity(GoldRechargeActivity::class.java).setup().get()
            .findViewById<View>(R.id.rlt_new_user_gift).visibility
        // Pausing and resuming makes the home screen refresh its entries after the sign-in.
        home.pause().resume()
        assertEquals(View.VISIBLE, gift.visibility)
        assertEquals(View.VISIBLE, storeEntry())

        gift.performClick()
        val dialog = ShadowDialog.getLatestDialog() as NewUserGiftDialog
        dialog.findViewById<View>(R.id.btn_get_gift).performClick()
        waitFor { !dialog.isShowing }
        // Once the gift is claimed, both entries disappear.
        assertEquals(View.GONE, gift.visibility)
        assertEquals(View.GONE, storeEntry())
    }
}
