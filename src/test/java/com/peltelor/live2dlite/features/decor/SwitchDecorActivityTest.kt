/*
 * Robolectric tests for SwitchDecorActivity, the suit catalogue. rows finds suit rows by their
 * suit_title, names reads their titles without the series prefix, and waitForNames waits until the
 * shown order equals an expected list. The tests cover the star sorts and the series filter chips,
 * the use or view label that follows ownership, and a switch. Using a suit must post on
 * key_switch_deco_suit, close the loading dialog and change the server's avatar config.
 */
package com.peltelor.live2dlite.features.decor

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.loginNewUser
import com.peltelor.live2dlite.model.stores.goodsStoreUnLockSuitAlbumRequest
import com.peltelor.presentation.components.L
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The 3000 dp tall screen lets the RecyclerView attach all seven seed rows as children at once,
 * since rows only ever sees attached children.
 */
@Config(qualifiers = "h3000dp")
class SwitchDecorActivityTest : AppTestBase() {

    /**
     * Children without a suit_title view are left out, so every count here is of suit rows only.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }
        .filter { it.findViewById<View>(R.id.suit_title) != null }

    /** Suit names as shown ("series-name" once the series are known). */
    private fun names(list: RecyclerView) = rows(list).map {
        // substringAfter returns the whole title when it has no '-', so the same expected lists
        // match before and after series load. For example, "古风-青衫书生" becomes "青衫书生".
        it.findViewById<TextView>(R.id.suit_title).text.toString().substringAfter('-')
    }

    private fun waitForNames(list: RecyclerView, vararg expected: String) {
        waitFor { names(list) == expected.toList() }
    }

    @Test
    fun theCatalogueListsTheSeedSuitsInEachSortAndSeries() {
        server.loginNewUser()
        val page = Robolectric.buildActivity(SwitchDecorActivity::class.java).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recycle_view)
        waitForNames(list, "夏日校服", "图书馆学姐", "运动少女", "青衫书生", "霓裳仙子", "机甲少女", "星际旅人")

        page.findViewById<View>(R.id.sort_by_star).performClick()
        // The reverse sort is not the mirror of this one: 星际旅人 and 图书馆学姐 change places, as do 运动少女
        // and 青衫书生. For that reason both orders are given in full.
        waitForNames(list, "机甲少女", "霓裳仙子", "运动少女", "青衫书生", "图书馆学姐", "星际旅人", "夏日校服")
        page.findViewById<View>(R.id.sort_by_star_reverse).performClick()
        waitForNames(list, "夏日校服", "图书馆学姐", "星际旅人", "运动少女", "青衫书生", "霓裳仙子", "机甲少女")

        val chips = list.getChildAt(0).findViewById<LinearLayout>(R.id.ll_suit_filter)
        // Five chips are expected once the series load. chip picks one by its text, and first
        // throws NoSuchElementException if that text is absent.
        waitFor { chips.childCount == 5 }
        fun chip(name: String) = (0 until chips.childCount).map { chips.getChildAt(it) as TextView }.first { it.text == name }
        chip("古风").performClick()
        // A series chip narrows the list to its suits, and 全部 brings back all seven.
        waitForNames(list, "青衫书生", "霓裳仙子")
        chip("热门").performClick()
        waitForNames(list, "夏日校服", "图书馆学姐", "青衫书生", "霓裳仙子")
        chip("全部").performClick()
        waitFor { names(list).size == 7 }
    }

    @Test
    fun lockedSuitsOfferAViewAndOwnedOnesUse() {
        val uid = server.loginNewUser()
        server.addCoins(uid, 60)
        // The unlock is awaited directly with runBlocking, so m102 is owned before the activity
        // loads. The 60 coins are added first for it.
        runBlocking { goodsStoreUnLockSuitAlbumRequest("m102", 1) }
        val page = Robolectric.buildActivity(SwitchDecorActivity::class.java).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recycle_view)
        waitFor { names(list).size == 7 }
        val picks = rows(list).map { it.findViewById<TextView>(R.id.tv_pick_suit).text.toString() }
        // free 夏日校服 and the bought 图书馆学姐 are the user's
        assertEquals(listOf("使用", "使用", "查看", "查看", "查看", "查看", "查看"), picks)
    }

    @Test
    fun useWearsTheSuitOnTheHomeScreen() {
        val uid = server.loginNewUser()
        server.addCoins(uid, 60)
        runBlocking { goodsStoreUnLockSuitAlbumRequest("m102", 1) }
        var switched: Any? = null
        // The observer is registered before the activity exists, so the switch event cannot be
        // posted before anyone listens.
        L.getEventComponent().getEventSubject("key_switch_deco_suit").addObserver { switched = it }

        val page = Robolectric.buildActivity(SwitchDecorActivity::class.java).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.recycle_view)
        waitFor { names(list).size == 7 }
        // Row 1 in the default order is 图书馆学姐, whose id is m102.
        rows(list)[1].findViewById<View>(R.id.tv_pick_suit).performClick()
        // This wait uses 20000, a longer limit than the other waits in these tests.
        waitFor(20000) { switched != null }
        assertTrue(switched.toString().contains("m102"))
        // the loading dialog closes with the switch
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        // The server's avatar config must name m102, so the choice was saved and not only worn on
        // screen.
        val config = runBlocking { L.getApiClientComponent().syncResApi.getAvatarConfig().await() }
        assertEquals("m102", config.resultContent!!.model!!.id)
    }
}
