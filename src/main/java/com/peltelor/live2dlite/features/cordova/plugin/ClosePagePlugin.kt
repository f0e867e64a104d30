/*
 * Handles the close action by finishing whichever activity the monitor reports as current, then
 * reports success to the page; any other action fails the check and throws IllegalStateException.
 */
package com.peltelor.live2dlite.features.cordova.plugin

import android.app.Activity
import com.peltelor.presentation.components.L
import org.apache.cordova.CallbackContext
import org.json.JSONArray

class ClosePagePlugin : AppMessage() {

    override fun execute(
        action: String,
        args: JSONArray,
        callbackContext: CallbackContext
    ): Boolean {
        when (action) {
            CLOSE_PAGE -> {
                val activity: Activity? = L.getActivityMonitorComponent().currentActivity()
                activity?.apply {
                    finish()
                    // Called right after finish so the closing transition runs with no animation.
                    overridePendingTransition(0, 0)
                }
                // Reported even when there was no current activity to close.
                callbackContext.success()
            }
            else -> check(false) { "unknow action, action = $action" }
        }
        return true
    }

    companion object {
        const val CLOSE_PAGE = "close"
    }
}
