/*
 * Drives the live-wallpaper flow end to end under Robolectric. A logged-in user on the home screen
 * confirms the wallpaper dialog, which leaves the engine and sound config files behind and starts
 * the system chooser aimed at InteractionWallpaper. The later tests build that wallpaper service
 * directly, give its engine a minimal SurfaceHolder and synthetic touches, and read back the
 * messages the engine sent to HuluaEngineStub. setWallpaperFromHome has to run first in each test,
 * because the config files it writes are what the engine loads. doubleTap clears the stub's sent
 * list before tapping, so only that gesture's messages are decoded.
 */
package com.peltelor.live2dlite.features.home.wallpaper

import android.Manifest
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.SystemClock
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.TextureView
import android.view.View
import com.mivino.hulua.Message.HuluaEngineStub
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.StartAppTest.Companion.launchToHome
import com.peltelor.live2dlite.loginNewUser
import com.peltelor.live2dlite.model.response.LEngineResource
import com.peltelor.presentation.components.L
import com.peltelor.presentation.utils.FileHelper
import com.peltelor.presentation.utils.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

class WallpaperTest : AppTestBase() {

    /** A logged-in user on the home screen taps the wallpaper button; returns the intent it starts. */
    private fun setWallpaperFromHome(): Intent {
        val app = RuntimeEnvironment.getApplication()
        // Wallpaper and storage permissions are granted on the application before the home screen
        // is launched, so the flow under test starts with them already held.
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER, Manifest.permission.SET_WALLPAPER_HINTS,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // the system's live-wallpaper chooser
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "android"; name = "Chooser" } })
        server.loginNewUser()
        val home = launchToHome().get()
        // the texture the system hands the avatar's view once it is on screen
        home.findViewById<TextureView>(R.id.texture).surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(1), 1080, 1920)
        home.findViewById<View>(R.id.btn_wallpaper).performClick()
        // The wallpaper button opens a confirm dialog first; the chooser can only follow once that
        // dialog is confirmed.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        // until the avatar has loaded a tap only shows a toast: tap again
        var chooser: Intent? = null
        // Each poll checks whether an activity has been started. If none has, it taps again and
        // returns false to keep polling. It ends as soon as an intent shows up, for at most 30 s.
        waitFor(30000) {
            chooser = shadowOf(home).nextStartedActivity
            if (chooser == null) home.findViewById<View>(R.id.btn_wallpaper).performClick()
            chooser != null
        }
        // Not null here, because the loop's condition only holds once an intent was captured.
        return chooser!!
    }

    @Test
    fun homeScreenWritesTheConfigAndOpensTheChooser() {
        val chooser = setWallpaperFromHome()
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.action)
        // The chooser must name this app's InteractionWallpaper service, not just carry the
        // action.
        assertEquals(ComponentName(RuntimeEnvironment.getApplication(), InteractionWallpaper::class.java),
            chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
        // The engine config must parse as LEngineResource and list at least one motion, and the
        // sound config must carry a sound_list key. Both files are what the engine reads later.
        val config = Json.fromJson(FileHelper.getEngineConfigFile().readText(), LEngineResource::class.java)
        assertTrue(config.motions.isNotEmpty())
        assertTrue(FileHelper.getSoundConfigFile().readText().contains("sound_list"))
    }

    @Test
    fun doubleTapPlaysALineAndAMotionAndReportsTheClick() {
        // the voice list's switch for lines on the desktop, on
        L.getPreferenceComponent().setVoiceSwitchOnDesktop(true)
        setWallpaperFromHome()
        // Every MediaPlayer reports a 2000 ms duration, so a voice line has a length to play for
        // while the speaking motion loops.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        // The report count taken before the taps lets the test detect the one new report the
        // double tap sends.
        val reports = server.clientReports().size

        // The engine gets the lifecycle calls in the order the system would make them: create,
        // surface created, then visible.
        val service = Robolectric.buildService(InteractionWallpaper::class.java).create().get()
        val engine = service.onCreateEngine()
        val holder = TestHolder()
        engine.onCreate(holder)
        engine.onSurfaceCreated(holder)
        engine.onVisibilityChanged(true)
        val motions = doubleTap(engine)

        // the speaking motion on loop while the line plays, and a tap motion
        assertEquals(2, motions.size)
        // Of the two motions, the looping one (loop 1) must be a speak motion and the one-shot one
        // (loop 0) must not be.
        assertTrue(motions.any { (names, loop) -> loop == 1 && names.single().contains("speak") })
        assertTrue(motions.any { (names, loop) -> loop == 0 && !names.single().contains("speak") })
        waitFor { server.clientReports().size > reports }
        // The newest client report must carry desc "1", the value expected for this click.
        assertTrue(server.clientReports().last().contains("\"desc\":\"1\""))
    }

    @Test
    fun setAgainWithAnotherSuitTheWallpaperSpeaksWithThatSuitsMotion() {
        L.getPreferenceComponent().setVoiceSwitchOnDesktop(true)
        setWallpaperFromHome()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        val engine = Robolectric.buildService(InteractionWallpaper::class.java).create().get().onCreateEngine()
        val holder = TestHolder()
        engine.onCreate(holder)
        engine.onSurfaceCreated(holder)

        // set again with another suit (its config names another home): the system hands over a new surface
        val file = FileHelper.getEngineConfigFile()
        val config = Json.fromJson(file.readText(), LEngineResource::class.java)
        // Appending "next/" to home makes a config that differs only in its home path, so the
        // speak motion's name shows which config the engine used.
        config.home = config.home + "next/"
        file.writeText(Json.toJson(config))
        // Destroying and recreating the surface is the point at which the engine must re-read the
        // config file. The assertion below fails if it keeps the old home.
        engine.onSurfaceDestroyed(holder)
        engine.onSurfaceCreated(holder)
        engine.onVisibilityChanged(true)

        val speaking = doubleTap(engine).single { (_, loop) -> loop == 1 }.first
        assertTrue(speaking.single().startsWith(config.home!!))
    }

    /** Two taps within 300 ms; returns the motions sent (message 276: id, count, names, queue index, loop). */
    private fun doubleTap(engine: WallpaperService.Engine): List<Pair<List<String>, Int>> {
        // Messages from the earlier setup would otherwise be decoded along with the taps.
        HuluaEngineStub.clearSent()
        repeat(2) {
            // Both events of a tap share one timestamp, and the two taps follow each other at
            // once, well inside the 300 ms window.
            val now = SystemClock.uptimeMillis()
            engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300f, 500f, 0))
            engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300f, 500f, 0))
        }
        // The pops must follow the field order of message 276: id, name count, names, queue index,
        // loop. For example, fields 7, 1, "h/speak", 0, 1 decode to (["h/speak"], 1).
        return HuluaEngineStub.sentMessages().filter { it.messageId == 276 }.map {
            it.popInt32()
            val names = (1..it.popInt32()).map { _ -> it.popString() }
            it.popInt32()
            names to it.popInt32()
        }
    }

    /**
     * A SurfaceHolder holding a real Surface over a SurfaceTexture. Callbacks and size or format
     * calls do nothing, lockCanvas gives null, and the frame is fixed at 1080×1920.
     */
    private class TestHolder : SurfaceHolder {
        private val surface = Surface(SurfaceTexture(1))
        override fun getSurface(): Surface = surface
        override fun addCallback(callback: SurfaceHolder.Callback?) {}
        override fun removeCallback(callback: SurfaceHolder.Callback?) {}
        override fun isCreating(): Boolean = false
        override fun setType(type: Int) {}
        override fun setFixedSize(width: Int, height: Int) {}
        override fun setSizeFromLayout() {}
        override fun setFormat(format: Int) {}
        override fun setKeepScreenOn(screenOn: Boolean) {}
        override fun lockCanvas(): Canvas? = null
        override fun lockCanvas(dirty: Rect?): Canvas? = null
        override fun unlockCanvasAndPost(canvas: Canvas?) {}
        override fun getSurfaceFrame(): Rect = Rect(0, 0, 1080, 1920)
    }
}
