/*
 * Checks Umeng push handling. The registration id is saved as the push token, and a tap on each
 * pushType reaches its page by way of the home screen. tap wraps the JSON in a UMessage's pushData
 * extra and lets PushAgent deliver the click. Every tap first starts MainActivity; that intent is
 * then handed to the running home screen, which starts the page activity or nothing.
 */
package com.peltelor.live2dlite.push

import android.Manifest
import android.app.Activity
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.StartAppTest.Companion.launchToHome
import com.peltelor.live2dlite.features.decor.DecorLockingActivity
import com.peltelor.live2dlite.features.message.SysNotifyActivity
import com.peltelor.live2dlite.features.voice.VoiceListActivity
import com.peltelor.live2dlite.general.MainActivity
import com.peltelor.live2dlite.loginNewUser
import com.peltelor.presentation.components.L
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Umeng push (the channel off MIUI): the registration id kept as the push token, and a tapped
 * notification opening its page. One test: PushComponent keeps the first Application of the JVM.
 */
class UMengPushTest : AppTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun tap(pushData: String) =
        PushAgent.clickNotification(app, UMessage().apply { extra = mapOf("pushData" to pushData) })

    @Test
    fun theTokenIsKeptAndEachPushTypeOpensItsPage() {
        // The token is saved asynchronously after registration, so the test waits until it is
        // non-empty.
        waitFor { L.getPreferenceComponent().getPushToken().isNotEmpty() }
        assertEquals(PushAgent.getInstance(app).registrationId, L.getPreferenceComponent().getPushToken())

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        server.loginNewUser()
        val home = launchToHome()
        // Types 111 and 112 lead to the same page, and 113 leads to no further activity.
        val pages = listOf<Pair<Int, Class<out Activity>?>>(110 to DecorLockingActivity::class.java,
                111 to SysNotifyActivity::class.java, 112 to SysNotifyActivity::class.java, 113 to null,
                114 to VoiceListActivity::class.java)
        for ((type, page) in pages) {
            tap("{\"pushType\":$type}")
            // A tap always starts MainActivity first, whatever the type.
            val toHome = shadowOf(app).nextStartedActivity
            assertEquals(MainActivity::class.java.name, toHome.component!!.className)
            // Delivers the intent to the running home screen, which then starts the page.
            home.newIntent(toHome)
            // 113 is the home screen itself
            assertEquals("pushType $type", page?.name, shadowOf(app).nextStartedActivity?.component?.className)
        }
        // a payload without a pushType opens nothing
        tap("{}")
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
