/*
 * Answers the Cordova open action by sending a view intent for the url in the first argument
 * object through the activity the monitor reports as current, then reports success; any other
 * action fails the check and throws IllegalStateException.
 */
package com.peltelor.live2dlite.features.cordova.plugin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.peltelor.presentation.components.L
import org.apache.cordova.CallbackContext
import org.json.JSONArray

class BrowserPlugin : AppMessage() {

    override fun execute(
        action: String,
        args: JSONArray,
        callbackContext: CallbackContext
    ): Boolean {
        when (action) {
            OPEN -> {
                // Throws JSONException when args is empty or the object has no url, so success is
                // never sent.
                val obj = args.getJSONObject(0)
                openBrowser(obj?.getString("url"))
                // Sent even when no activity was current and nothing was opened.
                callbackContext.success()
            }
            else -> check(false) { "unknow action, action = $action" }
        }
        return true
    }

    fun openBrowser(url: String?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val activity: Activity? = L.getActivityMonitorComponent().currentActivity()
        val start = { activity?.startActivity(intent) }
        start.invoke()
    }

    companion object {
        const val OPEN = "open"
    }

}
