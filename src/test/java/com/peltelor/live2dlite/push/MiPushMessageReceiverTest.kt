package com.peltelor.live2dlite.push

import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.init.LoadResActivity
import com.peltelor.live2dlite.model.beans.SchemeBean
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Xiaomi push: a tapped notification takes the same way as Umeng's. */
class MiPushMessageReceiverTest : AppTestBase() {

    @Test
    fun aTappedNotificationStartsTheAppOnItsPage() {
        val app = RuntimeEnvironment.getApplication()
        MiPushClient.deliverNotificationMessage(app, MiPushMessageReceiver(),
                MiPushMessage("新语音包上线", null, null, null, mapOf("pushData" to "{\"pushType\":114}")), true)
        // the app is not running: it starts through the loading screen, which hands the page on
        val started = shadowOf(app).nextStartedActivity
        assertEquals(LoadResActivity::class.java.name, started.component!!.className)
        val bean = started.getParcelableExtra<SchemeBean>("ext_schema_bean")!!
        assertEquals("voice_list_page", bean.targetPager)
        assertTrue(bean.isBelongPush)
    }
}
