/*
 * Home activity. startInit checks storage permissions, tracks the launch source and asks for an
 * update check. It then builds the MainScreen over the root layout and shows the gold count only
 * when the app config allows payment. Pause, resume, destroy and new intents are forwarded to that
 * MainScreen, which exists only after startInit. A second back press within two seconds exits the
 * app. receiveSuitGift loads a suit's details and offers them in a gift dialog.
 */
package com.peltelor.live2dlite.general

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.features.decor.DecoSuitPreviewActivity
import com.peltelor.live2dlite.features.decor.ReceiveSuitGiftDialog
import com.peltelor.live2dlite.features.home.MainScreen
import com.peltelor.live2dlite.model.beans.SchemeBean
import com.peltelor.live2dlite.model.stores.GoodsStore
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.PresentationApp
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.update.UpdateManager
import com.peltelor.presentation.model.apistore.ConfigStore
import com.peltelor.presentation.model.response.LGlobalAppConfig
import com.peltelor.presentation.model.response.LUserAvatarModel
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.utils.StatusBarUtils
import com.peltelor.presentation.view.LTextView
import com.peltelor.presentation.view.toast.ExToast
import com.message.presentation.view.dialog.DefaultErrorDialog

class MainActivity : BaseActivity() {
    /**
     * Null until setupControllers runs inside startInit, so every forwarding callback checks it
     * first.
     */
    private var homeScreen: MainScreen? = null
    /**
     * Time of the last back press that showed the exit prompt; 0 means there has been none yet.
     */
    private var exitTime: Long = 0

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun startInit() {
        StatusBarUtils.setTransparent(this)

        checkStoragePermission()
        // A scheme bean marked as belonging to a push is tracked as a notification launch. A
        // missing extra, or a bean not from a push, is tracked as a normal launch.
        val schemeBean = intent?.getParcelableExtra<SchemeBean?>("ext_schema_bean")
        if (schemeBean != null && schemeBean.isBelongPush) {
            L.getAnalyticComponent().track("enterLaunch",
                    "launch_method",
                    "click_news_notify")
        } else {
            L.getAnalyticComponent().track("enterLaunch",
                    "launch_method",
                    "enter_launch")
        }
        UpdateManager.getInstance().checkUpdate(this@MainActivity, false)

        setupControllers()

        // The config may arrive as null, and then the gold count stays invisible. It is visible
        // only when view_pay_entry is 1 and L.isPayEnabled() returns true.
        ConfigStore.create().getAppConfig { data: LGlobalAppConfig? ->
            findViewById<LTextView>(R.id.tv_gold_num).setVisibility(if (data != null
                            && data.view_pay_entry == 1 && L.isPayEnabled())
                            View.VISIBLE
                    else
                        View.INVISIBLE)
        }
    }

    private fun checkStoragePermission() {
        val hasWriteStoragePermission = ActivityCompat.checkSelfPermission(
                PresentationApp.getInstance().application,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val hasReadStorage = ActivityCompat.checkSelfPermission(
                PresentationApp.getInstance().application,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        // Both read and write must be granted. If either is missing, the dialog's confirm action
        // calls App.exit().
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED
                || hasReadStorage != PackageManager.PERMISSION_GRANTED) {
            val errorDialog = DefaultErrorDialog(this, "获取存储权限错误,请打开用户权限", "确定") { App.exit() }
            DialogUtil.showDialog(errorDialog)
        }
    }

    private fun setupControllers() {
        homeScreen = MainScreen(this, findViewById<RelativeLayout>(R.id.root_view))
        homeScreen!!.init()
    }

    override fun onPause() {
        super.onPause()
        if (homeScreen != null) {
            homeScreen!!.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (homeScreen != null) {
            homeScreen!!.onResume()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent() calls return it instead of the launch intent.
        setIntent(intent)
        if (homeScreen != null) {
            homeScreen!!.controlSwitchPager()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (homeScreen != null) {
            homeScreen!!.onDestroy()
        }
    }

    override fun onBackPressed() {
        // The first press always shows the prompt, because exitTime starts at 0. Example: presses
        // at t=0 and t=1500 ms exit the app. Presses at t=0 and t=2500 ms only show the prompt
        // again and restart the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            ExToast.makeText("再按一次退出程序", Toast.LENGTH_LONG).show()
            exitTime = System.currentTimeMillis()
        } else {
            ActivityCompat.finishAffinity(this)
            App.exit()
        }
    }


    /**
     * Returns with a toast when the network is unavailable. Otherwise it loads the suit by
     * targetId and shows a dialog whose action opens the preview with the loaded model. A null id,
     * name or thumbnail URL is passed as an empty string.
     */
    fun receiveSuitGift(fromUid: String, targetId: String) {
        if (!L.getNetworkComponent().isAvailable()) {
            ExToast.makeText("网络异常，请去分享链接中重新尝试领取").show()
            return
        }
        GoodsStore.create()
                .loadSuitInfoDetail(targetId) { data: LUserAvatarModel ->
                    val dialog = ReceiveSuitGiftDialog(this,
                            fromUid,
                            data.id ?: "",
                            data.name ?: "",
                            data.thumbUrl ?: "",
                            {
                                DecoSuitPreviewActivity.startWithGift(this, data)
                            })
                    DialogUtil.showDialog(dialog)
                }
    }
}
