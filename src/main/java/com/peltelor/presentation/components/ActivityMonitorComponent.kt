/*
 * Lifecycle callbacks registered on the Application keep three things: the list of created
 * activities, the resumed one and a count of started ones. A creation adds to the list and a
 * destruction removes from it; a start raises the count and a stop lowers it, so zero means
 * nothing is visible. State listeners hear of the first creation once, of each fall of the count
 * to zero and of each rise from zero after such a fall. Activity listeners hear of every resume.
 * onAttach must run first, since it registers the callbacks; release unregisters them and empties
 * the list.
 */
package com.peltelor.presentation.components

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Keeps the stack of live activities and tells listeners when the app starts (2), comes to the
 * foreground (3) or goes to the background (4), and which activity became active.
 */
class ActivityMonitorComponent : AbsComponent(), Application.ActivityLifecycleCallbacks {
    companion object {
        const val STATE_APP_START = 2
        const val STATE_FOREGROUND = 3
        const val STATE_BACKGROUND = 4
    }

    /**
     * Holds activities from onActivityCreated until onActivityDestroyed, in creation order, so
     * lastOrNull is the newest.
     */
    private val activities = ArrayList<Activity>()
    private var current: Activity? = null
    /**
     * Opening B over A starts B before A stops, so the count goes 1, 2, 1 and never reaches 0; no
     * background event fires.
     */
    private var started = 0
    private var launched = false
    /**
     * Keeps the very first start, a rise from 0 at launch, from being reported as a foreground
     * return.
     */
    private var wentBackground = false
    private var application: Application? = null
    private val stateListeners = ArrayList<(Int) -> Unit>()
    private val activityListeners = ArrayList<(Activity?) -> Unit>()

    override fun onAttach(context: Context?) {
        // If the cast gives null, nothing is registered and the monitor stays empty.
        application = context?.applicationContext as? Application
        application?.registerActivityLifecycleCallbacks(this)
    }

    override fun release() {
        application?.unregisterActivityLifecycleCallbacks(this)
        activities.clear()
        current = null
    }

    fun addStateListener(listener: (Int) -> Unit) {
        stateListeners.add(listener)
    }

    fun addActivityListener(listener: (Activity?) -> Unit) {
        activityListeners.add(listener)
    }

    /** The resumed activity, or the last created one while none is resumed. */
    fun currentActivity(): Activity? = current ?: activities.lastOrNull()

    fun isInBackground(): Boolean = started == 0

    /**
     * Skips finishing activities so that ensureActivity can start a new one while an old one is
     * closing.
     */
    fun isActivityAlive(clazz: Class<out Activity>): Boolean =
        activities.any { it.javaClass == clazz && !it.isFinishing }

    fun closeActivity(clazz: Class<out Activity>) {
        // filter gives a separate list, so the loop does not walk activities itself; each finished
        // activity leaves the list only in onActivityDestroyed.
        activities.filter { it.javaClass == clazz }.forEach { it.finish() }
    }

    /** Starts the activity unless one of its class is alive. */
    fun ensureActivity(clazz: Class<out Activity>) {
        if (isActivityAlive(clazz)) return
        // Uses the application context when no activity exists, and does nothing if neither is
        // there.
        val context: Context = currentActivity() ?: application ?: return
        val intent = Intent(context, clazz)
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start one.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * The copy lets a listener add listeners during the loop without touching the list being
     * walked.
     */
    private fun notifyState(state: Int) = stateListeners.toList().forEach { it(state) }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
        if (!launched) {
            launched = true
            notifyState(STATE_APP_START)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        started++
        if (started == 1 && wentBackground) {
            wentBackground = false
            notifyState(STATE_FOREGROUND)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        current = activity
        activityListeners.toList().forEach { it(activity) }
    }

    override fun onActivityPaused(activity: Activity) {
        // Clears only its own entry, so a pause arriving after a newer activity resumed leaves
        // that newer one current.
        if (current == activity) current = null
    }

    override fun onActivityStopped(activity: Activity) {
        started--
        if (started == 0) {
            wentBackground = true
            notifyState(STATE_BACKGROUND)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
        if (current == activity) current = null
    }
}
