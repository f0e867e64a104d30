package com.peltelor.live2dlite.init

import android.app.Activity
import com.peltelor.live2dlite.general.MainActivity
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LLog
import com.peltelor.presentation.view.toast.ExToast

class PostMainAction private constructor() {
    companion object {
        /**
         * One shared instance; the private constructor blocks any other.
         */
        private var postInitMain = PostMainAction()
        fun inst() = postInitMain
    }

    // 初始化完毕后的回调
    fun postDone() {
        // Each call adds new listeners, so this should run only once.
        initActivityMonitor()
        initNetworkChangeListener()
    }

    private fun initActivityMonitor() {
        // activity 是否在后台
        L.instance.activityMonitor().addStateListener {
            LLog.c("activityMonitor", "is In bg or fg" + it)
            // States other than 2, 3 and 4 are ignored.
            if (it == 2) {
                L.instance.mainScene().onAppStart()
            } else if (it == 3) {
                if (L.instance.activityMonitor().currentActivity() == null) {
                    return@addStateListener
                }
                val activity: Activity = L.instance.activityMonitor().currentActivity()!!
                // The scene resumes only when MainActivity is on top, but the tracker is told of
                // every return to the foreground.
                if (activity is MainActivity) {
                    L.instance.mainScene().onResumeForeground()
                }
                L.instance.appTracker().onForeground()
            } else if (it == 4) {
                L.instance.mainScene().onEnterBackground()
                L.instance.appTracker().onBackground()
            }
        }
        L.instance.activityMonitor().addActivityListener {
            if (it == null) {
                return@addActivityListener
            }
            if (it is MainActivity) {
                L.instance.mainScene().onMainActivityActive()
            } else {
                L.instance.mainScene().onOtherActivityActive()
            }
        }
    }

    private fun initNetworkChangeListener() {
        L.instance.network().changeEvent.observe {
            val first = it.first
            if (first != null && first == 1) {
            } else if (first != null) {
            }

            // Network change messages are shown only while the app is in the foreground.
            if (!L.instance.activityMonitor().isInBackground()) {
                ExToast.makeText(it.second).show()
            }
        }
    }
}
