package com.peltelor.live2dlite.features.cordova

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.WebView
import android.widget.ProgressBar
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class XNormalWebActivityTest : AppTestBase() {
    private val page = "https://www.site.example/invite.html"

    private fun open(): XNormalWebActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), XNormalWebActivity::class.java)
            .putExtra("url", page).putExtra("title", "邀请")
        return Robolectric.buildActivity(XNormalWebActivity::class.java, intent).setup().get()
    }

    /** What cordova.js does through the prompt bridge; the web view answers with the prompt's result. */
    private fun prompt(view: WebView, message: String, defaultValue: String): String? {
        val result = JsPromptResult { }
        shadowOf(view).webChromeClient.onJsPrompt(view, page, message, defaultValue, result)
        return result.stringResult
    }

    @Test
    fun loadsThePageAndShowsItsProgress() {
        val view = open().findViewById<WebView>(R.id.cordovaWebView)
        assertEquals(page, shadowOf(view).lastLoadedUrl)
        val progress = (view.parent as View).findViewById<ProgressBar>(R.id.progressBar)
        // the web view's own callbacks, which the JVM's WebView never makes
        shadowOf(view).webViewClient.onPageStarted(view, page, null)
        shadowOf(view).webChromeClient.onProgressChanged(view, 60)
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(60, progress.progress)
    }

    @Test
    fun copyPluginCalledFromThePageCopiesAndAnswers() {
        val view = open().findViewById<WebView>(R.id.cordovaWebView)
        shadowOf(view).webViewClient.onPageStarted(view, page, null)
        shadowOf(view).webViewClient.onPageFinished(view, page)

        val secret = prompt(view, "", "gap_init:0")!!.toInt()
        val answer = prompt(view, "[{\"text\":\"INVITE42\"}]", "gap:[$secret,\"CopyPlugin\",\"copy\",\"CopyPlugin1\"]")

        val clip = view.context.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("INVITE42", clip.getItemAt(0).text.toString())
        assertTrue(answer, answer!!.contains("CopyPlugin1"))
    }
}
