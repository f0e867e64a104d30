/*
 * Checks that a WeChat payment result with extData "ext_one_unlock" is posted as its errCode on
 * "key_one_unlock_pay_succ", and that the entry activity then finishes without starting anything.
 */
package com.peltelor.live2dlite.wxapi

import com.peltelor.live2dlite.AppTestBase
import com.peltelor.presentation.components.L
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class WXPayEntryActivityTest : AppTestBase() {

    @Test
    fun aOneYuanPaymentIsPostedForTheUnlockDialog() {
        // Stays null until the observer runs, and the errCode -1 must arrive unchanged.
        var code: Any? = null
        L.getEventComponent().getEventSubject("key_one_unlock_pay_succ").addObserver { code = it }
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, weChatPayResult(-1, "ext_one_unlock")).setup().get()
        waitFor { code != null }
        assertEquals(-1, code)
        assertTrue(entry.isFinishing)
        assertNull(shadowOf(entry).nextStartedActivity)
    }
}
