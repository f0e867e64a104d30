/*
 * Sends a screen-off broadcast and checks that the app answers by starting OnePixelActivity once
 * the main looper has run forward.
 */
package com.peltelor.presentation.components.keeplive

import android.content.Intent
import android.os.Looper
import com.peltelor.live2dlite.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class KeepLiveComponentTest : AppTestBase() {

    @Test
    fun screenOffOpensTheOnePixelActivity() {
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        // Runs main-looper tasks due in the next 1.1 seconds, so a delayed start has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(OnePixelActivity::class.java.name, started.component!!.className)
    }
}
