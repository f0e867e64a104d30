/*
 * Singleton that, once app initialisation is done, attaches app-wide listeners to components
 * reached through L. postDone registers three of them. An activity state listener records launch
 * analytics, resumes music and reports analytics on foreground, and pauses both on background. An
 * activity listener starts music whenever MainActivity becomes the current activity. A network
 * change observer shows the event's message as a toast while the app is not in the background.
 */
package com.peltelor.live2dlite.init

import android.app.Activity
import com.peltelor.live2dlite.general.App
import com.peltelor.live2dlite.general.MainActivity
import com.peltelor.presentation.components.ActivityMonitorComponent
import com.peltelor.presentation.components.analytic.Events
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LLog
import com.peltelor.presentation.view.toast.ExToast

class PostMainAction private constructor() {
    companion object {
        /**
         * Created eagerly with the class; with the constructor private, inst() is the only way to
         * reach this instance.
         */
        private var postInitMain = PostMainAction()
        fun inst() = postInitMain
    }

    // 初始化完毕后的回调
    fun postDone() {
        initActivityMonitor()
        initNetworkChangeListener()
    }

    private fun initActivityMonitor() {
        // activity 是否在后台
        L.getActivityMonitorComponent().addStateListener {
            LLog.log("activityMonitor", "is In bg or fg" + it)
            if (it == ActivityMonitorComponent.STATE_APP_START) {
                L.getAnalyticComponent().track(Events.ENTER_LAUNCH)
            } else if (it == ActivityMonitorComponent.STATE_FOREGROUND) {
                // This null check guards the !! on the next line; a foreground change with no
                // tracked activity skips music and analytics entirely.
                if (L.getActivityMonitorComponent().currentActivity() == null) {
                    return@addStateListener
                }
                val activity: Activity = L.getActivityMonitorComponent().currentActivity()!!
                if (activity is MainActivity) {
                    // Music resumes only for MainActivity, but analytics onResume is reported for
                    // whichever activity is in the foreground.
                    L.getMusicComponent().resumeAll()
                }
                L.getAnalyticComponent().onResume(activity)
            } else if (it == ActivityMonitorComponent.STATE_BACKGROUND) {
                L.getMusicComponent().pauseAll()
                // On background, analytics onPause receives the App instance rather than an
                // activity.
                L.getAnalyticComponent().onPause(App.inst())
            }
        }
        L.getActivityMonitorComponent().addActivityListener {
            if (it == null) {
                return@addActivityListener
            }
            if (it is MainActivity) {
                L.getMusicComponent().play()
            }
        }
    }

    private fun initNetworkChangeListener() {
        L.getNetworkComponent().changeEvent.addObserver {
            val first = it.first
            if (first != null && first == 1) {
            } else if (first != null) {
            }

            // The pair's second value is the toast text; it is shown only while the app is in the
            // foreground.
            if (!L.getActivityMonitorComponent().isInBackground()) {
                ExToast.makeText(it.second).show()
            }
        }
    }
}
