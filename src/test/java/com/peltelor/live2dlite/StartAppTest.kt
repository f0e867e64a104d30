package com.peltelor.live2dlite

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.peltelor.live2dlite.general.MainActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.response.LLoginRequest
import com.peltelor.presentation.utils.Json
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start command: the stand-in server, then the manifest's launcher activity with the
 * Application, following the activities it starts to the home screen; prints the screen and writes
 * target/start-screen.png. The seed user (phone 13800138000, 520 coins) is logged in first.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest : AppTestBase() {

    @Test
    fun startToHomeScreen() {
        val uid = loginByPhone("13800138000")
        server.addCoins(uid, 520 - server.coins(uid))

        val home = launchToHome().get()
        val coins = home.findViewById<TextView>(R.id.tv_gold_num)
        waitFor(30000) { coins.visibility == View.VISIBLE && coins.text.toString() == "520" }

        println("SCREEN " + home.javaClass.name)
        visibleTexts(home.window.decorView).forEach { println("  text: $it") }
        val root = home.window.decorView
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        File("target").mkdirs()
        FileOutputStream(File("target/start-screen.png")).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SHOT target/start-screen.png " + root.width + "x" + root.height)
        assertEquals("520", coins.text.toString())
    }

    companion object {
        /** Phone login as LoginPhoneDialog does it: the server's SMS code, then the login component. */
        fun loginByPhone(phone: String): String {
            val result = runBlocking {
                L.getApiClientComponent().commonApi.sendSms(phone).await()
                val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        Json.toJson(LLoginRequest(phone, server.smsCode(phone))))
                L.getApiClientComponent().userApi.loginByPhone(body).await().resultContent!!
            }
            L.getLoginComponent().onLoginSuccess(result)
            return L.getUid()
        }

        /** Starts the launcher activity and follows the activities it starts until MainActivity. */
        fun launchToHome(): ActivityController<MainActivity> {
            val app = RuntimeEnvironment.getApplication()
            var intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            while (true) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<Activity>
                val controller = Robolectric.buildActivity(cls, intent).setup()
                @Suppress("UNCHECKED_CAST")
                if (controller.get() is MainActivity) return controller as ActivityController<MainActivity>
                var next: Intent? = null
                waitFor(60000) { next = shadowOf(app).nextStartedActivity; next != null }
                controller.pause().stop()
                intent = next!!
            }
        }

        fun visibleTexts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
            view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
            else -> emptyList()
        }
    }
}
