package com.peltelor.live2dlite

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.peltelor.live2dlite.general.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start command: the stand-in server, then the manifest's launcher activity with the
 * Application, following the activities it starts to the home screen; prints the screen and writes
 * target/start-screen.png. A user (phone 13800138000, 520 coins on the server) is logged in first.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest : AppTestBase() {

    @Test
    fun startToHomeScreen() {
        // granted in the phone's settings: the home screen asks to exit without them
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val uid = server.login("13800138000")
        server.addCoins(uid, 520 - server.coins(uid))

        val home = launchToHome().get()
        val coins = home.findViewById<TextView>(R.id.tv_gold_num)
        waitFor(30000) { coins.visibility == View.VISIBLE && coins.text.toString() == "520" }

        println("SCREEN " + home.javaClass.name + (ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { " + dialog " + it.javaClass.simpleName } ?: ""))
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
                val next = nextStarted(60000)
                controller.pause().stop()
                intent = next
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
