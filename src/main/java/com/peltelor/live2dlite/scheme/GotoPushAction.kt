/*
 * Opens the app from a push payload after checking that it carries pushType. Malformed payloads
 * are logged and reported rather than thrown.
 */
package com.peltelor.live2dlite.scheme

import android.content.Intent
import com.peltelor.live2dlite.general.App
import com.peltelor.live2dlite.general.MainActivity
import com.peltelor.live2dlite.init.LoadResActivity
import com.peltelor.presentation.components.L
import com.tencent.bugly.crashreport.CrashReport
import org.json.JSONException
import org.json.JSONObject

object GotoPushAction {

    fun go(jsonObject: JSONObject) {
        try {
            val context = App.inst().applicationContext
            // Throws JSONException when the push payload has no valid pushType
            jsonObject.getInt("pushType")
            // MainActivity is the target only when it is alive; otherwise the flow goes through
            // LoadResActivity.
            val intent: Intent = if (L.getActivityMonitorComponent().isActivityAlive(MainActivity::class.java)) {
                Intent(context, MainActivity::class.java)
            } else {
                Intent(context, LoadResActivity::class.java)
            }
            // NEW_TASK is needed because the start comes from the application context. CLEAR_TOP
            // finishes any activities above an existing instance of the target.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)

        } catch (e: JSONException) {
            e.printStackTrace()
            CrashReport.postCatchedException(e)
            // This second report carries the whole payload text alongside the original exception.
            CrashReport.postCatchedException(IllegalArgumentException("err push JSONObject:$jsonObject"))
        }

    }

}
