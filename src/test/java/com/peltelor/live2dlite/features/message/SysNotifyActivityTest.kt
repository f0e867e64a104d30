package com.peltelor.live2dlite.features.message

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.StartAppTest.Companion.launchToHome
import com.peltelor.live2dlite.loginNewUser
import com.peltelor.live2dlite.model.stores.NotifyApiStore
import com.peltelor.presentation.model.apistore.ConfigStore
import com.peltelor.presentation.model.response.NoticeUnread
import com.peltelor.presentation.feature.message.IMNotifyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class SysNotifyActivityTest : AppTestBase() {

    private fun row(list: RecyclerView, title: String): View {
        for (i in 0 until list.childCount) {
            val child = list.getChildAt(i)
            if (child.findViewById<TextView>(R.id.tv_content)?.text?.toString() == title) return child
        }
        throw AssertionError("no row $title")
    }

    /** Opens the screen with the store's list emptied: the store is one for the process and keeps the last
     * list it got, which the screen shows until its own answer replaces it. */
    private fun open(intent: Intent? = null): ActivityController<SysNotifyActivity> {
        NotifyApiStore.create().sysNoticeList.clear()
        return Robolectric.buildActivity(SysNotifyActivity::class.java, intent).setup()
    }

    /** The notice list of the screen, once the server's system notices (two in the seed) are shown. */
    private fun shown(activity: SysNotifyActivity): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.notice_list)
        waitFor { list.childCount >= 2 && list.getChildAt(1).findViewById<TextView>(R.id.tv_content) != null }
        return list
    }

    private fun bubbles(list: RecyclerView) = listOf("新套装上线", "欢迎来到元音").map { row(list, it).findViewById<View>(R.id.little_bubble).visibility }

    @Test
    fun listsTheNoticesAndOpeningOneMarksItRead() {
        val activity = open().get()
        // the system notices of the seed, newest first
        val list = shown(activity)
        assertEquals("新套装上线", list.getChildAt(0).findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals("欢迎来到元音", list.getChildAt(1).findViewById<TextView>(R.id.tv_content).text.toString())

        IMNotifyManager.getUnreadSubject().setCount(2)
        val welcome = row(list, "欢迎来到元音")
        assertEquals(View.VISIBLE, welcome.findViewById<View>(R.id.little_bubble).visibility)
        welcome.performClick()
        assertEquals(View.INVISIBLE, welcome.findViewById<View>(R.id.little_bubble).visibility)
        assertEquals(1, IMNotifyManager.getUnreadSubject().value)
        // a notice without a link opens nothing
        assertNull(shadowOf(activity).nextStartedActivity)

        // a notice with an app link goes to that page
        row(list, "新套装上线").performClick()
        assertEquals(0, IMNotifyManager.getUnreadSubject().value)
        assertEquals("btxglive2dlite://gotopage?name=decor", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun listingTheNoticesClearsTheHomeBadge() {
        server.loginNewUser()
        val home = launchToHome()
        val badge = home.get().findViewById<View>(R.id.little_bubble)
        waitFor { badge.visibility == View.VISIBLE }
        home.get().findViewById<View>(R.id.btn_message).performClick()
        val intent = nextStarted()
        home.pause()
        val notices = open(intent)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), bubbles(shown(notices.get())))
        notices.pause().stop().destroy() // back to home
        home.resume()
        waitFor { badge.visibility == View.GONE }
        var unread: NoticeUnread? = null
        ConfigStore.create().getUnreadNotice { unread = it }
        waitFor { unread != null }
        assertEquals(0, unread!!.systemTotal)

        val again = open().get()
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), bubbles(shown(again)))
    }
}
