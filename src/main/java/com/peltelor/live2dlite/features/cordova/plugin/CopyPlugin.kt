/*
 * Puts the text field of the first argument object on the system clipboard as a plain-text clip
 * labelled text, then reports success; any other action fails the check and throws
 * IllegalStateException.
 */
package com.peltelor.live2dlite.features.cordova.plugin

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.peltelor.live2dlite.general.App
import org.apache.cordova.CallbackContext
import org.json.JSONArray

class CopyPlugin : AppMessage() {

    override fun execute(
        action: String,
        args: JSONArray,
        callbackContext: CallbackContext
    ): Boolean {
        when (action) {
            COPY -> {
                // Throws JSONException when args is empty or the object has no text, so the
                // clipboard is untouched and no callback is sent.
                val obj = args.getJSONObject(0)
                copy(obj?.getString("text"))
                callbackContext.success()
            }
            else -> check(false) { "unknow action, action = $action" }
        }
        return true
    }

    /**
     * Uses the application object from App.inst() rather than an activity, so the copy does not
     * depend on which screen is open.
     */
    fun copy(text: String?) {
        //获取剪贴板管理器：
        val cm = App.inst().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 创建普通字符型ClipData
        val mClipData = ClipData.newPlainText("text", text)
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData)
    }


    companion object {
        const val COPY = "copy"
    }

}
