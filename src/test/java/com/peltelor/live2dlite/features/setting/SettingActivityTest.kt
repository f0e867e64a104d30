/*
 * Covers three paths on the settings screen: the user agreement opens in the web activity with its
 * URL and title, a confirmed logout toasts and closes the screen, and eight quick taps on the
 * title open the debug tools. Each test builds its own screen through open.
 */
package com.peltelor.live2dlite.features.setting

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.cordova.XNormalWebActivity
import com.peltelor.live2dlite.features.debugtools.DebugToolsActivity
import com.peltelor.live2dlite.loginNewUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SettingActivityTest : AppTestBase() {

    /**
     * Builds a fresh settings activity through its full setup lifecycle on each call.
     */
    private fun open() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    @Test
    fun userAgreementOpensInTheWebPage() {
        val setting = open()
        setting.findViewById<View>(R.id.user_protocal).performClick()
        val intent = shadowOf(setting).nextStartedActivity
        assertEquals(XNormalWebActivity::class.java.name, intent.component!!.className)

        // The web activity is built from the exact intent the settings screen started, so that
        // intent's extras decide the URL loaded and the title shown.
        val web = Robolectric.buildActivity(XNormalWebActivity::class.java, intent).setup().get()
        val page = web.findViewById<WebView>(R.id.cordovaWebView)
        assertEquals("https://www.site.example/user_agreement.html", shadowOf(page).lastLoadedUrl)
        assertEquals("元音用户协议", web.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun logoutAfterConfirmingClosesTheScreen() {
        // A user is logged in first, so there is a session for logout to end.
        server.loginNewUser()
        val setting = open()
        setting.findViewById<View>(R.id.logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "已退出登陆" }
        assertTrue(setting.isFinishing)
    }

    @Test
    fun eightQuickTapsOnTheTitleOpenTheDebugTools() {
        val setting = open()
        val title = setting.findViewById<View>(R.id.tv_title)
        title.performClick()
        // The 600 ms pause is longer than the gap between taps that the screen accepts. The count
        // therefore restarts: the next tap counts 1, the seven repeats bring it to 7 (nothing is
        // started), and the final tap makes 8.
        Thread.sleep(600)
        // a slow tap starts the count again, it does not end it
        repeat(7) { title.performClick() }
        assertNull(shadowOf(setting).nextStartedActivity)
        title.performClick()
        assertEquals(DebugToolsActivity::class.java.name, shadowOf(setting).nextStartedActivity.component!!.className)
    }
}
