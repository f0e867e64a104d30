package com.peltelor.live2dlite.features.message

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.presentation.feature.message.IMNotifyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SysNotifyActivityTest : AppTestBase() {

    private fun row(list: RecyclerView, title: String): View {
        for (i in 0 until list.childCount) {
            val child = list.getChildAt(i)
            if (child.findViewById<TextView>(R.id.tv_content)?.text?.toString() == title) return child
        }
        throw AssertionError("no row $title")
    }

    @Test
    fun listsTheNoticesAndOpeningOneMarksItRead() {
        val activity = Robolectric.buildActivity(SysNotifyActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.notice_list)
        // the system notices of the seed, newest first
        waitFor { list.childCount >= 2 && list.getChildAt(1).findViewById<TextView>(R.id.tv_content) != null }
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
}
