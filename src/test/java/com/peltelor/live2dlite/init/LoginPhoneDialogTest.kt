/*
 * Tests phone login through LoginPhoneDialog, opened from DebugToolsActivity. requestCode types
 * the number and asks for a code, then waits until the server has recorded one. It also checks
 * that the button is disabled and counting down. One test enters the server's code and sees the
 * home screen switch to the logged-in user. The other enters a wrong code and sees the server's
 * message while the user stays logged out.
 */
package com.peltelor.live2dlite.init

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.StartAppTest.Companion.launchToHome
import com.peltelor.live2dlite.features.debugtools.DebugToolsActivity
import com.peltelor.live2dlite.newPhone
import com.peltelor.presentation.components.L
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Phone login: an SMS code from the server, its countdown, and logging in with it. */
class LoginPhoneDialogTest : AppTestBase() {
    /**
     * Initialised per test, since JUnit builds a new instance for each test method.
     */
    private val phone = newPhone()

    /** Opens the dialog from the debug tools and asks the server for a code. */
    private fun requestCode(): LoginPhoneDialog {
        val debug = Robolectric.buildActivity(DebugToolsActivity::class.java).setup().get()
        debug.findViewById<View>(R.id.tv_login_phone).performClick()
        val dialog = ShadowDialog.getLatestDialog() as LoginPhoneDialog
        dialog.findViewById<EditText>(R.id.et_phone).setText(phone)
        val button = dialog.findViewById<TextView>(R.id.tv_valid_code)
        button.performClick()
        waitFor { server.smsCode(phone) != null }
        // The button is disabled as soon as a code is requested.
        assertFalse(button.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After one second of looper time, the button shows its countdown text.
        assertEquals("获取验证码（60s）", button.text.toString())
        return dialog
    }

    @Test
    fun theCodeTheServerSentLogsInAndTheHomeScreenShowsTheUser() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = launchToHome().get()
        // The login entry is visible while no one is logged in; after login it must become GONE.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tv_login).visibility)

        val dialog = requestCode()
        dialog.findViewById<EditText>(R.id.et_valid_code).setText(server.smsCode(phone))
        dialog.findViewById<View>(R.id.btn_log).performClick()
        waitFor { home.findViewById<View>(R.id.tv_login).visibility == View.GONE }
        assertEquals(server.uidOfPhone(phone), L.getUid())
        // The default name is the prefix plus phone.substring(7), so an 11-digit number
        // contributes its last four digits.
        assertEquals("用户" + phone.substring(7), L.getUserInfoComponent().user!!.userName)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tv_gold_num).visibility)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aWrongCodeIsRefusedWithTheServersMessage() {
        val dialog = requestCode()
        // Chooses a six-digit code that is guaranteed to differ from the one the server issued.
        val wrong = if (server.smsCode(phone) == "000000") "111111" else "000000"
        dialog.findViewById<EditText>(R.id.et_valid_code).setText(wrong)
        dialog.findViewById<View>(R.id.btn_log).performClick()
        val tip = dialog.findViewById<TextView>(R.id.tv_valid_code_tip)
        waitFor { tip.text.toString() == "验证码错误或已过期" }
        assertFalse(L.isLoggedIn())
        // The dialog stays open so the user can try again.
        assertTrue(dialog.isShowing)
    }
}
