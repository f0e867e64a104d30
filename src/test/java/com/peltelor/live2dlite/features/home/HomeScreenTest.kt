/*
 * Robolectric tests of MainActivity's home screen, reached through launchToHome. They cover which
 * activity or dialog each button opens when logged in or out, the default dialer request, and a
 * tap on the avatar texture. They also check the messages sent to HuluaEngineStub while the avatar
 * is built and its surface is held across pause and resume. Finally they check the particle and
 * suit switch events posted on L's event subjects. tap clicks a button, waits for a dialog that is
 * a different object from the last one seen, dismisses it and returns it. A Before hook gives
 * every media file a length so voice clips can play.
 */
package com.peltelor.live2dlite.features.home

import android.app.Dialog
import android.os.SystemClock
import android.telecom.TelecomManager
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.message.presentation.view.dialog.DefaultAlertDialog
import com.mivino.hulua.Message.HuluaEngineStub
import com.peltelor.live2dlite.AppTestBase
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.StartAppTest.Companion.launchToHome
import com.peltelor.live2dlite.loginNewUser
import com.peltelor.live2dlite.showAvatar
import com.peltelor.live2dlite.avatar.DownResManager
import com.peltelor.live2dlite.avatar.UserAvatarConfigMananger
import com.peltelor.live2dlite.avatar.paticle.ParticleListActivity
import com.peltelor.live2dlite.features.decor.SwitchDecorActivity
import com.peltelor.live2dlite.features.gold.GoldRechargeActivity
import com.peltelor.live2dlite.features.gold.NewUserGiftDialog
import com.peltelor.live2dlite.features.home.photo.PhotoHouseActivity
import com.peltelor.live2dlite.features.message.SysNotifyActivity
import com.peltelor.live2dlite.features.setting.SettingActivity
import com.peltelor.live2dlite.features.share.ShareForNewDecoActivity
import com.peltelor.live2dlite.features.voice.VoiceListActivity
import com.peltelor.live2dlite.general.MainActivity
import com.peltelor.live2dlite.init.LoginDialog
import com.peltelor.live2dlite.init.SigninDialog
import com.peltelor.presentation.components.L
import com.peltelor.presentation.model.response.LParticleBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** The home screen: its buttons, the avatar in the texture, a tap on it, and the events it takes. */
class HomeScreenTest : AppTestBase() {
    /**
     * A getter, so the application is looked up again at each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun voiceClipsPlay() {
        // MediaInfo(500, 0) gives every media source a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
    }

    @Test
    fun eachButtonOpensItsScreen() {
        server.loginNewUser()
        val home = launchToHome().get()
        // The wait for tv_login to be GONE ensures the home screen has picked up the login before
        // buttons are clicked.
        waitFor { home.findViewById<View>(R.id.tv_login).visibility == View.GONE }
        // linkedMapOf keeps insertion order, so buttons are clicked in the listed order and the
        // first mismatch stops the test.
        val screens = linkedMapOf(
                R.id.btn_pick_voice to VoiceListActivity::class.java,
                R.id.btn_pick_particle to ParticleListActivity::class.java,
                R.id.btn_switch_deco to SwitchDecorActivity::class.java,
                R.id.free_unlock to ShareForNewDecoActivity::class.java,
                R.id.btn_photo_house to PhotoHouseActivity::class.java,
                R.id.btn_setting to SettingActivity::class.java,
                R.id.btn_message to SysNotifyActivity::class.java,
                R.id.tv_gold_num to GoldRechargeActivity::class.java)
        for ((button, screen) in screens) {
            home.findViewById<View>(button).performClick()
            waitFor { true }
            // nextStartedActivity consumes one started intent per click. The ?. chain turns a
            // missing start into null, which fails against the expected name.
            assertEquals(screen.name, shadowOf(app).nextStartedActivity?.component?.className)
        }
        assertTrue(tap(home, R.id.btn_wallpaper) is WallpaperGuideDialog)
        assertTrue(tap(home, R.id.iv_new_gift) is NewUserGiftDialog)
        waitFor { home.findViewById<View>(R.id.iv_prize_active).visibility == View.VISIBLE }
        assertTrue(tap(home, R.id.btn_active) is SigninDialog)
    }

    @Test
    fun telecomButtonAsksToBecomeTheDefaultDialer() {
        server.loginNewUser()
        val home = launchToHome().get()
        waitFor { home.findViewById<View>(R.id.tv_login).visibility == View.GONE }
        home.findViewById<View>(R.id.btn_telecom).performClick()
        waitFor { ShadowDialog.getLatestDialog() is DefaultAlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as DefaultAlertDialog
        assertEquals("允许开启系统默认电话应用", dialog.findViewById<TextView>(R.id.title)!!.text.toString())
        dialog.findViewById<View>(R.id.btn_confirm)!!.performClick()
        val intent = shadowOf(app).nextStartedActivity
        // The dialer request must name this app's own package as the one to become default.
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, intent.action)
        assertEquals(app.packageName, intent.getStringExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME))
    }

    @Test
    fun loggedOutButtonsAskForLogin() {
        // No server login here, so every button meets a logged-out home screen.
        val home = launchToHome().get()
        for (button in listOf(R.id.btn_pick_voice, R.id.btn_pick_particle, R.id.btn_wallpaper, R.id.btn_switch_deco,
                R.id.free_unlock, R.id.btn_photo_house, R.id.btn_telecom, R.id.iv_new_gift, R.id.btn_active, R.id.tv_login)) {
            // tap dismisses each LoginDialog, so the next button is not judged by a dialog still
            // open.
            assertTrue(tap(home, button) is LoginDialog)
        }
        for (button in listOf(R.id.btn_setting, R.id.btn_message)) {
            val choice = tap(home, button)
            assertTrue(choice is UnLoginSettingDialog)
            // tap has dismissed the choice dialog, so it is shown again before sign_up is clicked,
            // and that click must lead to a LoginDialog.
            choice.show()
            choice.findViewById<View>(R.id.sign_up)!!.performClick()
            waitFor { ShadowDialog.getLatestDialog() is LoginDialog }
        }
        // None of the buttons in either list started an activity.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun tapOnTheAvatarSaysALineOfTheVoicePack() {
        val home = launchToHome().get()
        val texture = showAvatar(home)
        val bubble = home.findViewById<TextView>(R.id.show_text)
        assertEquals(View.GONE, bubble.visibility)

        val now = SystemClock.uptimeMillis()
        // A down and an up at the texture's centre, 10 ms apart, make a single tap; the final 0 is
        // the meta state.
        texture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, texture.width / 2f, texture.height / 2f, 0))
        texture.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, texture.width / 2f, texture.height / 2f, 0))
        waitFor { bubble.visibility == View.VISIBLE }
        val lines = listOf("早上好呀，今天也要加油！", "下午了，喝杯水休息一下吧。", "夜深了，早点睡哦。", "干嘛戳我呀！")
        // The bubble text is the assertion message, so a failure shows the line that was said.
        assertTrue(bubble.text.toString(), bubble.text.toString() in lines)
    }

    @Test
    fun avatarIsBuiltFromTheUsersSuitAndHoldsItsSurfaceWhileShown() {
        val home = launchToHome()
        HuluaEngineStub.clearSent()
        // Surfaces registered by earlier tests are kept as a baseline, so only this screen's
        // surface is counted below.
        val before = HuluaEngineStub.surfaceIds().toList() // earlier tests' screens in this JVM
        val texture = showAvatar(home.get())
        val model = UserAvatarConfigMananger.inst().curAvatarEngineModelId
        val suit = UserAvatarConfigMananger.inst().userAvatarConfig!!.model!!
        val suitDir = DownResManager.inst().getUserAvatarConfigCompleteDir(suit.id!!, suit.md5!!)
        val sent = HuluaEngineStub.sentMessages()
        // single requires exactly one message with id 270. It carries the model id first, then a
        // string whose "home" is the suit's complete directory.
        val create = sent.single { it.messageId == 270 }
        assertEquals(model, create.popInt32())
        assertTrue(create.popString().contains("\"home\":\"$suitDir\""))
        val background = sent.single { it.messageId == 284 }
        assertEquals(model, background.popInt32())
        assertTrue(background.popString().startsWith(suitDir))

        // With the baseline subtracted, exactly one surface remains, and it must be this
        // texture's, compared by hashCode.
        assertEquals(listOf(texture.surface.hashCode()), HuluaEngineStub.surfaceIds().toList() - before)
        // Pausing must release the surface back to the baseline, and resuming must register it
        // again.
        home.pause()
        assertEquals(before, HuluaEngineStub.surfaceIds().toList())
        home.resume()
        assertEquals(listOf(texture.surface.hashCode()), HuluaEngineStub.surfaceIds().toList() - before)
    }

    @Test
    fun homeTakesTheParticleAndSuitThePickerScreensPost() {
        val home = launchToHome().get()
        showAvatar(home)
        HuluaEngineStub.clearSent()

        val particle = LParticleBean("p302", "樱花", "樱花飘落", 2, 80, "", "md5-p302", "", 1, 0, 0)
        // Posting the bean stands in for the particle picker. The live config, the saved
        // preference and a message with id 289 must all reflect p302.
        L.getEventComponent().getEventSubject("key_switch_particle").onNext(particle)
        waitFor { UserAvatarConfigMananger.inst().userAvatarConfig?.particle?.id == "p302" }
        assertTrue(L.getPreferenceComponent().getUserAvatarConfig().contains("p302"))
        assertTrue(HuluaEngineStub.sentMessages().any { it.messageId == 289 })

        val model = UserAvatarConfigMananger.inst().curAvatarEngineModelId
        // The current config string is posted unchanged, yet the engine model id must still
        // change, and the desktop tip must show.
        L.getEventComponent().getEventSubject("key_switch_deco_suit").onNext(UserAvatarConfigMananger.inst().curAvatarEngineConfigStr)
        waitFor { UserAvatarConfigMananger.inst().curAvatarEngineModelId != model }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tv_desktop_tip).visibility)
    }

    /**
     * The dialog from the previous tap. It is kept across calls in one test so an older dialog is
     * never taken as the new one.
     */
    private var last: Dialog? = null

    private fun tap(home: MainActivity, button: Int): Dialog {
        home.findViewById<View>(button).performClick()
        // The identity check !== means that only a new dialog object ends the wait.
        waitFor { ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() !== last }
        last = ShadowDialog.getLatestDialog()
        // Dismissed before it is returned, so a caller that needs the dialog must show it again.
        last!!.dismiss()
        return last!!
    }
}
