/*
 * Debug screen that labels the current server environment, hides its debug-only panel in release
 * builds, and attaches a click action to each row. startInit sets the status bar and labels first,
 * then bindAction wires the rows: a device info dialog, closing the screen, phone login, log
 * upload and the system default apps screen.
 */
package com.peltelor.live2dlite.features.debugtools

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.peltelor.live2dlite.BuildConfig
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.general.App
import com.peltelor.live2dlite.init.LoginPhoneDialog
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LLog
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.DeviceUtils
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.utils.StatusBarUtils
import com.peltelor.presentation.view.LTextView
import com.message.presentation.view.dialog.DefaultErrorDialog

class DebugToolsActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_debug_tools
    }

    override fun startInit() {
        StatusBarUtils.setTransparent(this)
        setTvStatusBarHeight(findViewById(R.id.tv_status_bar))

        val curEnvironment = findViewById<LTextView>(R.id.cur_environment)
        // An environment value of 1 picks the online label; any other value picks the test label.
        curEnvironment.text = if (L.getPreferenceComponent().environment() == 1) {
            "当前环境 ：线上环境"
        } else {
            "当前环境 ： 测试环境"
        }
        // Only the "release" build type hides the debug_visible panel; every other build type
        // shows it.
        if (BuildConfig.BUILD_TYPE == "release") {
            findViewById<LinearLayout>(R.id.debug_visible).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.debug_visible).visibility = View.VISIBLE
        }

        bindAction()
    }

    fun bindAction() {
        findViewById<TextView>(R.id.tv_info).setOnClickListener {
            showDebugDialog()
        }
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_login_phone).setOnClickListener {
            DialogUtil.showDialog(LoginPhoneDialog(this))
        }

        findViewById<TextView>(R.id.tv_voice_item).setOnClickListener {
        }

        findViewById<TextView>(R.id.tv_upload_log).setOnClickListener {
            Check.debounce(it, 300)
            LLog.uploadLog(this, true)
        }

        findViewById<TextView>(R.id.tv_app_setting).setOnClickListener {
            // Opens the system screen for choosing default apps.
            startActivity(Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS))
        }
    }

    /**
     * 提示需要重启app，确认后退出
     */
    fun exit() {
        DialogUtil.showDialog(DefaultErrorDialog(this, "需要重新启动app", "确认", {
            App.exit()
        }))
    }

    private fun showDebugDialog() {

        // When no user is logged in, the method returns without showing anything.
        if (L.isLoggedIn()) {
            var debugInfo = "UID："
            debugInfo += L.getUid() + "\n"

            debugInfo += "DeviceID：" + L.getDeviceId() + "\n"

            debugInfo += "GIT_SHA：" + BuildConfig.GIT_SHA + "\n"

            // deviceInfo() is appended with no separator added here, unlike the labelled lines
            // before it, which each end with a newline.
            debugInfo += DeviceUtils.deviceInfo()

            debugInfo += "Device TOKEN：" + L.getPreferenceComponent().getPushToken() + "\n"

            // The dialog gets everything as one string: the UID, DeviceID and GIT_SHA lines, then
            // the device info, then the push token line.
            DebugTextDialog(this, debugInfo).show()
        }
    }

}
