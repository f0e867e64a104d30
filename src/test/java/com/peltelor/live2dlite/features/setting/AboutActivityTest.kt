/*
 * Checks the about screen: the version label, the official QQ entry that copies the group number
 * to the clipboard and shows a toast, and the Weibo entry, which only shows a toast asking to
 * install the app when no Weibo package is installed.
 */
package com.peltelor.live2dlite.features.setting

import android.content.ClipboardManager
import android.view.View
import android.widget.TextView
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class AboutActivityTest : AppTestBase() {

    @Test
    fun showsTheVersionAndCopiesTheQqGroup() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("Version 1.0.3", about.findViewById<TextView>(R.id.tv_current_version).text.toString())

        about.findViewById<View>(R.id.official_qq).performClick()
        // primaryClip is null until something has been copied, so the !! fails the test if the tap
        // copied nothing.
        val clip = about.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("123456789", clip.getItemAt(0).text.toString())
        assertEquals("已复制QQ群号", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun weiboWithoutTheAppAsksToInstallIt() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.findViewById<View>(R.id.official_weibo).performClick()
        // No package was installed in this test, so the entry can only show the install request.
        assertEquals("请先安装微博", ShadowToast.getTextOfLatestToast())
    }
}
