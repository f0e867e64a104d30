/*
 * Drives a share from a panel button through ShareActivity to the platform, each outcome reaching
 * the ShareListener set in listen. WeChat's reply is faked through WXEntryActivity; a missing app
 * shows up as a toast.
 */
package com.peltelor.presentation.components.share

import android.app.Activity
import android.content.pm.PackageInfo
import android.view.View
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.wxapi.WXEntryActivity
import com.peltelor.live2dlite.wxapi.installWeChat
import com.peltelor.live2dlite.wxapi.weChatAnswer
import com.peltelor.presentation.R
import com.peltelor.presentation.components.L
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A web page shared from the share panel: the panel's buttons, ShareActivity and the platform SDKs. */
class ShareDialogTest : AppTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val url = "https://www.site.example/suit?id=7"
    /**
     * Null until the listener fires; JUnit builds a new instance per test, so each test starts at
     * null.
     */
    private var result: String? = null

    @Before
    fun listen() {
        // Set before every test so the outcome lands in this instance's result rather than an
        // earlier test's.
        L.getShareComponent().setListener(object : ShareListener {
            override fun onSuccess(platform: String?) { result = "shared to $platform" }
            override fun onFailure() { result = "failed" }
        })
    }

    /** Opens the panel for the page and taps one platform; returns the ShareActivity it starts, if any. */
    private fun shareTo(button: Int): ActivityController<ShareActivity>? {
        // setup() takes the host through create to resume, so the panel has a live window to show
        // in.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        L.getShareComponent().shareWebPage(host, "元音小助手", "送你一个桌面小助手", url, null)
        (ShadowDialog.getLatestDialog() as ShareDialog).findViewById<View>(button).performClick()
        // Null when the click started nothing, as when the panel itself refuses for a missing app.
        val intent = shadowOf(app).nextStartedActivity ?: return null
        assertEquals(ShareActivity::class.java.name, intent.component!!.className)
        // Building ShareActivity with the panel's own intent runs its onCreate on the share
        // parameters the panel packed.
        return Robolectric.buildActivity(ShareActivity::class.java, intent).setup()
    }

    @Test
    fun webPageReachesWeChatWithItsUrlAndTitleAndWeChatsAnswerIsTheResult() {
        installWeChat()
        val share = shareTo(R.id.share_weixin)!!
        val toWeChat = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", toWeChat.component!!.packageName)
        assertEquals(url, toWeChat.getStringExtra("_wxwebpageobject_webpageUrl"))
        assertEquals("元音小助手", toWeChat.getStringExtra("_wxobject_title"))
        assertEquals("送你一个桌面小助手", toWeChat.getStringExtra("_wxobject_description"))

        // The answer, with errCode 0, the WeChat SDK's success code, arrives as WeChat's would,
        // through WXEntryActivity.
        Robolectric.buildActivity(WXEntryActivity::class.java, weChatAnswer(SendMessageToWX.Resp().apply { errCode = 0 })).setup()
        waitFor { result != null }
        assertEquals("shared to wechat", result)
        assertTrue(share.get().isFinishing)
    }

    @Test
    fun webPageReachesQQWhoseAnswerIsTheResult() {
        // With this package installed the panel treats QQ as present and goes on to ShareActivity.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        val share = shareTo(R.id.share_qq)!!
        val params = share.intent.getParcelableExtra<ShareParams>(ShareActivity.EXTRA_BEAN)!!
        assertEquals(listOf("qq", "web_page", "元音小助手", "送你一个桌面小助手", url),
            listOf(params.platform, params.shareType, params.title, params.description, params.webpageUrl))
        // the QQ stand-in is a device without QQ: it answers with an error
        waitFor { result != null }
        assertEquals("failed", result)
        assertTrue(share.get().isFinishing)
    }

    @Test
    fun withoutWeChatTheShareFailsAndCloses() {
        // WeChat is not installed here, yet the click still starts ShareActivity, which reports
        // the failure by toast and finishes.
        val share = shareTo(R.id.share_weixin)!!
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast())
        assertTrue(share.get().isFinishing)
    }

    @Test
    fun withoutQQThePanelSaysSoAndStartsNothing() {
        // For QZone without QQ, the panel stops before ShareActivity, so shareTo returns null.
        assertNull(shareTo(R.id.share_qzone))
        waitFor { ShadowToast.getTextOfLatestToast() == "请安装QQ" }
    }
}
