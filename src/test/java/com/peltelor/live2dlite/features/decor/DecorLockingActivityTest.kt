/*
 * Robolectric tests for DecorLockingActivity, the list of locked suits. Each test logs a fresh
 * phone or user into the test base's server, builds the activity, and waits on the attached rows
 * read through titles. The first test earns a free activation by accepting a friend's invite,
 * spends it, and checks the server's owned-suit map. The second test fails a next-page load by
 * switching the shadowed network off, then restores the network and watches GoodsStore's loading
 * data retry that page. The third test checks the top decoration on the first row of the grid.
 */
package com.peltelor.live2dlite.features.decor

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.login
import com.peltelor.live2dlite.loginNewUser
import com.peltelor.live2dlite.model.stores.GoodsStore
import com.peltelor.live2dlite.newPhone
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.apistore.ConfigStore
import com.peltelor.presentation.utils.ViewUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

class DecorLockingActivityTest : AppTestBase() {

    /**
     * Reads only the rows attached as children, not the whole adapter. Rows without a
     * lock_suit_title are dropped by mapNotNull, so the sizes waited on count suit rows only.
     */
    private fun titles(list: RecyclerView) = (0 until list.childCount).mapNotNull {
        list.getChildAt(it).findViewById<TextView>(R.id.lock_suit_title)?.text?.toString()
    }

    @Test
    fun anInvitedUserActivatesOneLockedSuitForFree() {
        // a friend's invite code gives the user one free activation
        server.login(newPhone())
        // The first user's invite code is fetched synchronously with runBlocking. The !! fails the
        // test at once if the response carries no content.
        val friendsCode = runBlocking { L.getApiClientComponent().userApi.myInviteCode().await() }.resultContent!!.inviteCode
        // A second new phone becomes the current user, so the code is accepted by someone other
        // than its owner.
        server.login(newPhone())
        var accepted = false
        // acceptInviteFromOther answers through a callback. The flag holds the test until the
        // invite is recorded, before the activity loads.
        ConfigStore.create().acceptInviteFromOther(friendsCode) { accepted = true }
        waitFor { accepted }

        val page = Robolectric.buildActivity(DecorLockingActivity::class.java).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recycle_view)
        // the locked suits of three stars or fewer
        waitFor { titles(list).size == 4 }
        assertEquals(listOf("图书馆学姐", "运动少女", "青衫书生", "星际旅人"), titles(list))

        // Unlocking the first row spends the free activation and removes that row, so 4 titles
        // become 3. The removed row's title is the one named in the toast.
        list.getChildAt(0).findViewById<View>(R.id.unlock).performClick()
        waitFor { titles(list).size == 3 }
        assertEquals("成功解锁\"图书馆学姐\"", ShadowToast.getTextOfLatestToast())
        // Checked on the server, not just in the UI. The userMap from page 1 (size 20) of the
        // user's suits is keyed by suit id, and m102 must have isUnlocked equal to 1.
        val owned = runBlocking { L.getApiClientComponent().goodsApi.getSuitSetPage(L.getUid(), 1, 20).await() }.resultContent!!.userMap
        assertEquals(1, owned["m102"]!!.isUnlocked)

        // the one activation is used up
        list.getChildAt(0).findViewById<View>(R.id.unlock).performClick()
        // The second attempt fails only with a toast, so the wait watches the toast; the row count
        // is then checked to be still 3.
        waitFor { ShadowToast.getTextOfLatestToast() == "没有可用的免费激活次数，邀请好友可获得" }
        assertEquals(3, titles(list).size)
    }

    @Test
    fun aNextPageThatFailedOfflineIsAskedForAgainOnceOnline() {
        server.loginNewUser()
        val page = Robolectric.buildActivity(DecorLockingActivity::class.java).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recycle_view)
        waitFor { titles(list).size == 4 }
        // The assertions below hold only if this is the same loading data the activity's list
        // updates. Its value carries the page asked for and whether that page failed or has no
        // more.
        val loading = GoodsStore.create().decoSuitLockLoadingData

        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The connected network info is kept so it can be restored after the offline step.
        val online = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED))
        // Scrolling far past the end asks for the next page. The assertions follow with no wait,
        // so the failure is already recorded when the scroll returns.
        list.scrollBy(0, 100000)
        assertTrue(loading.value!!.isFail())
        assertEquals(2, loading.value!!.page)

        // back online, the next scroll to the bottom asks for page 2 again (the seed has one page: no more)
        shadowOf(manager).setActiveNetworkInfo(online)
        // Scrolling up and back down makes the list reach its end again, which is what asks for
        // the page once more.
        list.scrollBy(0, -100000)
        list.scrollBy(0, 100000)
        waitFor { loading.value!!.isNoMore() }
        // The page is still 2, which shows that the failed page was asked for again rather than
        // skipped.
        assertEquals(2, loading.value!!.page)
    }

    @Test
    fun bothSuitsOfTheFirstRowAreSpacedFromTheTop() {
        server.login(newPhone())
        val list = Robolectric.buildActivity(DecorLockingActivity::class.java).setup().get()
            .findViewById<RecyclerView>(R.id.recycle_view)
        waitFor { titles(list).size == 4 }
        val grid = list.layoutManager!!
        // Both first-row children must get the same 15 dp top decoration, so the spacing applies
        // to every suit in that row, not only the first.
        assertEquals(listOf(ViewUtils.dp(15f), ViewUtils.dp(15f)), (0..1).map { grid.getTopDecorationHeight(list.getChildAt(it)) })
    }
}
