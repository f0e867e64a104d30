/*
 * Tests the web page screen and its Cordova bridge, driven by hand because Robolectric's WebView
 * runs no JavaScript. Page and progress callbacks are called directly on the clients the screen
 * installed. bridge() imitates the page loading and the gap_init prompt to obtain the bridge
 * secret. call() then sends an exec prompt with that secret, plugin, action and a callback id made
 * of the plugin name plus 1. Each plugin test checks one Android effect (clipboard, share panel,
 * dialog, notification setting or title bar) and the answer that carries the callback id.
 */
package com.peltelor.live2dlite.features.cordova

import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.WebView
import android.widget.ProgressBar
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.init.SigninDialog
import com.peltelor.live2dlite.loginNewUser
import com.peltelor.presentation.components.share.ShareActivity
import com.peltelor.presentation.components.share.ShareDialog
import com.peltelor.presentation.components.share.ShareParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class XNormalWebActivityTest : AppTestBase() {
    /**
     * Passed as the url extra and compared with the shadow's last loaded URL.
     */
    private val page = "https://www.site.example/invite.html"

    private fun open(): XNormalWebActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), XNormalWebActivity::class.java)
            .putExtra("url", page).putExtra("title", "邀请")
        return Robolectric.buildActivity(XNormalWebActivity::class.java, intent).setup().get()
    }

    /** What cordova.js does through the prompt bridge; the web view answers with the prompt's result. */
    private fun prompt(view: WebView, message: String, defaultValue: String): String? {
        // The listener does nothing. The result is only read back through stringResult after the
        // chrome client has handled the prompt.
        val result = JsPromptResult { }
        shadowOf(view).webChromeClient.onJsPrompt(view, page, message, defaultValue, result)
        return result.stringResult
    }

    @Test
    fun loadsThePageAndShowsItsProgress() {
        val view = open().findViewById<WebView>(R.id.cordovaWebView)
        // Building the activity with setup() is enough to load the url extra into the web view.
        assertEquals(page, shadowOf(view).lastLoadedUrl)
        // The progress bar sits in the web view's parent layout, not inside the web view.
        val progress = (view.parent as View).findViewById<ProgressBar>(R.id.progressBar)
        // the web view's own callbacks, which the JVM's WebView never makes
        shadowOf(view).webViewClient.onPageStarted(view, page, null)
        shadowOf(view).webChromeClient.onProgressChanged(view, 60)
        // onPageStarted shows the bar, and the 60 passed to onProgressChanged becomes its
        // progress.
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(60, progress.progress)
    }

    /** The page has loaded and cordova.js has set up its bridge; returns the bridge's secret. */
    private fun bridge(view: WebView): Int {
        shadowOf(view).webViewClient.onPageStarted(view, page, null)
        shadowOf(view).webViewClient.onPageFinished(view, page)
        // gap_init:0 answers with the bridge secret as a decimal number. Every later gap and
        // gap_poll prompt must carry that secret.
        return prompt(view, "", "gap_init:0")!!.toInt()
    }

    /** cordova.exec(plugin, action, [arg]) from the page, with the callback id plugin + "1"; returns the bridge's answer. */
    private fun call(view: WebView, secret: Int, plugin: String, action: String, arg: String) =
        prompt(view, "[$arg]", "gap:[$secret,\"$plugin\",\"$action\",\"${plugin}1\"]")!!

    @Test
    fun copyPluginCalledFromThePageCopiesAndAnswers() {
        val view = open().findViewById<WebView>(R.id.cordovaWebView)
        // The message becomes [{"text":"INVITE42"}] and the default value becomes
        // gap:[secret,"CopyPlugin","copy","CopyPlugin1"].
        val answer = call(view, bridge(view), "CopyPlugin", "copy", "{\"text\":\"INVITE42\"}")

        val clip = view.context.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("INVITE42", clip.getItemAt(0).text.toString())
        // The answer comes straight back from the prompt and names the callback id.
        assertTrue(answer, answer.contains("CopyPlugin1"))
    }

    @Test
    fun sharePluginSharesThePageThroughThePanelAndAnswersWithTheResult() {
        val app = RuntimeEnvironment.getApplication()
        val view = open().findViewById<WebView>(R.id.cordovaWebView)
        val secret = bridge(view)
        // This call only opens the share panel. Its answer comes later, through gap_poll.
        call(view, secret, "SharePlugin", "setDataWithCommand", "{\"title\":\"邀请\",\"content\":\"一起来玩\",\"url\":\"$page\"}")
        // A package with Weibo's name is installed before the panel's Weibo entry is tapped.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.sina.weibo" })
        (ShadowDialog.getLatestDialog() as ShareDialog).findViewById<View>(R.id.share_weibo).performClick()
        val share = Robolectric.buildActivity(ShareActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // The parcelled params show that the panel turned the page's content and URL into a web
        // page share for the sina platform.
        val params = share.intent.getParcelableExtra<ShareParams>(ShareActivity.EXTRA_BEAN)!!
        assertEquals(listOf("sina", "web_page", "一起来玩", page), listOf(params.platform, params.shareType, params.description, params.webpageUrl))
        // the Weibo stand-in, a device without Weibo, hands back a failed share
        share.newIntent(nextStarted())
        // gap_poll collects the answers queued for this secret. Here it holds SharePlugin1 with
        // the failed share.
        val answer = prompt(view, "", "gap_poll:$secret")
        assertTrue(answer, answer!!.contains("SharePlugin1") && answer.contains("share failed"))
    }

    @Test
    fun gotoPagePluginOpensTheDailySignIn() {
        // A new user is logged in before the page asks for the daily gifts.
        server.loginNewUser()
        val view = open().findViewById<WebView>(R.id.cordovaWebView)
        call(view, bridge(view), "GotoPagePlugin", "dailyGifts", "{}")
        // The dialog appears after the call returns, so the main looper runs until it becomes the
        // latest dialog.
        waitFor { ShadowDialog.getLatestDialog() is SigninDialog }
    }

    @Test
    fun appMessageAnswersWhetherNotificationsAreEnabled() {
        val view = open().findViewById<WebView>(R.id.cordovaWebView)
        val secret = bridge(view)
        // Each answer ends with the callback id followed by t or f. With notifications enabled, as
        // at the start, it is t.
        assertTrue(call(view, secret, "AppMessage", "getPushPermissions", "{}").endsWith("AppMessage1 t"))
        shadowOf(view.context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        assertTrue(call(view, secret, "AppMessage", "getPushPermissions", "{}").endsWith("AppMessage1 f"))
    }

    @Test
    fun statusbarPluginsTopRightTapRunsThePagesCallback() {
        val web = open()
        val view = web.findViewById<WebView>(R.id.cordovaWebView)
        // The page registers onTopRight as its callback, and the title bar's tv_save button is
        // shown for it.
        call(view, bridge(view), "StatusbarPlugin", "setTopRightCallback", "{\"callback\":\"onTopRight\"}")
        val right = web.findViewById<View>(R.id.tv_save)
        assertEquals(View.VISIBLE, right.visibility)
        right.performClick()
        // Tapping the button runs the callback by loading a javascript: URL that names it.
        assertEquals("javascript:onTopRight()", shadowOf(view).lastLoadedUrl)
    }
}
