/*
 * Turns a push payload into an activity launch. It reads the integer pushType and picks
 * MainActivity or LoadResActivity depending on whether MainActivity is alive. It then attaches a
 * page bean under "ext_schema_bean" and starts the activity from the application context. A
 * JSONException, such as a missing or non-integer pushType, is reported to the crash service with
 * the raw payload, and no activity starts.
 */
package com.peltelor.live2dlite.push

import android.content.Context
import android.content.Intent
import com.peltelor.live2dlite.general.App
import com.peltelor.live2dlite.general.MainActivity
import com.peltelor.live2dlite.init.LoadResActivity
import com.peltelor.live2dlite.model.beans.SchemeBean
import com.peltelor.presentation.components.L
import com.tencent.bugly.crashreport.CrashReport
import org.json.JSONException
import org.json.JSONObject

object GotoModule {
    fun go(jsonObject: JSONObject) {
        try {
            val context: Context = App.inst().applicationContext
            val pushType = jsonObject.getInt("pushType")
            // If MainActivity is still alive, the payload goes straight to it. Otherwise it goes
            // through LoadResActivity.
            val intent: Intent = if (L.getActivityMonitorComponent().isActivityAlive(MainActivity::class.java)) {
                Intent(context, MainActivity::class.java)
            } else {
                Intent(context, LoadResActivity::class.java)
            }
            // NEW_TASK is required because the launch comes from the application context rather
            // than an activity, and CLEAR_TOP removes any activities stacked above an existing
            // instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            // Types 111 and 112 share the message page; any unlisted type still starts the
            // activity, only without a bean.
            when (pushType) {
                110 -> {
                    intent.putExtra("ext_schema_bean", SchemeBean.ofPushBean("unlock_suit_code_page"))
                }
                112, 111 -> {
                    intent.putExtra("ext_schema_bean", SchemeBean.ofPushBean("message_page"))
                }
                113 -> {
                    intent.putExtra("ext_schema_bean", SchemeBean.ofPushBean("home_page"))
                }
                114 -> {
                    intent.putExtra("ext_schema_bean", SchemeBean.ofPushBean("voice_list_page"))
                }
            }
            context.startActivity(intent)
        } catch (e: JSONException) {
            e.printStackTrace()
            CrashReport.postCatchedException(e)
            CrashReport.postCatchedException(IllegalArgumentException("err push JSONObject:$jsonObject"))
        }
    }
}
