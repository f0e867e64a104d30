/*
 * Builds the settings screen from stored preferences and turns each row into an action. Two
 * switches save the background-music and button-sound flags through L's preference component, and
 * the background switch also pauses or resumes playback. A logout row calls the login component,
 * and the other rows open the about screen or web pages. Callers open the screen with go, which
 * stores an origin code in the ext_from extra. startInit reads that code back to decide whether
 * the logout row is shown. A fast-tap counter on the title, kept in two fields between clicks,
 * opens the debug tools.
 */
package com.peltelor.live2dlite.features.setting

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.appcompat.widget.SwitchCompat
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.cordova.XNormalWebActivity
import com.peltelor.live2dlite.features.debugtools.DebugToolsActivity
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.NavUtil
import com.peltelor.presentation.view.LBoldTextView
import com.peltelor.presentation.view.toast.ExToast

class SettingActivity : BaseActivity() {


    companion object {
        /**
         * from defaults to -1, which means no particular origin; only TYPE_CHAT_IS_PLAY_BG changes
         * the layout.
         */
        fun go(context: Context, from: Int = -1) {
            val intent = Intent(context, SettingActivity::class.java)
            intent.putExtra("ext_from", from)
            NavUtil.startActivity(context, intent)
        }

        const val TYPE_CHAT_IS_PLAY_BG = 4097
    }

    /**
     * Both counter fields live only as long as this activity instance. recordClickTime 0 means no
     * tap has been recorded yet. For example, taps at 0, 200 and 400 ms count 1, 2 and 3, and a
     * tap at 1000 ms (600 ms later) starts again at 1.
     */
    private var clickTimes: Int = 0
    private var recordClickTime: Long = 0

    override fun startInit() {

        // A missing intent, missing extras or a missing key all give -1, which leaves the logout
        // row visible.
        val from = intent?.extras?.getInt("ext_from", -1) ?: -1

        // Only origin code 4097 hides logout; any other value, including the default -1, shows it.
        if (from == TYPE_CHAT_IS_PLAY_BG) {
            findViewById<RelativeLayout>(R.id.logout).visibility = View.GONE
        } else
            findViewById<RelativeLayout>(R.id.logout).visibility = View.VISIBLE

        val bgMusic = findViewById<SwitchCompat>(R.id.bg_music_switch)
        // The saved state is applied before the listener is attached, so restoring it does not
        // trigger the listener, which would rewrite the preference and pause or resume music.
        bgMusic.isChecked = L.getPreferenceComponent().isBgMusicEnabled()
        findViewById<SwitchCompat>(R.id.bg_music_switch).setOnCheckedChangeListener { _, isChecked ->

            L.getPreferenceComponent().setBgMusicEnabled(isChecked)

            // The flag is read back from preferences after it is written, rather than taken from
            // isChecked. Off pauses the music component, and on calls resumeAll.
            if (!L.getPreferenceComponent().isBgMusicEnabled()) {
                L.getMusicComponent().pause()
            } else
                L.getMusicComponent().resumeAll()
        }

        val btnMusic: SwitchCompat = findViewById<SwitchCompat>(R.id.bg_btn_music_switch)
        // As with the background switch, the state is restored before the listener exists, so no
        // preference write happens on open.
        btnMusic.isChecked = L.getPreferenceComponent().isOpenBtnMusic()
        findViewById<SwitchCompat>(R.id.bg_btn_music_switch).setOnCheckedChangeListener { _, isChecked ->
            L.getPreferenceComponent().setOpenBtnMusic(isChecked)
        }

        // Tapping the title quickly opens the debug tools. The first tap, or one more than 500 ms
        // after the previous one, counts 1, and each tap less than 500 ms after the previous one
        // adds 1. So seven more quick taps reach 8, and every quick tap after that opens it again.
        findViewById<LBoldTextView>(R.id.tv_title).setOnClickListener L@{

            if (recordClickTime == 0L) {
                recordClickTime = System.currentTimeMillis()
                clickTimes = 1
                return@L
            }

            //保持在 500ms 内
            if (System.currentTimeMillis() - recordClickTime > 500) {
                // A gap of more than 500 ms ends the current run, so the count restarts at 1 from
                // this tap.
                recordClickTime = System.currentTimeMillis()
                clickTimes = 1
                return@L
            }

            if (System.currentTimeMillis() - recordClickTime < 500) {
                recordClickTime = System.currentTimeMillis()
                clickTimes++
            }

            if (clickTimes >= 8) {
                NavUtil.startActivity(this, DebugToolsActivity::class.java)
            }
        }
        findViewById<ImageButton>(R.id.iv_back).setOnClickListener { view ->
            Check.debounce(view, 300)
            onBackPressed()
        }

        findViewById<RelativeLayout>(R.id.logout).setOnClickListener { view ->
            Check.debounce(view, 300)
            // The callback receives a success flag. On true it shows a toast and closes settings;
            // on false it shows an error toast and stays on the screen.
            L.getLoginComponent().logout(this) {
                if (it) {
                    ExToast.makeText("已退出登陆").show()
                    finish()
                } else {
                    ExToast.makeText("操作失败！").show()
                }
            }
        }

        findViewById<RelativeLayout>(R.id.about_yuanyin).setOnClickListener {
            Check.debounce(it, 300)
            AboutActivity.go(this)
        }

        findViewById<RelativeLayout>(R.id.user_protocal).setOnClickListener {
            Check.debounce(it, 300)
            // The same web activity as the about screen is used here, but with an explicit page
            // title for each document.
            XNormalWebActivity.start(
                this, "https://www.site.example/user_agreement.html", "元音用户协议"
            )
        }

        findViewById<RelativeLayout>(R.id.private_policy).setOnClickListener {
            Check.debounce(it, 300)
            XNormalWebActivity.start(
                this, "https://www.site.example/privacy_policy.html", "元音隐私政策"
            )
        }
    }

    /**
     * The back arrow also routes here, so leaving settings always just finishes this activity.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }
}
