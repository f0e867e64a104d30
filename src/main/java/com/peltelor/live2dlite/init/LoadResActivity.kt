/*
 * Shows a loading screen while the user's avatar config and its resources are prepared, then moves
 * on to the main screen. startInit reads an optional scheme bean from the launching intent and
 * registers an observer on the manager's resource-finished event. Only then does it start the
 * config load and choose a message from a first-download preference flag. When the event fires,
 * the observer opens MainActivity with the scheme bean, and onDestroy removes the observer.
 */
package com.peltelor.live2dlite.init

import android.content.Intent
import com.peltelor.live2dlite.R
import com.peltelor.live2dlite.avatar.UserAvatarConfigMananger
import com.peltelor.live2dlite.general.MainActivity
import com.peltelor.live2dlite.model.beans.SchemeBean
import com.peltelor.presentation.BaseActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.utils.NavUtil
import com.peltelor.presentation.utils.StatusBarUtils
import com.peltelor.presentation.view.LTextView

class LoadResActivity : BaseActivity() {
    var schemaBean: SchemeBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_loading
    }

    override fun startInit() {
        StatusBarUtils.setTransparent(this)

        this.schemaBean = intent?.getParcelableExtra("ext_schema_bean")
        // Registering before loadUserAvatarConfig means a finish event raised during the load
        // already has this observer attached.
        bindObserve()
        UserAvatarConfigMananger.inst().loadUserAvatarConfig(this)

        // The flag is cleared as soon as it is read, so only the first launch shows the longer
        // first-use message, even if that launch ends before loading finishes.
        if (L.getPreferenceComponent().isFirstDownload()) {
            L.getPreferenceComponent().setFirstDownload(false)
            findViewById<LTextView>(R.id.load_des).text = "首次使用加载资源较多，请耐心等待..."
        } else {
            findViewById<LTextView>(R.id.load_des).text = "加载中，请稍后..."
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        UserAvatarConfigMananger.inst().downResFinishEvent.removeObserver(prepareResFinishObserver)
    }

    private fun bindObserve() {
        UserAvatarConfigMananger.inst().downResFinishEvent.addObserver(prepareResFinishObserver)
    }

    // Once the resources are ready, move on to the main screen if this screen is still on top
    private val prepareResFinishObserver: (param: Int) -> Unit = {
        if (L.getActivityMonitorComponent().currentActivity() != null && L.getActivityMonitorComponent()
                .currentActivity() is LoadResActivity
        ) {
            val intent = Intent(this, MainActivity::class.java)
            // The extra is forwarded only when the launching intent carried one, so MainActivity
            // sees no scheme bean otherwise.
            if (schemaBean != null) {
                intent.putExtra("ext_schema_bean", schemaBean)
            }
            NavUtil.startActivity(this, intent)
        }
    }
}
