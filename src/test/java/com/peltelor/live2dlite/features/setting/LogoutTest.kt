/*
 * Runs logout from the settings screen while a logged-in home screen with its avatar is still
 * alive. It checks that the settings screen finishes with the logged-out toast, that the home
 * screen's login entry comes back without the home activity being rebuilt, and that isLoggedIn
 * turns false.
 */
package com.peltelor.live2dlite.features.setting

import android.Manifest
import android.view.View
import com.message.presentation.view.dialog.DefaultAlertDialog
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.showAvatar
import com.peltelor.live2dlite.StartAppTest.Companion.launchToHome
import com.peltelor.live2dlite.loginNewUser
import com.peltelor.presentation.components.L
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Logging out from the settings screen, confirmed, brings the home screen back to logged out. */
class LogoutTest : AppTestBase() {

    @Test
    fun confirmedLogoutReturnsTheHomeScreenToLoggedOut() {
        // Storage permissions are granted before the home screen starts and before showAvatar is
        // called.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        server.loginNewUser()
        val home = launchToHome().get()
        // The login entry being hidden is the test's sign that the home screen has taken up the
        // new user's login.
        waitFor { home.findViewById<View>(R.id.tv_login).visibility == View.GONE }
        showAvatar(home)

        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.logout).performClick()
        (ShadowDialog.getLatestDialog() as DefaultAlertDialog).findViewById<View>(R.id.btn_confirm)!!.performClick()
        // Logout completes asynchronously after the confirm, so the test waits for the screen to
        // finish before reading the toast.
        waitFor { setting.isFinishing }
        assertEquals("已退出登陆", ShadowToast.getTextOfLatestToast())
        // The same home activity instance is polled; its login entry has to reappear on its own
        // once logout goes through.
        waitFor { home.findViewById<View>(R.id.tv_login).visibility == View.VISIBLE }
        assertFalse(L.isLoggedIn())
    }
}
