package com.peltelor.live2dlite

import android.content.Intent
import android.os.Looper
import com.peltelor.presentation.components.ApiClientComponent
import com.facebook.soloader.SoLoader
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The app against the backend stand-in: one server for the test JVM (its URL stays in the app's
 * clients), pointed at before the Application starts.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    companion object {
        val server: StubServer by lazy { StubServer.start(0) }

        @BeforeClass
        @JvmStatic
        fun pointAppAtServer() {
            // read when Constants loads, which needs the Application: not before it exists
            System.setProperty("live2dlite.baseUrl", server.baseUrl())
            ApiClientComponent.weixinApiUrl = server.baseUrl() + "/"
            // Fresco's native loader has nothing to load on the JVM
            SoLoader.setInTestMode()
        }

        /** Runs the main looper until the condition holds (network calls answer on other threads). */
        fun waitFor(timeoutMs: Long = 30000, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return
                if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
                Thread.sleep(20)
            }
        }

        /** Waits for the next activity the app starts; returns its intent. */
        fun nextStarted(timeoutMs: Long = 30000): Intent {
            var intent: Intent? = null
            waitFor(timeoutMs) { intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; intent != null }
            return intent!!
        }
    }
}
