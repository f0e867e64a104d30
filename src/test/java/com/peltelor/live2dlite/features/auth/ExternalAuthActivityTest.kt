/*
 * Tests the two third-party login buttons of the login dialog, each of which starts
 * ExternalAuthActivity. The WeChat test starts from the home screen and sends the SDK request. It
 * then delivers a hand-built SendAuth answer to WXEntryActivity and lets the server exchange the
 * code, ending with the home screen logged in. The QQ test uses a bare host activity on a device
 * without QQ, where the auth screen only shows a toast and finishes.
 */
package com.peltelor.live2dlite.features.auth

import android.Manifest
import android.app.Activity
import android.view.View
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.StartAppTest.Companion.launchToHome
import com.peltelor.live2dlite.init.LoginDialog
import com.peltelor.live2dlite.wxapi.WXEntryActivity
import com.peltelor.live2dlite.wxapi.installWeChat
import com.peltelor.live2dlite.wxapi.weChatAnswer
import com.peltelor.presentation.components.L
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Third-party login from the login dialog: WeChat through its SDK and the server, QQ as a device without it. */
class ExternalAuthActivityTest : AppTestBase() {
    /**
     * A getter, so each use asks RuntimeEnvironment for the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Taps one of the login dialog's buttons and runs the ExternalAuthActivity it starts. */
    private fun loginWith(dialog: LoginDialog, button: Int) =
        dialog.findViewById<View>(button)!!.performClick().let {
            // The boolean from performClick is ignored. The activity is built from the intent the
            // tap queued, and this read takes that intent off the queue.
            Robolectric.buildActivity(ExternalAuthActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        }

    @Test
    fun weChatsAnswerLogsTheHomeScreenIn() {
        // Grants the same storage permissions StartAppTest grants, so the home screen stays open.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        installWeChat()
        val home = launchToHome().get()
        home.findViewById<View>(R.id.tv_login).performClick()
        val auth = loginWith(ShadowDialog.getLatestDialog() as LoginDialog, R.id.tv_wechat)

        // the request went to WeChat; the user agrees there and WeChat answers with a code
        val toWeChat = shadowOf(app).nextStartedActivity
        // The intent that went to WeChat's package supplies the state that the answer carries
        // back.
        assertEquals("com.tencent.mm", toWeChat.component!!.packageName)
        val answer = SendAuth.Resp().apply {
            errCode = 0
            // The server hands out the code and ties it to the user name that is checked after
            // login.
            code = server.wxAuthCode("阿青")
            state = toWeChat.getStringExtra("_wxapi_sendauth_req_state")
        }
        Robolectric.buildActivity(WXEntryActivity::class.java, weChatAnswer(answer)).setup()
        // The login button hides once the code has been exchanged and the home screen shows the
        // user.
        waitFor { home.findViewById<View>(R.id.tv_login).visibility == View.GONE }
        assertEquals("阿青", L.getUserInfoComponent().user!!.userName)
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        // The auth screen has finished by the time the login completes.
        assertTrue(auth.get().isFinishing)
    }

    @Test
    fun qqWithoutTheAppSaysSoAndCloses() {
        // A bare activity hosts the dialog, so no home screen or login is involved.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = LoginDialog(host).also { it.show() }
        val auth = loginWith(dialog, R.id.tv_qq)
        assertEquals("未检测到QQ，请先安装QQ", ShadowToast.getTextOfLatestToast())
        assertTrue(auth.get().isFinishing)
    }
}
