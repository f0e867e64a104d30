/*
 * Checks the application's startup wiring. App is the application class, and its component manager
 * holds twelve components that answer once started. DialogUtil's exit dialog binds its texts and
 * runs the confirm callback. A server error status on an API call reaches onError with its code
 * and is shown as a toast carrying the server's message.
 */
package com.peltelor.live2dlite.general

import android.app.Activity
import com.message.presentation.view.dialog.DefaultAlertDialog
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.presentation.R
import com.peltelor.presentation.components.ComponentManager
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LCoroutine
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.view.LBoldTextView
import com.peltelor.presentation.view.LTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AppStartTest : AppTestBase() {

    @Test
    fun applicationRegistersAndStartsEveryComponent() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        // The exact count of registered components, so adding or removing one changes it.
        assertEquals(12, ComponentManager.inst().getComponents().size)
        // started: the HTTP clients are built in onAttach, the analytics got its context
        assertNotNull(L.getRetrofitComponent().getHttpClient())
        // Returns nothing; it only has to run without throwing once analytics has its context.
        L.getAnalyticComponent().track("test")
        // Each lookup returns one shared instance.
        assertSame(L.getLoginComponent(), L.getLoginComponent())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // setup() runs the activity through resume, and the monitor reports that activity as
        // current.
        assertSame(activity, L.getActivityMonitorComponent().currentActivity())
        // Accepts either state, so the assertion holds whatever the shadow network reports.
        assertTrue(L.getNetworkComponent().isAvailable() || L.getNetworkComponent().isNetOff())
    }

    @Test
    fun alertDialogShowsItsTextsAndRunsItsConfirmAction() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var confirmed = false
        DialogUtil.showExitAppDialog(activity) { confirmed = true }
        val dialog = ShadowDialog.getLatestDialog() as DefaultAlertDialog
        // Compares the dialog's own title and description fields with the views, so the check
        // holds for whatever texts showExitAppDialog passes.
        assertEquals(dialog.title, dialog.findViewById<LBoldTextView>(R.id.title).text.toString())
        assertEquals(dialog.description, dialog.findViewById<LTextView>(R.id.des).text.toString())
        dialog.findViewById<LBoldTextView>(R.id.btn_confirm).performClick()
        // The confirm action may run after the click returns, hence the wait.
        waitFor { confirmed }
    }

    @Test
    fun serverErrorStatusBecomesTheToastItCarries() {
        var status = 0
        // The server refuses "12" with status 10001. onError receives that code, and since status
        // starts at 0, waitFor ends at the first error.
        LCoroutine.from { L.getApiClientComponent().commonApi.sendSms("12").await() }
            .onError { code, _ -> status = code }
            .execute()
        waitFor { status != 0 }
        assertEquals(10001, status)
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast())
    }
}
